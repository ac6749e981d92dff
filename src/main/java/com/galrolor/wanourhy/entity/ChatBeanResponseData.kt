/*
 * Holds one chat record: text, a nested ContentJson, a time string, integer ids and flags.
 */
package com.galrolor.wanourhy.entity

data class ChatBeanResponseData(
    val add_time: String,
    val content : String,
    val content_json : ContentJson,
    val id: Int,
    val is_look: Int,
    val is_user: Int,
    val kefu_id: Int,
    val type: Int,
    val user_id: Int
)
