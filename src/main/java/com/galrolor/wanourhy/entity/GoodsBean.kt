/*
 * Wraps one Data value in a BaseRequestBean that also implements Serializable.
 */
package com.galrolor.wanourhy.entity

import java.io.Serializable

data class GoodsBean(
    val data: Data
):BaseRequestBean(),Serializable
