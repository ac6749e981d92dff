package com.galrolor.wanourhy.entity

/**
 * Home recommended groups. Each group opens the category in target and holds its products.
 */
data class RecommendEntity(val data: DataBean) : BaseRequestBean() {
    /**
     * The property keeps the underscored name home_recommend_products.
     */
    class DataBean(val home_recommend_products: List<HomeRecommendProductsBean>) {
        class HomeRecommendProductsBean(
            val id: Int,
            val name: String,
            val image: String,
            val target: String,
            val products: List<ProductsBean>
        ) {
            /**
             * Products carry a title and a price. The group itself shows only its name.
             */
            class ProductsBean(
                val id: Int,
                val title: String,
                val price: String,
                val image: List<String>
            )
        }
    }
}
