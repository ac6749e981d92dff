/*
 * Holds one product record: category, text, price, sale and recommendation integers, counts,
 * images and untyped extras.
 */
package com.galrolor.wanourhy.entity

data class ProductForFavorite(
        val category_id: Int,
        val category_recommend: Int,
        val content: String,
        val delivery_tpl_id: Int,
        val description: String,
        val home_recommend: Int,
        val id: Int,
        val image: MutableList<String> = mutableListOf(),
        val miaosha: Int,
        val on_sale: Int,
        val price: String,
        val qianggou: Int,
        val rating: Int,
        val review_count: Int,
        val service_tags: List<Any>,
        val sold_count: Int,
        val special_recommend: Int,
        val title: String,
        val unit_id: Any
)
