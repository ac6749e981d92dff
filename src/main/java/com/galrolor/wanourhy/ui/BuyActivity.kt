/*
 * Runs the checkout screen for either one product or a set of shopping-cart rows passed in through
 * the intent bundle. On start it loads the default address and the usable coupons in one merged
 * request, picks the largest coupon and shows the discounted total. The confirm button either
 * submits the order directly or, for cart rows, first updates the cart status and then submits.
 * Address changes and pickup choices arrive as EventBus events, and a successful order opens the
 * pay dialog and posts an order refresh. All requests share one CompositeDisposable that is
 * disposed in onDestroy.
 */
package com.galrolor.wanourhy.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.AppApplication
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.config.BaseEvent
import com.galrolor.wanourhy.config.PickEvent
import com.galrolor.wanourhy.custom.CouponView
import com.galrolor.wanourhy.custom.PayDialog
import com.galrolor.wanourhy.custom.PayView
import com.galrolor.wanourhy.custom.SelfView
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.AddressBean
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.galrolor.wanourhy.entity.BuyBean
import com.galrolor.wanourhy.entity.CouponData
import com.galrolor.wanourhy.entity.CouponListBeanResponse
import com.galrolor.wanourhy.ui.order.ui.BaseOrderFragment
import com.galrolor.wanourhy.utils.RetrofitClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_buy.*

