/*
 * Holds one OrderInfoBean as data, extending BaseRequestBean for the response.
 */
package com.galrolor.wanourhy.entity

data class OrderInfoResponse (val data: OrderInfoBean) : BaseRequestBean()
