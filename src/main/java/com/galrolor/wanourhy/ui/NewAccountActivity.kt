package com.galrolor.wanourhy.ui

import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * Add-account screen opened from the withdraw screen; no API exists for it, so it shows its
 * title and goes back.
 */
class NewAccountActivity : BaseActivity() {
    override fun getContentView(): Int = R.layout.activity_new_account

    override fun initView() {
        // Going back is the only action on this screen; it sends nothing.
        findViewById<CommonTitleBar>(R.id.titlebar).leftImageButton.setOnClickListener { finish() }
    }
}
