/*
 * Wraps a list of Province values along with the inherited code, msg and time.
 */
package com.galrolor.wanourhy.entity

data class AreaBeanResponse(val data: List<Province>) :
    BaseRequestBean()
