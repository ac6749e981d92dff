/*
 * Holds a user's profile, login token and expiry fields.
 */
package com.galrolor.wanourhy.entity

/**
 * avatar and qr_code are typed Any, so check their runtime type before use.
 */
data class PersonBean(val avatar: Any, val coupon_count: Int, val createtime: Int,
                      val expires_in: Int, val expiretime: Int, val id: Int, val mobile: String,
                      val nickname: String, val score: Int, val token: String, val user_id: Int,
                      val username: String, val qr_code: Any, val favorite_num: Int,
                       val type: Int,  val p_count:Int,  val is_admin:Int,)
