/*
 * Pairs one CouponData with a user's record of its total and usable counts.
 */
package com.galrolor.wanourhy.entity

data class CouponBean(
    val coupon: CouponData,
    val coupon_id: Int,
    val create_time: Int,
    val id: Int,
    val total_count: Int,
    val usable_count: Int,
    val user_id: Int
)
