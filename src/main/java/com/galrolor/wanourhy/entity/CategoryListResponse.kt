/*
 * Wraps a list of Category values along with the inherited code, msg and time.
 */
package com.galrolor.wanourhy.entity

data class CategoryListResponse(val data: List<Category>) : BaseRequestBean()
