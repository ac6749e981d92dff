/*
 * Wraps a list of ChatBeanResponseData records with the inherited BaseRequestBean fields.
 */
package com.galrolor.wanourhy.entity

data class ChatBeanResponse(
    val `data`: List<ChatBeanResponseData>
): BaseRequestBean()
