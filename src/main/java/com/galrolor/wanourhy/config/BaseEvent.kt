/*
 * Carries a message string; the companion holds one value, update_address.
 */
package com.galrolor.wanourhy.config

class BaseEvent(
    val message: String = ""
) {
    companion object {
        const val UPDATE_ADDRESS = "update_address"
    }
}
