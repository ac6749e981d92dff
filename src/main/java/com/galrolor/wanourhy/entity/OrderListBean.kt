/*
 * Describes one page of orders plus the paging counts around it.
 */
package com.galrolor.wanourhy.entity

data class OrderListBean (val current_page:Int,val data: List<OrderBean>,
                        val last_page:Int,val per_page:Int,
                        val total:Int,)
