package com.galrolor.wanourhy.entity

/*热搜词*/
data class HotKwResponse(val data:List<String>):BaseRequestBean()
