/*
 * Wraps one page of DataBean items with its paging counters.
 */
package com.galrolor.wanourhy.entity

data class DataBeanX(
    val current_page: Int,
    val data: List<DataBean>,
    val last_page: Int,
    val per_page: Int,
    val total: Int
)
