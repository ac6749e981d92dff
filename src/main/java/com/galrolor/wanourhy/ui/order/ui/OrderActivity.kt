/*
 * Shows the order screen: the caller puts a tab position in the POSITION extra, and initView reads
 * it, defaulting to 0, and adds an OrderFragment built from it into frame_layout.
 */
package com.galrolor.wanourhy.ui.order.ui

import android.content.Context
import android.content.Intent

import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity


class OrderActivity : BaseActivity() {
    companion object {
        const val POSITION = "position"
    }

    fun open(context: Context, position: Int) {
        val intent = Intent(context, OrderActivity::class.java)
        intent.putExtra(POSITION, position)
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    override fun getContentView(): Int {
        return R.layout.activity_order
    }

    override fun initView() {
        addFragment(
            OrderFragment(intent.getIntExtra(POSITION, 0)), false, R.id.frame_layout
        )

    }
}
