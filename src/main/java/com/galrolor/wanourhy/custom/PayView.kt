/*
 * Shows a bottom-anchored payment dialog for one order and price, lets the user pick a payment
 * method, asks the server for payment parameters and hands them to the WeChat or Alipay SDK.
 * initView wires clicks to onClick, which updates type or calls pay. pay runs the ApiService
 * request on an IO thread and delivers the result to handleResponse or handleError on the main
 * thread. The Alipay path runs PayTask on a separate thread and posts its result map to mHandler,
 * which acts on the status. compositeDisposable is created in initView and disposed in onDestroy,
 * so pay can only run after initView.
 */
package com.galrolor.wanourhy.custom

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseDialog
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.entity.WxPayEntity
import com.galrolor.wanourhy.ui.BuyActivity
import com.galrolor.wanourhy.ui.CommonWebViewActivity
import com.galrolor.wanourhy.ui.order.ui.BaseOrderFragment
import com.galrolor.wanourhy.ui.order.ui.OrderDetailActivity
import com.galrolor.wanourhy.utils.RetrofitClient
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_pay.*
import me.goldze.mvvmhabit.base.AppManager
import me.goldze.mvvmhabit.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import unnamed.ToastUtil

class PayView(private var orderId: String ,private var price: String):BaseDialog(),View.OnClickListener {

    /**
     * Holds the subscriptions made by pay; handleError clears it and onDestroy disposes it.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    companion object{

        /**
         * These values are sent as the pay method and matched in handleResponse; ll_other sets
         * type to an empty string instead.
         */
        var ALIPAY = "alipay"
        var WECHAT = "wechat"

