/*
 * Wraps a single DataBeanX payload as a BaseRequestBean response.
 */
package com.galrolor.wanourhy.entity

data class ProductResponse(
        val data: DataBeanX
) : BaseRequestBean()
