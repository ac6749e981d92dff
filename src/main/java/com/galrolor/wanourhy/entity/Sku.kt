/*
 * Describes one product variant linked by product_id; prices are strings, and only price and
 * isSelect, which starts false, can change.
 */
package com.galrolor.wanourhy.entity

import java.io.Serializable

data class Sku(
    val id: Int,
    val image: String,
    val keys: String,
    val market_price: String,
    var price: String,
    val price_j: String,
    val product_id: Int,
    val sn: String,
    val sold_count: Int,
    val stock: Int,
    val value: String,
    val weight: Any,
    var isSelect:Boolean = false
) : Serializable
