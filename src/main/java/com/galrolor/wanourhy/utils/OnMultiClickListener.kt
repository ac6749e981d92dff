/*
 * Click listener that runs onMultiClick at most once per 1,000 ms. lastClickTime lives in the
 * companion, so every instance shares one window.
 */
package com.galrolor.wanourhy.utils

import android.view.View

abstract class OnMultiClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime
            onMultiClick(v)
        }
    }

    companion object {
        private const val MIN_CLICK_DELAY_TIME = 1000
        private var lastClickTime: Long = 0
    }

    abstract fun onMultiClick(v: View)
}
