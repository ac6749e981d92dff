/*
 * Shows the withdraw screen with two actions. The add-account button starts NewAccountActivity
 * through an explicit intent, and the back control finishes this activity, returning to the screen
 * that opened it.
 */
package com.galrolor.wanourhy.ui

import android.content.Intent
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import kotlinx.android.synthetic.main.activity_withdraw.*

class WithdrawActivity : BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.activity_withdraw
    }

    override fun initView() {
        setStatusBarColor(false)
        add_user_btn.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, NewAccountActivity::class.java)
            startActivity(intent)
        }
        withdraw_back.setOnClickListener {
            finish()
        }
    }

}
