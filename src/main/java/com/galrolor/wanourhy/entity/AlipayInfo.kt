/*
 * Holds the result fields of a payment trade, with every field, including the amount, kept as a
 * string.
 */
package com.galrolor.wanourhy.entity

data class AlipayInfo(
    val app_id: String,
    val code: String,
    val msg: String,
    val out_trade_no: String,
    val seller_id: String,
    val total_amount: String,
    val trade_no: String
)
