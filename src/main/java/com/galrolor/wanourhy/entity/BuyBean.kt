/*
 * Describes one item to buy; count defaults to 1, and shopCarId defaults to 0 but is nullable.
 */
package com.galrolor.wanourhy.entity

import java.io.Serializable

data class BuyBean(
    val title: String,
    val count: Int = 1,
    val image: String,
    val sku: Sku,
    val shopCarId: Int?=0
):Serializable
