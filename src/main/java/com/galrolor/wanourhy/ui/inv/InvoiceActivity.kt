/*
 * Collects invoice details for an order and posts them to the server. The companion's open starts
 * the screen with the order id and price as extras. initView wires the buttons, shows the price
 * and calls fetch to load the first saved address. The type field, switched by the company and
 * person rows, and addressId, set by fetch, are the state that check validates and submit sends.
 * An address-update event runs fetch again, so the shown address and addressId follow the change.
 */
package com.galrolor.wanourhy.ui.inv

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.config.BaseEvent
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.ui.AddressActivity
import com.galrolor.wanourhy.utils.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ToastUtil

class InvoiceActivity : BaseActivity() {

    /**
     * Holds the address requests started by fetch, including repeats from updateAddress, so
     * onDestroy can dispose them all together.
     */
    private val compositeDisposable = CompositeDisposable()
    // 999999 means no mailing address has been chosen yet
    private var addressId: Int = 999999
    /**
     * Invoice type sent as "type": 1 after the company row is tapped, which shows the number row,
     * and 2 after the person row, which hides it. It starts as 1.
     */
    private var type = 1

    companion object{
        /**
         * Both extras are read back later: the price for display and the body, the order id for
         * the body. A missing price reads as 0f.
         */
        fun open(context: Context,orderId:String,price:Float) {
            context.startActivity(Intent(context,InvoiceActivity::class.java)
                    .putExtra(ORDER_ID,orderId)
                    .putExtra(PRICE,price)
            )
        }
        const val ORDER_ID = "order_id"
        const val PRICE = "price"
    }
    override fun getContentView(): Int {
        return R.layout.activity_invoice
    }

    override fun initView() {
        val titleBar = findViewById<CommonTitleBar>(R.id.titlebar)
        titleBar.leftImageButton.setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.add_address).setOnClickListener {
            // Changes made on the address screen reach this one through updateAddress, which
            // refetches.
            AddressActivity().open(this, resources.getString(R.string.address_title_change))
        }
        findViewById<Button>(R.id.bt_submit).setOnClickListener {
            // check returns an empty string when every required field passes. Otherwise it returns
            // the first failing message, which is toasted instead of submitting.
            if(check() == ""){
                submit()
            }else{
                ToastUtil.showToast(this, check())
            }
        }
        // Until a reply with at least one address arrives, addressId keeps its initial value and
        // check blocks submission.
        fetch()
        findViewById<TextView>(R.id.tv_price).text = intent.getFloatExtra(PRICE,0f).toString()

        findViewById<LinearLayout>(R.id.ll_company).setOnClickListener {
            type = 1
            findViewById<ImageView>(R.id.rad_company).setBackgroundResource(R.drawable.select)
            findViewById<ImageView>(R.id.rad_person).setBackgroundResource(R.drawable.unselect)
            findViewById<LinearLayout>(R.id.ll_number).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ll_person).setOnClickListener {
            type = 2
            findViewById<ImageView>(R.id.rad_company).setBackgroundResource(R.drawable.unselect)
            findViewById<ImageView>(R.id.rad_person).setBackgroundResource(R.drawable.select)
            // The number field may stay hidden here because check only requires it for type 1.
            findViewById<LinearLayout>(R.id.ll_number).visibility = View.GONE
        }
    }

    /**
     * Requests the saved addresses. If the response passes checkResponseWithToast and the list is
     * non-empty, the first entry becomes the mailing address: its id goes into addressId, and the
     * info block replaces the add prompt. An empty list leaves the previous addressId and views
     * unchanged. Errors are dropped by the empty handler.
     */
    private fun fetch(){
        compositeDisposable.add(
                Observable.ambArray(
                        RetrofitClient.instance.create(ApiService::class.java).getGetAddress()
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                {
                                    if (checkResponseWithToast(it)){
                                        if(it.data.isNotEmpty()) {
                                            val datum = it.data[0]
                                            addressId = datum.id
                                            findViewById<LinearLayout>(R.id.ll_address_info).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tv_add_address).visibility = View.GONE
                                            findViewById<TextView>(R.id.tv_name_phone).text = getString(R.string.address_name_phone, datum.contactor_name, datum.phone)
                                            // Address and street are joined with one space, so "A"
                                            // and "B" show as "A B".
                                            findViewById<TextView>(R.id.tv_address).text = datum.address + " " + datum.street
                                        }
                                    }
                                }, {
                        })
        )
    }

    /**
     * Builds the body from the form fields, type, addressId and the intent extras, then posts it
     * behind a loading overlay that blocks the screen. On a passing response the server message is
     * toasted and the screen closes. The overlay is hidden on error or completion. Only
     * ResponseThrowable errors get a toast.
     */
    private fun submit(){
        val body = HashMap<String,Any>()
        body["type"] = type
        body["team"] = findViewById<EditText>(R.id.tv_team).text.toString()
        body["number"] = findViewById<EditText>(R.id.tv_number).text.toString()
        body["price"] = intent.getFloatExtra(PRICE, 0f)
        body["bank_deposit"] = findViewById<EditText>(R.id.tv_bank_deposit).text.toString()
        body["bank_account"] = findViewById<EditText>(R.id.tv_bank_account).text.toString()
        body["content"] = findViewById<EditText>(R.id.tv_content).text.toString()
        body["address"] = addressId
        body["order_id"] = intent.getStringExtra(ORDER_ID)

        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance.create(ApiService::class.java).kaipiaoAdd(body)
                .compose(RxUtils.bindToLifecycle(this))
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .subscribe({
                        val bean = it as BaseDataBean
                        if(checkResponseWithToast(bean)){
                            ToastUtil.showToast(this,bean.msg)
                            finish()
                        }
                }, {
                    hideLoading()
                    if (it is ResponseThrowable) {
                        ToastUtils.showShort(it.message)
                    }
                }, {
                    hideLoading()
                })
    }

    /**
     * Checks fields in a fixed order: team, number (type 1 only), bank deposit, bank account, then
     * address. It returns the message for the first failure, or "" when all pass. For example, a
     * type 2 invoice with an empty number, every other field filled and an address chosen returns
     * "".
     */
    private fun check():String{
        if(findViewById<EditText>(R.id.tv_team).text.toString() == ""){
            return "请输入公司名称"
        }else if(findViewById<EditText>(R.id.tv_number).text.toString() == ""&& type == 1){
            return "请输入税号"
        }else if(findViewById<EditText>(R.id.tv_bank_deposit).text.toString() == ""){
            return "请输入公司开户行"
        }else if(findViewById<EditText>(R.id.tv_bank_account).text.toString() == ""){
            return "请输入开户行账户"
        }else if(addressId == 999999){
            return "请选择寄票地址"
        }
        return ""
    }

    /**
     * Handled on the main thread. Only the UPDATE_ADDRESS message triggers a refetch; other
     * messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateAddress(event: BaseEvent) {
        if (event.message == BaseEvent.UPDATE_ADDRESS) {
            fetch()
        }
    }

    /**
     * Disposes only the address requests; submit's request is tied to the lifecycle through
     * RxUtils.bindToLifecycle instead.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