import me.goldze.mvvmhabit.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BuyActivity : BaseActivity() {
    private lateinit var adapter: BaseQuickAdapter<BuyBean, BaseViewHolder>

    private lateinit var dataList: ArrayList<BuyBean>
    private val compositeDisposable = CompositeDisposable()
    /**
     * Sent as address_id on submit; it keeps this initial value until initAddressView stores the
     * id of the first address returned.
     */
    private var addressId = 999999
    /**
     * Picks the flow: TYPE_PRODUCT sends only dataList[0]'s sku and count, while any other value
     * goes through the cart update before submitting.
     */
    private var type = TYPE_SHOP_CAR
    /**
     * Discounted total from the last setPrice call; handed to the pay dialog as the amount.
     */
    private var total_price = 0.0
    /**
     * Coupon id sent with the order; it stays 0 while no coupon is chosen.
     */
    var coupon_id = 0
    /**
     * Money amount of the chosen coupon, subtracted in setPrice; 0 means no discount.
     */
    var selectCoupon = 0
    private var payDialog: PayDialog? = null
    /**
     * Pickup id sent as "pick"; 0 means normal delivery, set by updatePick and cleared by
     * tv_cancel.
     */
    private var pick_id = 0
    override fun initView() {
        // The bundle must carry BUY_BEAN and TYPE as written by open(); a missing bundle throws
        // here.
        val bundle = intent.extras!!
        dataList = bundle.getSerializable(BUY_BEAN) as ArrayList<BuyBean>
        type = bundle.getInt(TYPE)
        ll_back.setOnClickListener {
            finish()
        }
        buy_ok_btn.setOnClickListener {
            if (type == TYPE_PRODUCT) submitOrder() else updateShopCar()
        }
        tv_cancel.setOnClickListener {
            // Cancelling pickup restores the normal-delivery label and sends pick 0 with the next
            // order.
            tv_delivery.text = "普通配送"
            tv_cancel.visibility = View.GONE
            pick_id = 0
        }
        add_address.setOnClickListener {
            AddressActivity().open(this, resources.getString(R.string.address_title_change))
        }
        setStatusBarColor(false)
        // Results are delivered on the main thread after initView returns, so adapter and dataList
        // are ready when handleResponse and setPrice run.
        fetch()
        adapter = object : BaseQuickAdapter<BuyBean, BaseViewHolder>(R.layout.item_buy_layout, dataList) {
            override fun convert(helper: BaseViewHolder, item: BuyBean) {
                helper.itemView.findViewById<TextView>(R.id.tv_name).text = item.title
                Glide.with(helper.itemView.context).asDrawable().load(item.image).apply(RequestOptions().error(R.drawable.icon29).centerCrop())
                    .into(helper.itemView.findViewById<ImageView>(R.id.image))
                // Same type switch as setPrice, so the row prices and the total read the same
                // field.
                if (AppApplication.instance.type == 0) {
                    helper.itemView.findViewById<TextView>(R.id.tv_price).text = getString(R.string.price, item.sku.price)
                } else {
                    helper.itemView.findViewById<TextView>(R.id.tv_price).text = getString(R.string.price, item.sku.price_j)
                }
                helper.itemView.findViewById<TextView>(R.id.tv_count).text = getString(R.string.sku_count, item.count)
                helper.itemView.findViewById<TextView>(R.id.tv_capacity).text = getString(R.string.specification, item.sku.value)
            }

        }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        tv_number.text = getString(R.string.goods_number, dataList.size)
        buy_mention_ll.setOnClickListener {
            SelfView.openDialog(supportFragmentManager){

            }
        }
    }

    /**
     * Both calls run on the io scheduler; merge emits each response as it arrives, in either
     * order, and completes only after both complete, which is when the loading overlay hides. An
     * error in either ends the stream through handleError.
     */
    private fun fetch() {
        showLoading(LOADING_BLOCK_ALL)
        val api = RetrofitClient.instance.create(ApiService::class.java)
        val map = HashMap<String, Any>()
        if (type == TYPE_PRODUCT) {
            map["sku_id"] = dataList[0].sku.id
            map["quantity"] = dataList[0].count
        } else {
            // Cart mode sends an empty sku_id and no quantity.
            map["sku_id"] = ""
        }
        val observable = Observable.merge(api.getGetAddress(), api.usableCoupon(map)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        compositeDisposable.add(observable.subscribe(this::handleResponse, this::handleError, this::handleOnComplete))
    }

    /**
     * Prepends each cart id, so ids 3 then 5 give "5,3," with a trailing comma.
     */
    private fun updateShopCar() {
        var shopCar = ""
        for (data in dataList) {
            shopCar = data.shopCarId.toString() + "," + shopCar
        }
        showLoading(LOADING_BLOCK_ALL)
        val api = RetrofitClient.instance.create(ApiService::class.java)
        // ambArray over a single source just mirrors api.updateStatus; success continues in
        // handleResponseToShop.
        compositeDisposable.add(Observable.ambArray(api.updateStatus(shopCar)).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(this::handleResponseToShop, this::handleError, this::handleOnComplete))
    }

    /**
     * In cart mode no sku_id or quantity is sent, only address, remark, coupon and pick; the
     * BaseDataBean reply is handled in handleResponse.
     */
    private fun submitOrder() {
        showLoading(LOADING_BLOCK_ALL)
        val api = RetrofitClient.instance.create(ApiService::class.java)
        val map = HashMap<String, Any>()
        map["address_id"] = addressId
        map["remark"] = tv_remark.text.toString()
        map["coupon_id"] = coupon_id
        map["pick"] = pick_id
        if (type == TYPE_PRODUCT) {
            map["sku_id"] = dataList[0].sku.id
            map["quantity"] = dataList[0].count
        }
        compositeDisposable.add(Observable.ambArray(api.submitOrder(map)).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(this::handleResponse, this::handleError, this::handleOnComplete))
    }

    /**
     * Submits the order only after the cart update passes checkResponseWithToast.
     */
    private fun handleResponseToShop(response: BaseRequestBean) {
        if (checkResponseWithToast(response)) {
            submitOrder()
        }
    }

    /**
     * Dispatches by response class, so one handler serves both the merged fetch and the order
     * submit; a response failing the check stops after its toast.
     */
    private fun handleResponse(response: BaseRequestBean) {
        if (!checkResponseWithToast(response)) {
            return
        }
        if (response is AddressBean) {
            // Only the first address in the list is used.
            if (response.data.isNotEmpty()) {
                initAddressView(response.data[0])
            }
        } else if (response is CouponListBeanResponse) {
            val couponList = arrayListOf<CouponData>()
            for (coupon in response.data) {
                couponList.add(coupon.coupon)
                // Keeps the coupon with the largest money; the strict comparison keeps the first
                // on ties, so coupons worth 5, 10, 10 select the first 10. Since selectCoupon is
                // not reset, a refetch replaces the choice only with a larger amount.
                if (selectCoupon < coupon.coupon.money) {
                    selectCoupon = coupon.coupon.money
                    coupon_id = coupon.coupon_id
                }
            }
            setPrice()
            // The listener is replaced on each coupon response so the dialog holds the latest
            // list; the callback gets an index into couponList.
            buy_coupon_ll.setOnClickListener {
                CouponView.openDialog(supportFragmentManager, CouponView.TYPE_COUPON_USE, couponList) {
                    tv_hint.visibility = View.INVISIBLE
                    coupon_id = couponList[it].id
                    selectCoupon = couponList[it].money
                    setPrice()
                }
            }
        } else if (response is BaseDataBean) {
            // data is passed on as the order id, paired with total_price from the last setPrice
            // call.
            initDialog(response.data.toString(), total_price.toString())
            //刷新订单
            EventBus.getDefault().post(BaseOrderFragment.UPDATE_ORDER)
        }
    }

    /**
     * Hides the overlay here because onComplete is not called after an error.
     */
    private fun handleError(error: Throwable) {
        hideLoading()
        ToastUtils.showLong(error.message)
    }

    private fun handleOnComplete() {
        hideLoading()
    }

    internal fun setPrice() {
        var price = 0.0
        for (buyBean in dataList) {
            // The total sums the price that the rows show: price_j when the application type is
            // not 0. Example: two items at 12.5 with a coupon of 5 give 20.0.
            val unit = if (AppApplication.instance.type == 0) buyBean.sku.price else buyBean.sku.price_j
            price += unit.toDouble() * buyBean.count
        }
        // The label and total_price come from the same difference, so the pay dialog amount
        // matches what is shown.
        tv_total_price.text = getString(R.string.price_float, price - selectCoupon)
        total_price = price - selectCoupon
        tv_coupon.text = getString(R.string.coupon, selectCoupon.toFloat())
    }

    override fun getContentView(): Int {
        return R.layout.activity_buy
    }

    /**
     * An instance method: callers build an instance only to start the activity, as add_address
     * does with AddressActivity. It writes the two keys initView reads.
     */
    fun open(context: Context, data: ArrayList<BuyBean>, type: Int) {
        val intent = Intent(context, BuyActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable(BUY_BEAN, data)
        bundle.putInt(TYPE, type)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Stores the id for submitOrder and swaps the add-address prompt for the address details.
     */
    private fun initAddressView(data: AddressBean.Data) {
        addressId = data.id
        ll_address_info.visibility = View.VISIBLE
        tv_add_address.visibility = View.GONE
        tv_name_phone.text = getString(R.string.address_name_phone, data.contactor_name, data.phone)
        tv_address.text = data.address + " " + data.street
    }

    private fun initDialog(orderId: String, price: String) {
        PayView.openDialog(supportFragmentManager, orderId, price)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateAddress(event: BaseEvent) {
        // Reloads address and coupons after an address change, which also recomputes the price.
        if (event.message == BaseEvent.UPDATE_ADDRESS) {
            fetch()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePick(event: PickEvent) {
        // The !! throws if the event carries null; any non-null id switches the order to pickup.
        pick_id = event.message!!
        tv_delivery.text = "自提"
        tv_cancel.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels requests in flight so no handler touches views after destroy.
        compositeDisposable.dispose()
    }

    companion object {
        const val TYPE = "type"
        const val BUY_BEAN = "buy_lsit"
        const val SHOP_CAR_LIST = "shop_car_list"
        const val TYPE_SHOP_CAR = 1
        /**
         * TYPE_PRODUCT is 2; either value is read back from the TYPE key.
         */
        const val TYPE_PRODUCT = TYPE_SHOP_CAR + 1
    }
}
