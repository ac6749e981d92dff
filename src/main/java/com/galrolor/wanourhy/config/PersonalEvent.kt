/*
 * Carries a message string; the companion holds one value, update_personal_info.
 */
package com.galrolor.wanourhy.config

class PersonalEvent(
     val message: String = ""
) {
    companion object {
        const val UPDATE_PERSONAL_INFO = "update_personal_info"
    }
}
