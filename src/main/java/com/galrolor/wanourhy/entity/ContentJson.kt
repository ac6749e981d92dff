/*
 * Avatar, text, numeric id and nickname, used as ChatBeanResponseData's content_json.
 */
package com.galrolor.wanourhy.entity

data class ContentJson(
    val avatar: String,
    val content: String,
    val id: Int,
    val nickname: String
)
