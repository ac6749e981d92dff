/*
 * Shows a dialog pinned to the bottom of the screen that lists coupons in one of three modes,
 * picked by the TYPE argument: fetch all claimable coupons, fetch the coupons for one goods id, or
 * show a passed-in list for use. initView reads the arguments and either starts a request through
 * fetch or calls initData directly. A list reply lands in the CouponListBean overload of
 * handleResponse, which stores listData and rebuilds the adapter. Tapping a row's button in a
 * fetch mode calls addCoupon and records curPosition, and the BaseDataBean overload then marks
 * that row claimed. In use mode the button instead reports the row position to the listener and
 * closes.
 */
package com.galrolor.wanourhy.custom

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseDialog
import com.galrolor.wanourhy.config.PersonalEvent
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.entity.CouponData
import com.galrolor.wanourhy.entity.CouponListBean
import com.galrolor.wanourhy.utils.RetrofitClient
import com.galrolor.wanourhy.utils.TimeUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import me.goldze.mvvmhabit.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

/**
 * Implements the click listener itself so the cancel icon, submit text and span views all share
 * onClick.
 */
class CouponView : BaseDialog, View.OnClickListener {
    /**
     * Adapter position of the row whose claim request is in flight; the BaseDataBean handler reads
     * it to know which entry to mark.
     */
    private var curPosition: Int = 0
    lateinit var adapter: BaseQuickAdapter<CouponData, BaseViewHolder>
    private lateinit var compositeDisposable: CompositeDisposable
    private var goodsId: Int = 0
    private var listener: ((pos: Int) -> Unit)? = null
    /**
     * Backing list shared with the adapter; it is replaced by a fetched reply or the COUPONS
     * argument, and its items are changed in place when a claim succeeds.
     */
    var listData: List<CouponData> = ArrayList()
    /**
     * Stays TYPE_ALL_COUPON_GET only when no arguments are set, and in that case initView loads
     * nothing.
     */
    private var type = TYPE_ALL_COUPON_GET

