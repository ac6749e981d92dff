/*
 * Holds one product record with its price, images, SKU list, counters and flag fields.
 */
package com.galrolor.wanourhy.entity

/**
 * As a data class, equality and copy cover every field; price stays a String and unit_id is Any,
 * so neither is parsed here.
 */
data class DataBean(
    val category_id: Int,
    val category_recommend: Int,
    val content: String,
    val delivery_tpl_id: Int,
    val description: String,
    val home_recommend: Int,
    val id: Int,
    val image: List<String>,
    val miaosha: Int,
    val on_sale: Int,
    val price: String,
    val qianggou: Int,
    val rating: Int,
    val review_count: Int,
    val service_tags: List<Any>,
    val skus: List<Sku>,
    val sold_count: Int,
    val special_recommend: Int,
    val title: String,
    val unit_id: Any
)
