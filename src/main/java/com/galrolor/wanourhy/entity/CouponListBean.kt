/*
 * Wraps a mutable CouponData list, empty by default, in an open, serializable BaseRequestBean
 * subclass.
 */
package com.galrolor.wanourhy.entity

import java.io.Serializable

open class CouponListBean (
    val data: MutableList<CouponData> = mutableListOf()
): BaseRequestBean(),Serializable
