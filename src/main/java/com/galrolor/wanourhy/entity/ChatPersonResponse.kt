/*
 * Pairs the inherited BaseRequestBean fields with a list of ChatPerson entries.
 */
package com.galrolor.wanourhy.entity

data class ChatPersonResponse(
    val `data`: List<ChatPerson>
): BaseRequestBean()
