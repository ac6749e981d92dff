/*
 * Records one favorite, linking a user_id to a product_id.
 */
package com.galrolor.wanourhy.entity

data class Favorite(
    val create_time_text: String,
    val id: Int,
    val product_id: Int,
    val user_id: Int
)
