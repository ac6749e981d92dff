package com.galrolor.wanourhy.ui.product

import android.content.Context
import android.content.Intent

import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.config.Consts

class ProductActivity : BaseActivity() {
    override fun getContentView(): Int = R.layout.activity_product

    override fun initView() {
        // A missing GOODS_TYPE extra falls back to 0, which is passed to the list request as the
        // product type.
        val type = intent.getIntExtra(Consts.GOODS_TYPE, 0)
        val productFragment = ProductFragment(type)
        addFragment(productFragment, false, R.id.frame_layout)
    }

    fun open(context: Context, type: Int) {
        val intent = Intent(context, ProductActivity::class.java)
        intent.putExtra(Consts.GOODS_TYPE, type)
        // NEW_TASK lets this start from a non-activity context, such as the application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
