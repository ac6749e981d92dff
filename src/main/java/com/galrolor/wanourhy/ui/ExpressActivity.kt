/*
 * Shows the carrier and tracking number of one order. The order number comes from the Build.ID
 * intent extra and goes to the order info call. The result is written into two text views once the
 * response check passes. The call is tied to the screen's lifecycle and runs through the mvvmhabit
 * scheduler and error transformers.
 */
package com.galrolor.wanourhy.ui

import android.os.Build
import android.widget.TextView
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.utils.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

/**
 * Logistics screen opened from the order detail with the order number under Build.ID; shows the
 * order's carrier and tracking number, fetched with the order info call.
 */
class ExpressActivity : BaseActivity() {
    override fun getContentView(): Int = R.layout.activity_express

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.titlebar).leftImageButton.setOnClickListener { finish() }
        // A missing extra is sent as an empty order number rather than stopping the screen.
        RetrofitClient.instance.create(ApiService::class.java).orderInfo(intent.getStringExtra(Build.ID) ?: "")
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                { it ->
                    if (checkResponseWithToast(it)) {
                        // Both texts are set only when the response check passes; otherwise
                        // checkResponseWithToast has already shown the message.
                        findViewById<TextView>(R.id.tv_express_name).text = getString(R.string.express_name, it.data.express_name)
                        // express_no is turned into a String before it is formatted into the
                        // express_no resource.
                        findViewById<TextView>(R.id.tv_express_no).text = getString(R.string.express_no, it.data.express_no.toString())
                    }
                },
                { throwable ->
                    if (throwable is ResponseThrowable) {
                        // Only errors converted by exceptionTransformer are shown, and any other
                        // failure leaves the screen without details.
                        ToastUtils.showShort(throwable.message)
                    }
                }
            )
    }
}
