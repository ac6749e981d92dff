/*
 * Holds a list of invoice orders, each with its prices, status codes, contact details and product
 * image groups; the only mutable state is each order's isSelect flag, which starts false.
 */
package com.galrolor.wanourhy.entity

data class InvoiceOrderResponse(
    val `data`: List<InvoiceOrder>
):BaseRequestBean() {

    /**
     * Groups image strings under an order id; one order can carry several of these in products.
     */
    data class Product(
        val images: List<String>,
        val order_id: Int
    )

    /**
     * Money amounts arrive as strings, and Any fields accept any value, so check the type before
     * casting. Since isSelect is a data class constructor property, toggling it changes equals and
     * hashCode, so don't toggle an order while it is stored in a hash set or map.
     */
    data class InvoiceOrder(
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
        val is_kaipiao: Int,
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
        val photo: String,
        val pick: Int,
        val products: List<Product>,
        val products_price: String,
        val received_time: Any,
        val refund_fee: String,
        val remark: String,
        val saler_remark: Any,
        val saler_review: Int,
        val state_tip: String,
        val status: Int,
        val user_id: Int,
        var isSelect:Boolean=false,
    )
}
