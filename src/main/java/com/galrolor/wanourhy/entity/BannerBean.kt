/*
 * Describes a banner by url and name; isVideo defaults to false and can be changed later.
 */
package com.galrolor.wanourhy.entity

data class BannerBean(var isVideo:Boolean=false,val url: String, val name: String)
