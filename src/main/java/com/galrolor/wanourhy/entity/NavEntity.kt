package com.galrolor.wanourhy.entity

/**
 * Home nav entries; target is the category id the entry opens.
 */
data class NavEntity(val data: List<DataBean>) : BaseRequestBean() {
    /**
     * In HomeItemBinding, name becomes the nav item's title, and no price is shown.
     */
    class DataBean(
        val id: Int,
        val name: String,
        val image: String,
        val target: String
    )
}
