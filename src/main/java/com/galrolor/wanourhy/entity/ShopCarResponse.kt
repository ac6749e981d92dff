/*
 * Wraps a list of cart entries, each pairing a product with a SKU and quantity; the response and
 * its nested types are all Serializable.
 */
package com.galrolor.wanourhy.entity

import java.io.Serializable

class ShopCarResponse (
    val data: List<ShopCarBean>
) :BaseRequestBean(), Serializable{
    /**
     * quantity and selected are var so an entry can be changed in place; selected starts false and
     * is kept apart from the is_selected number.
     */
    data class ShopCarBean(
        val id: Int,
        val is_selected: Int,
        val product: Product,
        var quantity: Int,
        val sku: Sku,
        var selected: Boolean=false
    ):Serializable

    /**
     * Inside ShopCarResponse the name Product resolves to this nested class, so
     * ShopCarBean.product has this type.
     */
    data class Product(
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
        val qianggou: Int,
        val rating: Int,
        val review_count: Int,
        val service_tags: List<Any>,
        val sold_count: Int,
        val special_recommend: Int,
        val title: String,
        val unit_id: Any
    ):Serializable
}
