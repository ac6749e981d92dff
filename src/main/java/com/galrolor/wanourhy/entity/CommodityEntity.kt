package com.galrolor.wanourhy.entity

/**
 * Product lists of the home special row, the flash-sale and the seckill screens. image is the
 * product's image list, and price arrives as a String.
 */
data class CommodityEntity(val data: List<DataBean>) : BaseRequestBean() {
    /**
     * price stays a String; HomeItemBinding uses it unchanged as a format argument.
     */
    class DataBean(
        val id: Int,
        val title: String,
        val price: String,
        val image: List<String>
    )
}
