package com.galrolor.wanourhy.ui

import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * Logistics screen opened from the order detail; its caller passes no order, so it shows its
 * title and goes back.
 */
class ExpressActivity : BaseActivity() {
    override fun getContentView(): Int = R.layout.activity_express

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.titlebar).leftImageButton.setOnClickListener { finish() }
    }
}
