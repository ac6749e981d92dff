package com.galrolor.wanourhy.entity

//可使用的优惠券的响应实体类
data class CouponListBeanResponse(
    val data: MutableList<CouponBean>,
    ) : BaseRequestBean()
