/*
 * Holds a single category record made of id, image, name and parent_id.
 */
package com.galrolor.wanourhy.entity

data class Category(val id: Int, val image: String, val name: String, val parent_id: Int)
