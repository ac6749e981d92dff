/*
 * Pairs one MyCoupon with a code, a message and a time string.
 */
package com.galrolor.wanourhy.entity

data class GoodBean1(
    val code: Int,
    val data: MyCoupon,
    val msg: String,
    val time: String
)
