package com.galrolor.wanourhy.entity

/**
 * Base of the response beans here: code defaults to 0, and msg and time default to empty nullable
 * strings.
 */
open class BaseRequestBean(val code: Int = 0, val msg: String? = "", val time: String? = "")
