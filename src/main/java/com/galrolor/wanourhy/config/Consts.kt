package com.galrolor.wanourhy.config

object Consts {
    /**
     * These are var, so any code can reassign them and every later reader sees the new value.
     */
    var REQUEST_CODE = 101
    var RESULT_CODE = 102
    const val USER_NAME = "user_name" //用户姓名
    const val PASSWORD = "password" //密码
    const val TOKEN = "token" //token
    /**
     * Saved states are 0 pending review, 2 approved and 3 rejected; 1 is not listed.
     */
    const val STATE = "state" //用户状态 0审核 2 同意 3拒绝
    const val USER_ID = "user_id" //用户id
    //租户商品类型
    const val GOODS_TYPE = "good_type"
    const val GOODS_ID = "goods_id" //商品id

    const val SHARE_URL = "http://wx.mall.example:81/index/login/login"
    const val PRIVACY_URL = "http://203.0.113.10:81/index.php/index/index/log" //用户声明
    const val US_ABOUT_URL = "http://mall.example/about.aspx?mid=299" //公司介绍
    //用户状态常量
    const val COMMON_MAN = 0   //普通用户
    const val DEALER = 1       //租户
    const val SALESMEN = 2     //业务员

    /**
     * Response code value treated as success.
     */
    const val REQUEST_SUCCEED = 1

    const val DEF_GOODS_TYPE = 0 //默认是普通组合

    const val ONLINE_SERVICE = 10086

    //待付款
    const val NO_PAY = "待付款"
    //取消订单
    const val CANCEL_ORDER = "取消订单"
    //删除订单
    const val DEL_ORDER = "删除订单"
    const val CONFIRM_RECEIPT = "确认收货"
    //0全部1待付款2待发货3待收货5待评价
    const val ORDER_ALL = 0
    const val ORDER_PAY = 1
    const val ORDER_SEND = 2
    const val ORDER_GET = 3
    const val ORDER_COMMENT = 5

    //收藏状态
    const val FAVORITE_YES = 1 //收藏
    const val FAVORITE_NO = 0 //未收藏
}
