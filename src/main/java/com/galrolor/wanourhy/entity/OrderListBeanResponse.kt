/*
 * Carries one OrderListBean page as data, extending BaseRequestBean.
 */
package com.galrolor.wanourhy.entity

data class OrderListBeanResponse (val data: OrderListBean) : BaseRequestBean()
