/*
 * Wraps MySonBean items with nullable month, year and day strings, each empty when omitted.
 */
package com.galrolor.wanourhy.entity

data class MySonResponse(val data:List<MySonBean>,val month:String? = "",val year :String? = "",val day:String? = "")
    :BaseRequestBean()
