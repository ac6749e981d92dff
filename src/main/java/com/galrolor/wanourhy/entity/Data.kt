/*
 * Holds one record's fields, with its nested Sku entries kept in skus; favorite and image are var,
 * so they can be reassigned after construction.
 */
package com.galrolor.wanourhy.entity

/**
 * Being a data class, equality and copy cover every constructor field; prices stay strings and
 * several fields are Any, so callers must convert or cast.
 */
data class Data(
    val attrGroup: List<String>,
    val attrItems: List<List<String>>,
    val category_id: Int,
    val category_recommend: Int,
    val content: String,
    val delivery_tpl_id: Int,
    val description: String,
    var favorite: Any,
    val home_recommend: Int,
    val id: Int,
    var image: MutableList<String>,
    val miaosha: Int,
    val on_sale: Int,
    val price: String,
    val price_j: String,
    val price_yuanjia: String,
    val qianggou: Int,
    val rating: Int,
    val rebate: Any,
    val review_count: Int,
    val service_tags: List<Any>,
    val skus: List<Sku>,
    val sold_count: Int,
    val special_recommend: Int,
    val title: String,
    val video: String,
    val delivery_name: String,
    val unit: Any,
    val unit_id: Any
)
