/*
 * Wraps a list of picture entries in a BaseRequestBean subclass.
 */
package com.galrolor.wanourhy.entity

data class PictureBean(

        val data: List<Data>

) : BaseRequestBean() {


        /**
         * Each entry pairs two URL strings with an integer width and height.
         */
        data class Data(

                val domainUrl: String,

                val height: Int,

                val imgUrl: String,

                val width: Int

        )
}
