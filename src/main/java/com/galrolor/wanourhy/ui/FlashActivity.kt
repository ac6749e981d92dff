/*
 * Shows the flash layout for one second, then opens the main screen when a saved token is
 * non-empty or the login screen otherwise. It finishes itself so that back navigation does not
 * return here.
 */
package com.galrolor.wanourhy.ui

import android.content.Intent
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.store.PreferenceUtil
import com.galrolor.wanourhy.ui.login.LoginActivity
import com.galrolor.wanourhy.ui.main.MainActivity
import java.util.Timer
import java.util.TimerTask

class FlashActivity : BaseActivity() {
    private val timer = Timer()

    override fun getContentView(): Int {
        return R.layout.activity_flash
    }

    override fun initView() {
        setStatusBarColor(false)
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                if (!PreferenceUtil.loadToken().isNullOrEmpty()) {
                    startActivity(Intent(this@FlashActivity, MainActivity::class.java))
                } else {
                    startActivity(Intent(this@FlashActivity, LoginActivity::class.java))
                }
                finish()
                // The task runs once, so its thread is ended with it.
                timer.cancel()
            }
        }
        // The delay is in milliseconds, and the task runs on the timer's own thread rather than
        // the main thread.
        timer.schedule(timerTask, 1000)
    }

}