        /**
         * Creates the dialog with an empty argument bundle and shows it under the tag
         * "SpecificationView".
         */
        fun openDialog(fragmentManager: FragmentManager, orderId: String,price: String) {
            val dialog = PayView(orderId,price)
            dialog.arguments = Bundle()
            dialog.show(fragmentManager, "SpecificationView")
        }
    }

    /**
     * Starts as ALIPAY, so paying without tapping a method row uses Alipay.
     */
    var type = ALIPAY

    /**
     * This must run before any click, because pay needs the compositeDisposable created here;
     * tv_price2 formats price through the R.string.price resource.
     */
    override fun initView() {
        super.initView()
        compositeDisposable = CompositeDisposable()
        tv_price.text = price
        tv_price2.text = context!!.getString(R.string.price,price)
        //关闭dialog
        recharge_dialog_close.setOnClickListener { dismiss() }
        //确认支付
        sure_btn.setOnClickListener(this)
        buy_way_ll.setOnClickListener(this)
        now_buy_btn.setOnClickListener(this)
        //关闭dialog
        recharge_dialog_close.setOnClickListener(this)

        ll_alipay.setOnClickListener(this)
        ll_wechat.setOnClickListener(this)
        ll_other.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when(v){
            recharge_dialog_close -> dismiss()
            sure_btn -> {
                pay(RetrofitClient.instance.create(ApiService::class.java).pay(orderId,type,"app"))
            }
            // Switches from the summary layout to the method chooser, where sure_btn then confirms
            // the payment.
            buy_way_ll -> {
                buy_way_ll.visibility = View.GONE
                now_buy_btn.visibility = View.GONE
                all_num_ll.visibility = View.GONE
                choose_buy_way_ll.visibility = View.VISIBLE
                sure_btn.visibility = View.VISIBLE
            }
            // Pays at once with the current type, which is ALIPAY unless a row was tapped.
            now_buy_btn -> {
                pay(RetrofitClient.instance.create(ApiService::class.java).pay(orderId,type,"app"))
            }
            // All three marks are reset to icon32 first and only the tapped row gets icon33, so
            // exactly one row shows as chosen.
            ll_alipay,ll_wechat,ll_other ->{
                img_choose_alipay.setImageDrawable(context!!.getDrawable(R.drawable.icon32))
                img_choose_wechat.setImageDrawable(context!!.getDrawable(R.drawable.icon32))
                img_choose_other.setImageDrawable(context!!.getDrawable(R.drawable.icon32))
                when(v){
                    ll_alipay -> {
                        type = ALIPAY
                        img_choose_alipay.setImageDrawable(context!!.getDrawable(R.drawable.icon33))
                        tv_pay_way.text = "支付宝"
                    }
                    ll_wechat -> {
                        img_choose_wechat.setImageDrawable(context!!.getDrawable(R.drawable.icon33))
                        type = WECHAT
                        tv_pay_way.text = "微信"
                    }
                    ll_other -> {
                        img_choose_other.setImageDrawable(context!!.getDrawable(R.drawable.icon33))
                        tv_pay_way.text = "网银"
                        type = ""
                    }
                }
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.dialog_pay
    }

    lateinit var msgApi: IWXAPI

    override fun onStart() {
        super.onStart()
        // msgApi is created here, after initView, and toWXPay depends on it being set.
        msgApi = WXAPIFactory.createWXAPI(context,null)
        val window: Window = dialog!!.window!!
        window.setGravity(Gravity.BOTTOM)
        // Width, height, animation and offset are changed on this attributes object and only take
        // effect once it is assigned back to the window.
        val params: WindowManager.LayoutParams = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.windowAnimations = R.style.BottomDialogAnimation
        params.y = 0
        //必须重新设置
        window.attributes = params
    }

    /**
     * ambArray with a single source just mirrors api. The request is subscribed on the IO
     * scheduler and observed on the main thread, so handleResponse and handleError can touch
     * views.
     */
    private fun pay(api:Observable<BaseDataBean>) {
        showLoading()
        val disposable = Observable.ambArray(api)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Consumer { this.handleResponse(it)  },
                        Consumer { this.handleError(it)}
                )
        compositeDisposable.add(disposable)
    }

    @SuppressLint("CheckResult")
    private fun handleResponse(response: BaseDataBean) {
        hideLoading()
        // Only a response accepted by checkResponseWithToast goes on; WECHAT turns data into a
        // WxPayEntity, and every other type, including the empty one, passes the whole response to
        // toAlipay.
        if (checkResponseWithToast(response)){
            when(type){
                WECHAT -> {
                    // The WeChat response body is written back to JSON and read into WxPayEntity
                    // with fastjson.
                    val wxPay = JSONObject.parseObject(Gson().toJson(response.data), WxPayEntity::class.java)
                    toWXPay(wxPay)
                }
                else -> {
                    toAlipay(response)
                }
            }
        }
    }

    /**
     * Built with the Looper of the thread that constructs the dialog, so the result map posted
     * from the Alipay thread is handled there. The map is written to JSON and read into PayResult
     * by field name.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            @SuppressLint("SetTextI18n") val alipayResult = Gson().fromJson(Gson().toJson(msg.obj), PayResult::class.java)
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            val resultStatus = alipayResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            var payResultString = "支付失败"
            // On 9000 the order list is told through EventBus to refresh, a web page opens, and
            // the hosting activity plus OrderDetailActivity and BuyActivity are finished; 6001
            // gets the cancel message; any other status keeps the failure text.
            when (resultStatus) {
                "9000" -> {
                    //支付成功
                    payResultString =  "支付成功"
                    EventBus.getDefault().post(BaseOrderFragment.UPDATE_ORDER)
                    CommonWebViewActivity.open(context, RetrofitClient.ip+":55151/?order_id=786")
                    activity!!.finish()
                    AppManager.getAppManager().finishActivity(OrderDetailActivity::class.java)
                    AppManager.getAppManager().finishActivity(BuyActivity::class.java)
                }
                "6001" -> {
                    payResultString =  "您取消了支付"
                }
            }
            ToastUtil.showToast(context!!,payResultString)

        }
    }

    /**
     * The field names must match the keys in the Alipay result map, or the Gson round trip in
     * mHandler leaves them unset.
     */
    data class PayResult(val memo: String, val result: String, val resultStatus: String)

    /**
     * registerApp with the server appid runs before sendReq; every PayReq field except
     * packageValue comes from the server response.
     */
    private fun toWXPay(wxPay: WxPayEntity)  {
        msgApi.registerApp(wxPay.appid) // appId是微信开放平台前面申请成功分配的appId
        val req = PayReq()
        req.appId = wxPay.appid
        req.partnerId = wxPay.partnerid
        req.prepayId = wxPay.prepayid
        req.packageValue = "Sign=WXPay"
        req.nonceStr = wxPay.noncestr
        req.timeStamp = wxPay.timestamp
        req.sign = wxPay.sign
        msgApi.sendReq(req)
    }

    /**
     * data.data is turned into the order string with toString. payV2 blocks, so it runs on a new
     * thread, and its result map goes back through mHandler; PayTask is given the hosting
     * activity.
     */
    private fun toAlipay(data: BaseDataBean){
        val orderInfo = data.data.toString()
        val payRunnable =
                Runnable {
                    val alipay: PayTask = PayTask(activity)
                    val result: Map<String, String> = alipay.payV2(orderInfo, true)
                    val msg = Message()
                    msg.what = 111
                    msg.obj = result
                    mHandler.sendMessage(msg)
                }
        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Clears pending subscriptions, hides the loading indicator that pay showed, and shows the
     * error message.
     */
    private fun handleError(error: Throwable) {
        compositeDisposable.clear()
        hideLoading()
        ToastUtils.showLong(error.message)
    }


    /**
     * Hides the soft keyboard before the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        setSoftKeyBoard(false, null)
        super.onDismiss(dialog)
    }

    /**
     * Disposing stops a pending request from calling back into the destroyed dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        EventBus.getDefault().unregister(this)
    }
}
