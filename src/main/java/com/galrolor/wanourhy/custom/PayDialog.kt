package com.galrolor.wanourhy.custom

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife

import com.galrolor.wanourhy.R

/**
 * Payment sheet that switches between two panels: sure_btn hides the way-chooser and shows the
 * purchase panel, and tapping buy_way_ll switches back.
 */
class PayDialog : Dialog {

    private val onClickListener: View.OnClickListener
    private var price: String? = null
    private var orderId: String? = null
    private var isRecharge = false

    constructor(
        context: Context,
        orderId: String,
        price: String,
        themeResId: Int,
        isRecharge: Boolean,
        onClickListener: View.OnClickListener
    ) : super(context, themeResId) {
        this.onClickListener = onClickListener
        this.orderId = orderId
        this.price = price
        this.isRecharge = isRecharge
    }

    /**
     * The layout must be set before ButterKnife.bind and initView, because both look up views
     * inside dialog_pay.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay)
        ButterKnife.bind(this)
        // This writes the companion value shared by every instance, so once a recharge dialog is
        // created, wechat reads 1 everywhere until something reassigns it.
        if (isRecharge) {
            wechat = 1
        }
        val win = window!!
        win.setGravity(Gravity.BOTTOM)

        // The attributes are read, edited and assigned back, because the window applies layout
        // changes only through that assignment; the result is a full-width sheet at the bottom
        // edge.
        val lp = win.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.y = 0
        win.attributes = lp

        initView()
    }

    private fun initView() {
        // tv_price shows the raw price string, while tv_price2 passes it through the
        // R.string.price format.
        findViewById<TextView>(R.id.tv_price).text = price
        findViewById<TextView>(R.id.tv_price2).text = context.getString(R.string.price, price)
        findViewById<ImageView>(R.id.recharge_dialog_close).setOnClickListener { dismiss() }
        // This handler and the buy_way_ll handler below set opposite visibilities, so the dialog
        // can switch panels any number of times.
        findViewById<Button>(R.id.sure_btn).setOnClickListener {
            findViewById<LinearLayout>(R.id.choose_buy_way_ll).visibility = View.GONE
            findViewById<Button>(R.id.sure_btn).visibility = View.GONE

            findViewById<LinearLayout>(R.id.buy_way_ll).visibility = View.VISIBLE
            findViewById<Button>(R.id.now_buy_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.all_num_ll).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.buy_way_ll).setOnClickListener {
            findViewById<LinearLayout>(R.id.buy_way_ll).visibility = View.GONE
            findViewById<Button>(R.id.now_buy_btn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.all_num_ll).visibility = View.GONE

            findViewById<LinearLayout>(R.id.choose_buy_way_ll).visibility = View.VISIBLE
            findViewById<Button>(R.id.sure_btn).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.now_buy_btn).setOnClickListener {
        }
    }

    /**
     * These are mutable and shared by all dialogs, not held per instance.
     */
    companion object {
        //支付宝
        var alipay = 1
        //微信
        var wechat = 2
    }
}
