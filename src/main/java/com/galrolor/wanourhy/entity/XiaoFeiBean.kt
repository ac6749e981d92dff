/*
 * One money record; money_log is nullable and defaults to "0.00" when not passed.
 */
package com.galrolor.wanourhy.entity

data class XiaoFeiBean(
    val createtime: String,
    val money: String,
    val nickname: String,
    val order_id: String,
    val money_log:String?="0.00"
)
