package com.galrolor.wanourhy.entity

/**
 * @param.content 内容
 * @param.count_look 未读数量
 * @param.id 消息ID
 * @param.user_id 员工ID
 * @param.is_user 是否是用户
 */
data class ChatPerson(
    val content: String,
    val content_json: Content,
    val count: Int,
    val count_look: Int,
    val id: Int,
    val is_user: Int,
    val user_id: Int
)
