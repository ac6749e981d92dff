package com.galrolor.wanourhy.entity

/**
 * One subordinate: createtime is in seconds and avatar is Base64 image data.
 */
data class MySonBean(
    val id: Int,
    val nickname: String,
    val createtime: Int,
    val avatar: String
)
