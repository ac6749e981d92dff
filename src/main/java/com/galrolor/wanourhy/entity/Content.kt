package com.galrolor.wanourhy.entity

/**
 * @param.avatar 头像
 * @param.content 内容
 * @param.id 消息ID
 * @param.phone 用户手机号
 *
 */
data class Content(
    val avatar: String,
    val content: String,
    val id: Int,
    val phone: String,
    val nickname: String? = ""
)
