/*
 * Holds one entry with an id, a parent id and a level, as kept in Product's list.
 */
package com.galrolor.wanourhy.entity

data class ProductX(
        val first: String,
        val id: Int,
        val level: Int,
        val name: String,
        val pid: Int,
        val shortname: String
)
