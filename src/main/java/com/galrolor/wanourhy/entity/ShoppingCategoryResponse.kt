/*
 * Wraps a list of shopping category entries.
 */
package com.galrolor.wanourhy.entity

data class ShoppingCategoryResponse(
    val data: List<ShoppingCategoryBean>
) : BaseRequestBean(){
    /**
     * A plain class rather than a data class, so equals and toString work by identity.
     */
    class ShoppingCategoryBean(
        val childlist: List<Any>,
        val id: Int,
        val image: String,
        val name: String,
        val parent_id: Int,
        val spacer: String
    )
}
