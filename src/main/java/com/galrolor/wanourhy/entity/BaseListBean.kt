/*
 * Open list response whose data defaults to an empty list but may still be null.
 */
package com.galrolor.wanourhy.entity

import java.io.Serializable

open class BaseListBean(val data: List<MyData>? = mutableListOf()) : BaseRequestBean(),Serializable
