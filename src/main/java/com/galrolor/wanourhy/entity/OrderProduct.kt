/*
 * Describes one product line inside an order, linked to a Products record and its order_id.
 */
package com.galrolor.wanourhy.entity

/**
 * Prices are Strings here, so parse them before any arithmetic.
 */
data class OrderProduct(val attributes:String,val buyer_review:Int,
                        val description:String,val discount_price:String,
                         val id:Int,val product:Products,val images:List<String>,
                        val order_id:Int,val order_price:String,val price:String,val product_id:Int,
                        val product_price:String,val quantity:Int,val sku_id:Int,
                        val title:String,)
