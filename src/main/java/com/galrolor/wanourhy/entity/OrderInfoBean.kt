/*
 * Holds one order's details as an immutable value: buyer contact fields, prices stored as strings,
 * status flags as integers, and the order's product lines as a list of OrderProduct.
 */
package com.galrolor.wanourhy.entity

/**
 * As a data class, its equals, hashCode, copy and toString cover every field, including the
 * products list. is_kaipiao is the only parameter with a default and the only one that accepts
 * null, so callers may omit it.
 */
data class OrderInfoBean(
    val address: String,
    val after_buyer_remark: String,
    val after_sale_status: Int,
    val after_sale_status_tip: Any,
    val buyer_review: Int,
    val contactor: String,
    val contactor_phone: String,
    val create_time: Int,
    val create_time_text: String,
    val delivery: Any,
    val delivery_price: String,
    val discount_price: String,
    val express_code: Any,
    val express_name: String,
    val express_no: Any,
    val groupon_status: Int,
    val id: Int,
    val is_delivery: Int,
    val is_pay: Int,
    val is_received: Int,
    val order_price: String,
    val order_sn: String,
    val order_sn_re: String,
    val order_type: Int,
    val pay_method: Any,

    val pay_price: String,//实付款
    val photo: String,
    val pay_time: Any,
    val pay_type: Any,
    val payed_price: String,
    val products: List<OrderProduct>,
    val products_price: String,//商品总价
    val received_time: Any,
    val refund_fee: String,
    val remark: String,
    val saler_remark: Any,
    val saler_review: Int,
    val state_tip: String,
    val status: Int,
    val is_kaipiao:Int?=0,
    val user_id: Int

)
