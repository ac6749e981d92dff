/*
 * Carries the inherited BaseRequestBean fields plus a list of nested Data comment records.
 */
package com.galrolor.wanourhy.entity

data class CommentBean(
    val `data`: List<Data>
): BaseRequestBean() {
    /**
     * One comment: author fields, message text, a list of image strings and video strings.
     */
    data class Data(
        val avatar_path: String,
        val create_time: String,
        val id: Int,
        val image: List<String>,
        val msg: String,
        val nickname: String,
        val user_id: Int,
        val video: String,
        val video_cover: String
    )
}
