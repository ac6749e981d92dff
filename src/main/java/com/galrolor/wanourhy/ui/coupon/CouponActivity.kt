/*
 * Shows a list of coupons, picked by the "id" extra: the user's own coupons, all coupons, or the
 * coupons of the product with that id. initView reads the extra and starts one of three loaders,
 * then builds an adapter over listData. Each loader appends to listData and calls
 * notifyDataSetChanged. The two loaders that use ambArray share compositeDisposable, which is
 * disposed on their error and in onDestroy, while the product and claim requests are bound to the
 * lifecycle through RxUtils. Tapping a row's button records curPosition and calls addCoupon, which
 * marks that row claimed and posts a PersonalEvent.
 */
package com.galrolor.wanourhy.ui.coupon

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.config.PersonalEvent
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.galrolor.wanourhy.entity.CouponData
import com.galrolor.wanourhy.entity.CouponListBean
import com.galrolor.wanourhy.entity.MyCouponBean
import com.galrolor.wanourhy.utils.RetrofitClient
import com.galrolor.wanourhy.utils.TimeUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_coupon.*

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

class CouponActivity  : BaseActivity() {
    lateinit var adapter: BaseQuickAdapter<CouponData, BaseViewHolder>
    var listData: ArrayList<CouponData> = arrayListOf<CouponData>()
    /**
     * Holds MY_COUPON (-2), ALL_COUPON (-1) or a product id, and is also read by the adapter to
     * decide whether the claim button is shown.
     */
    var id = -1
    /**
     * Adapter row of the latest claim tap, read by the success callback of addCoupon to know which
     * item to mark.
     */
    var curPosition=0
    private lateinit var compositeDisposable: CompositeDisposable

    override fun getContentView(): Int = R.layout.activity_coupon

    override fun initView() {
        compositeDisposable = CompositeDisposable()
        // A missing extra falls back to -1, which equals ALL_COUPON, so the full list is loaded.
        id = intent.getIntExtra("id", -1)
        when(id){
            MY_COUPON -> fetchMyCoupon(RetrofitClient.instance.create(ApiService::class.java).getMyCouponList())
            ALL_COUPON -> fetch(RetrofitClient.instance.create(ApiService::class.java).getCouponList())
            else -> getProductCoupon(id)
        }
        adapter = object : BaseQuickAdapter<CouponData, BaseViewHolder>(R.layout.item_coupon_content, listData) {

            override fun convert(helper: BaseViewHolder, item: CouponData) {
                helper.itemView.findViewById<TextView>(R.id.tv_price).text =
                    getString(R.string.price, item.money.toString())
                helper.itemView.findViewById<TextView>(R.id.tv_desc).text = getString(R.string.desc, item.desc)
                helper.itemView.findViewById<TextView>(R.id.tv_remaining_days).text =
                    getString(R.string.remaining_days, TimeUtils.countDay(item.use_end_time_text).toString())
                helper.itemView.findViewById<TextView>(R.id.tv_use_end_time).text =
                    getString(R.string.use_end_time, item.use_end_time_text)
                // The labels read "claimed" when isSelect is set and "claim now" otherwise.
                helper.itemView.findViewById<Button>(R.id.bt_operation).text = if (item.isSelect) "已领取" else "立即领取"
                if (id==MY_COUPON){
                    // Own coupons cannot be claimed again, so the button is hidden. INVISIBLE
                    // keeps its layout space, and because id never changes after initView,
                    // recycled views never need it reset.
                    helper.itemView.findViewById<Button>(R.id.bt_operation).visibility= View.INVISIBLE
                }
                helper.itemView.findViewById<Button>(R.id.bt_operation).setOnClickListener {
                    addCoupon(item.id)
                    curPosition=helper.layoutPosition
                }

            }
        }

        // Shown by the adapter while listData is empty, for example before the first response or
        // after a failed load.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_view, null))
        recycler.setAdapter(adapter)
        recycler.layoutManager = LinearLayoutManager(this)
        titlebar.leftImageButton.setOnClickListener {
            finish()
        }
    }

    private fun fetch(observable: Observable<CouponListBean>) {
        showLoading(LOADING_BLOCK_ALL)
        // ambArray with a single source just mirrors that source. subscribeOn moves the request to
        // the io scheduler, and observeOn delivers the result on the main thread, where the
        // adapter may be touched.
        compositeDisposable.add(
            Observable.ambArray(observable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        handleResponse(it)
                    },
                    {
                        handleError(it)
                    }
                )
        )
    }

    private fun fetchMyCoupon(observable: Observable<MyCouponBean>) {
        showLoading(LOADING_BLOCK_ALL)
        compositeDisposable.add(
            Observable.ambArray(observable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        handleResponse(it)
                    },
                    {
                        handleError(it)
                    }
                )
        )
    }

    /**
     * Items are appended, not replaced, so each successful call adds to what is already listed. A
     * CouponListBean gives its data directly, while each MyCouponBean entry is unwrapped through
     * its coupon field.
     */
    private fun handleResponse(it: BaseRequestBean) {
        hideLoading()
        if (!checkResponseWithToast(it)) {
            return
        }
        if (it is CouponListBean) {
            listData.addAll(it.data)
        } else if (it is MyCouponBean){
            for (bean in it.data) {
                listData.add(bean.coupon)
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun handleError(it: Throwable) {
        // Disposing the shared container also cancels the other loader, and any later add to it is
        // disposed at once.
        compositeDisposable.dispose()
        hideLoading()
        ToastUtils.showLong(it.message)
    }

    private fun getProductCoupon(id: Int) {
        // No loading indicator is shown for this request. Errors that are not a ResponseThrowable
        // end silently with no toast.
        RetrofitClient.instance.create(ApiService::class.java).getProductCoupon(id)
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                { it ->
                    if (checkResponseWithToast(it)) {
                        listData.addAll(it.data)
                        adapter.notifyDataSetChanged()
                    }
                },
                { throwable ->
                    if (throwable is ResponseThrowable) {
                        ToastUtils.showShort(throwable.message)
                    }
                }
            )
    }

    internal fun addCoupon(couponId:Int) {
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance.create(ApiService::class.java).addCoupon(couponId)
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                { it ->
                    //1=成功
                    if (it.code == 1) {
                        // Setting isSelect makes convert relabel that row's button as claimed on
                        // the next redraw.
                        listData[curPosition].isSelect=true
                        adapter.notifyDataSetChanged()
                        // Lets other screens that listen for PersonalEvent refresh the user's
                        // personal info after a claim.
                        EventBus.getDefault().post(PersonalEvent(PersonalEvent.UPDATE_PERSONAL_INFO))
                    } else {
                        // Any code other than 1 counts as failure and shows the generic coupon
                        // toast.
                        ToastUtils.showLong(getString(R.string.coupon_toast))
                    }
                },
                { throwable ->
                    hideLoading()
                    if (throwable is ResponseThrowable) {
                        ToastUtils.showShort(throwable.message)
                    }
                },
                {
                    // Completion does not run after an error, so the error callback hides the
                    // spinner too.
                    hideLoading()
                }
            )
    }

    companion object {
        const val MY_COUPON=-2
        const val ALL_COUPON=-1
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a non-activity context, such
         * as an application context.
         */
        fun open(context: Context,id:Int) {
            val intent = Intent(context, CouponActivity::class.java)
            intent.putExtra("id", id)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending list requests so that their callbacks cannot update the adapter after
        // the activity is gone.
        compositeDisposable.dispose()
    }
}
