/*
 * Describes a single coupon, serializable as a whole.
 */
package com.galrolor.wanourhy.entity

import java.io.Serializable

/**
 * isSelect is a constructor property, so toggling it changes both equals and hashCode.
 */
data class CouponData(
    val count: Int,
    val desc: String,
    val description: String,
    val id: Int,
    val money: Int,
    val name: String,
    val order_min_amount: String,
    val type: Int,
    val use_end_time_text: String,
    var isSelect:Boolean = false
):Serializable
