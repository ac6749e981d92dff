/*
 * Holds one order as an immutable record covering buyer contact details, prices, status flags and
 * its product lines, with no behaviour beyond what a Kotlin data class generates.
 */
package com.galrolor.wanourhy.entity

/**
 * Every property is non-null, so each must be supplied on construction; prices are kept as Strings
 * and several fields are typed Any. The generated equals compares all fields, including the
 * products list element by element.
 */
data class OrderBean(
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
    val pay_price: String,
    val pay_time: Any,
    val pay_type: Any,
    val payed_price: String,
    val products: List<OrderProduct>,
    val products_price: String,
    val received_time: Any,
    val refund_fee: String,
    val remark: String,
    val saler_remark: Any,
    val saler_review: Int,
    val state_tip: String,
    val status: Int,
    val user_id: Int,
)
