/*
 * Adds a DealerData list to BaseRequestBean's fields.
 */
package com.galrolor.wanourhy.entity

import java.io.Serializable

/**
 * When no list is passed, data is a new empty ArrayList.
 */
open class DealerListBean(
    val data: List<DealerData> = ArrayList()
) : BaseRequestBean(),Serializable
