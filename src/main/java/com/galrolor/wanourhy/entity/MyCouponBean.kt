/*
 * Wraps a list of MyCoupon entries as a BaseRequestBean subtype.
 */
package com.galrolor.wanourhy.entity

data class MyCouponBean(val  data:List<MyCoupon>):BaseRequestBean()
