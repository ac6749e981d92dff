/*
 * Wraps a list of XiaoFeiBean records as data, extending BaseRequestBean.
 */
package com.galrolor.wanourhy.entity

data class XiaoFeiResponse (val data:List<XiaoFeiBean>):BaseRequestBean()