    @Suppress("UNCHECKED_CAST")
    override fun initView() {
        super.initView()
        // Created here rather than at declaration, so fetch and addCoupon must not run before
        // initView.
        compositeDisposable = CompositeDisposable()
        view!!.findViewById<AppCompatImageView>(R.id.tvCancel).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.span).setOnClickListener(this)
        val arguments = arguments
        if (arguments != null) {
            // The !! makes a missing TYPE throw; both openDialog overloads always put it.
            type = arguments.getString(TYPE)!!
            when (type) {
                TYPE_ALL_COUPON_GET -> {
                    fetch(RetrofitClient.instance.create(ApiService::class.java).getCouponList())
                }

                TYPE_PRODUCT_COUPON_GET -> {
                    // Read under the Build.ID key because the first openDialog stores the id
                    // there; getInt yields 0 if it is absent.
                    goodsId = arguments.getInt(Build.ID)
                    fetch(RetrofitClient.instance.create(ApiService::class.java).getProductCoupon(goodsId))
                }

                else -> {
                    // Reached for any type other than the two fetch types, so the caller must have
                    // put COUPONS; the element type is not checked by this cast.
                    listData = arguments.getSerializable(COUPONS) as ArrayList<CouponData>
                    initData()
                }
            }
        }
    }

    /**
     * Shared by both fetch modes; the reply goes to the CouponListBean overload of handleResponse,
     * chosen by the Observable's item type.
     */
    private fun fetch(api: Observable<CouponListBean>) {
        showLoading()
        // ambArray with a single source just mirrors it; the request runs on the io scheduler and
        // results come back on the main thread, where the views are touched.
        val composite = Observable.ambArray(
            api,
        )
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        compositeDisposable.add(
            composite.subscribe(
                { handleResponse(it) },
                { handleError(it) })
        )
    }

    /**
     * The reply type, BaseDataBean, selects the other handleResponse overload. The click handler
     * sets curPosition after this call, which still comes first because the reply is posted to the
     * main thread and cannot run until the handler returns.
     */
    fun addCoupon(id: Int) {
        showLoading()
        val composite = Observable.ambArray(
            RetrofitClient.instance.create(ApiService::class.java).addCoupon(id),
        )
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        compositeDisposable.add(
            composite.subscribe(
                { handleResponse(it) },
                { handleError(it) })
        )
    }

    /**
     * Rebuilds the list only when checkResponseWithToast returns true; the loader is hidden either
     * way.
     */
    private fun handleResponse(response: CouponListBean) {
        hideLoading()
        if (checkResponseWithToast(response)) {
            listData = response.data
            initData()
        }
    }

    override fun onClick(v: View) {
        // Each of the three close controls dismisses; clicks from any other view are ignored.
        if (v == view!!.findViewById<TextView>(R.id.tv_submit) || v == view!!.findViewById<TextView>(R.id.span) || v == view!!.findViewById<AppCompatImageView>(R.id.tvCancel)) {
            dismiss()
        }
    }


    /**
     * Builds a fresh adapter over the current listData and attaches it to the recycler, so each
     * call replaces what was shown before.
     */
    private fun initData() {
        adapter = object :
            BaseQuickAdapter<CouponData, BaseViewHolder>(R.layout.item_coupon_content, listData) {
            override fun convert(helper: BaseViewHolder, item: CouponData) {
                helper.itemView.findViewById<TextView>(R.id.tv_price)
                    .text = getString(R.string.price, item.money.toString())
                helper.itemView.findViewById<TextView>(R.id.tv_desc)
                    .text = getString(R.string.desc, item.desc)
                helper.itemView.findViewById<TextView>(R.id.tv_remaining_days).text = getString(
                    R.string.remaining_days,
                    TimeUtils.countDay(item.use_end_time_text).toString()
                )
                helper.itemView.findViewById<TextView>(R.id.tv_use_end_time)
                    .text = getString(R.string.use_end_time, item.use_end_time_text)
                // Rows are recycled, so each branch sets its own background and text colour.
                if (item.isSelect) {
                    helper.itemView.findViewById<Button>(R.id.bt_operation).text = "已领取"
                    helper.itemView.findViewById<Button>(R.id.bt_operation)
                        .setBackground(null)
                    helper.itemView.findViewById<Button>(R.id.bt_operation)
                        .setTextColor(context!!.getColor(R.color.gray))
                } else {

                    helper.itemView.findViewById<Button>(R.id.bt_operation).text = "立即领取"
                    helper.itemView.findViewById<Button>(R.id.bt_operation).setBackgroundResource(R.color.red)
                    helper.itemView.findViewById<Button>(R.id.bt_operation).setTextColor(Color.WHITE)
                }
                // Example: tapping the third row calls addCoupon with that coupon's id and sets
                // curPosition to 2, so a reply with code 1 marks listData[2] as claimed. The
                // listener is set on every bind because rows are reused.
                helper.itemView.findViewById<Button>(R.id.bt_operation).setOnClickListener {
                    addCoupon(item.id)
                    curPosition = helper.layoutPosition
                }
                // Use mode keeps the claimed or unclaimed colours set above but replaces both the
                // label and the claim listener.
                if (type == TYPE_COUPON_USE) {
                    helper.itemView.findViewById<Button>(R.id.bt_operation).text = "立即使用"
                    helper.itemView.findViewById<Button>(R.id.bt_operation)
                        .setOnClickListener {
                            // Only set when the dialog is opened through the overload that takes a
                            // listener; a dialog the system recreates with the no-arg constructor
                            // has none and just closes.
                            listener?.invoke(helper.layoutPosition)
                            dismiss()
                        }
                }
            }
        }
        // Shown by the adapter when listData is empty, for example when a fetch returns no
        // coupons.
        adapter.emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null)
        view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
    }

    /**
     * Only a code of 1 counts as success. Marking the item and re-binding every row switches its
     * button to the claimed style, and an UPDATE_PERSONAL_INFO event is then posted on the default
     * EventBus.
     */
    private fun handleResponse(response: BaseDataBean) {
        hideLoading()
        if (response.code == 1) {
            listData[curPosition].isSelect = true
            adapter.notifyDataSetChanged()
            EventBus.getDefault().post(PersonalEvent(PersonalEvent.UPDATE_PERSONAL_INFO))
        } else ToastUtils.showLong(
            context!!.getString(R.string.coupon_toast)
        )
    }

    private fun handleError(error: Throwable) {
        // Clearing cancels the pending requests but keeps the composite usable, so claiming again
        // after an error still gets its callbacks.
        compositeDisposable.clear()
        hideLoading()
        ToastUtils.showLong(error.message)
    }

    /**
     * Calls the BaseDialog keyboard helpers before the base dismissal runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        setSoftKeyBoard(false, null)
        setCloseSoftKeyBoard(true)
        super.onDismiss(dialog)
    }

    override fun getContentView(): Int = R.layout.dialog_coupon_layout

    /**
     * Styles the window each time the dialog starts: a transparent background so only the layout's
     * own drawing shows, pinned to the bottom at full width, using the BottomDialogAnimation
     * style.
     */
    override fun onStart() {
        super.onStart()
        val window = this.dialog!!.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val attributes = window?.attributes
        attributes?.gravity = Gravity.BOTTOM
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.windowAnimations = R.style.BottomDialogAnimation
        // Reassigning the attributes is what makes the window apply the edited values.
        window?.attributes = attributes
    }

    /**
     * Disposing stops any pending request, so no callback touches the destroyed dialog's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Opens one of the fetch modes for the given type; id is only read for
         * TYPE_PRODUCT_COUPON_GET.
         */
        fun openDialog(
            fragmentManager: FragmentManager,
            type: String,
            id: Int
        ) {
            CouponView().apply {
                arguments = Bundle().apply {
                    // This overload does not set COUPONS, so it only suits the two fetch types.
                    // Passing TYPE_COUPON_USE here would fail the list cast in initView and
                    // throw.
                    putInt(Build.ID, id)
                    putString(TYPE, type)
                }
            }.show(fragmentManager, "SpecificationView")
        }

        /**
         * Opens a dialog over a given list; with TYPE_COUPON_USE, listen receives the adapter
         * position of the chosen coupon. With a fetch type the coupons are ignored and a request
         * is made instead.
         */
        fun openDialog(
            fragmentManager: FragmentManager,
            type: String,
            coupons: ArrayList<CouponData>,
            listen: (pos: Int) -> Unit
        ) {
            CouponView(listen).apply {
                arguments = Bundle().apply {
                    putSerializable(COUPONS, coupons)
                    putString(TYPE, type)
                }
            }.show(fragmentManager, "SpecificationView")
        }

        const val COUPONS = "coupons"
        const val TYPE_PRODUCT_COUPON_GET: String = "type_product_coupon_get"
        const val TYPE_COUPON_USE: String = "type_coupon_use"
        const val TYPE_ALL_COUPON_GET: String = "type_all_coupon_get"
        const val TYPE = "type"
    }

    constructor()

    /**
     * The listener lives only in this field and not in the arguments, so it is not carried over
     * when the system recreates the dialog.
     */
    constructor(listener: (pos: Int) -> Unit) {
        this.listener = listener
    }

}
