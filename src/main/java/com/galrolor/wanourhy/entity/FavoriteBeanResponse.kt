/*
 * Wraps a list of FavoriteBean records as a BaseRequestBean subtype.
 */
package com.galrolor.wanourhy.entity

data class FavoriteBeanResponse(val data:List<FavoriteBean>):BaseRequestBean()
