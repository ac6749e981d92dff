package com.galrolor.wanourhy.entity

/**
 * WeChat pay parameters. fastjson fills it, so it needs the no-argument constructor and setters.
 */
class WxPayEntity {
    /**
     * The empty defaults keep every field non-null when the JSON leaves it out.
     */
    var appid: String = ""
    var partnerid: String = ""
    var prepayid: String = ""
    var noncestr: String = ""
    var timestamp: String = ""
    var sign: String = ""
}
