/*
 * Describes a node with an id, a parent id and a level, and nests ProductX children in its product
 * list.
 */
package com.galrolor.wanourhy.entity

data class Product(
        val first: String,
        val id: Int,
        val level: Int,
        val name: String,
        val pid: Int,
        val product: MutableList<ProductX> = mutableListOf(),
        val shortname: String
)
