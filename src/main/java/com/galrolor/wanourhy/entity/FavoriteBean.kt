/*
 * One favorite record linking a user to a product; only selected is mutable, starting false.
 */
package com.galrolor.wanourhy.entity

data class FavoriteBean(
    val create_time_text: String,
    val id: Int,
    val product: ProductForFavorite,
    val product_id: Int,
    val user_id: Int,
    var selected:Boolean = false
)
