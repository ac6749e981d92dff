/*
 * Wraps a list of address records together with the code, msg and time fields it inherits from
 * BaseRequestBean.
 */
package com.galrolor.wanourhy.entity

class AddressBean(val data: List<Data>) : BaseRequestBean() {
    data class Data(
        val address: String,
        val address_id: Int,
        val contactor_name: String,
        val id: Int,
        val is_default: Int,
        val phone: String,
        val street: String,
        val user_id: Int
    )
}
