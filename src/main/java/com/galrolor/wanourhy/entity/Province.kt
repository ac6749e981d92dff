/*
 * One province record with its products; every field has a default, so it can be built without
 * arguments.
 */
package com.galrolor.wanourhy.entity

data class Province(
    val first: String = "A",
    val id: Int = 0,
    val level: Int = 1,
    val name: String = "",
    val pid: Int = 1,
    val product: List<Product> = arrayListOf(),
    val shortname: String = ""
)
