/*
 * Describes one dealer record, including its phone, address and status.
 */
package com.galrolor.wanourhy.entity

import java.io.Serializable

/**
 * Implements Serializable so instances can pass through Java serialization.
 */
data class DealerData(
        val id: Int,
        val name: String,
        val cart_up: String,
        val cart_down: String,
        val cart_yyzz: String,
        val phone: String,
        val status: Int,
        val user_id: Int ,
        val address :String
        ) : Serializable
