/*
 * Carries only a category id, under the same field name ProductForFavorite uses.
 */
package com.galrolor.wanourhy.entity

data class Products(
        val category_id: Int
)
