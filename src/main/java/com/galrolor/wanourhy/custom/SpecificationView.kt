/*
 * Shows a bottom-anchored dialog that loads one product by id, lists its SKUs in a three-column
 * grid and lets the user pick a SKU and a quantity. initView reads the arguments and calls fetch.
 * handleResponse then fills the header, preselects the first SKU and builds the adapter. Selection
 * state lives both in each Sku's isSelect flag and in curSku, and showSelectedSku keeps the labels
 * and count in step with them. Submitting either posts the SKU and count to the cart API or opens
 * BuyActivity, depending on the type argument.
 */
package com.galrolor.wanourhy.custom

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseDialog
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.galrolor.wanourhy.entity.BuyBean
import com.galrolor.wanourhy.entity.Data
import com.galrolor.wanourhy.entity.GoodsBean
import com.galrolor.wanourhy.entity.Sku
import com.galrolor.wanourhy.ui.BuyActivity
import com.galrolor.wanourhy.utils.RetrofitClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_specification_layout.*
import kotlinx.android.synthetic.main.item_hot.view.*
import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import unnamed.ToastUtil

class SpecificationView : BaseDialog(), View.OnClickListener {
    /**
     * Created in initView, so it exists before fetch adds to it. Disposed on error and in
     * onDestroy.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    override fun getContentView(): Int {
        return R.layout.dialog_specification_layout
    }

    override fun onClick(v: View?) {
        when (v) {
            span, tvCancel -> {
                dismiss()
            }
            // Any type other than TYPE_SHOP_CAR, including TYPE_BUY, takes the purchase branch.
            tv_submit -> {
                // A product without SKUs has nothing to add or buy.
                if (curSku == null) return
                if (type == TYPE_SHOP_CAR) {
                    addShopCar(curSku!!.id)
                } else {
                    // Safe to force here because curSku is only set after goodsBean has been
                    // assigned in handleResponse.
                    val bean = goodsBean!!
                    // The quantity is read back from the label, so the label text must always hold
                    // a plain integer. The image falls back to an empty string when the product
                    // has no images.
                    val buyBean = BuyBean(
                        bean.title,
                        tv_count.text.toString().toInt(),
                        bean.image.getOrElse(0) { "" },
                        curSku!!
                    )
                    // Passes a one-item list, so the purchase screen receives exactly the chosen
                    // SKU.
                    BuyActivity().open(context!!, arrayListOf(buyBean), BuyActivity.TYPE_PRODUCT)
                }
            }
            btn_add -> {
                // The count is capped at the current SKU stock; e.g. with stock 3 the count stops
                // at 3. Switching to a SKU with lower stock lowers a larger count to it.
                if (tv_count.text.toString().toInt() < (curSku?.stock ?: 0))
                    tv_count.text = (tv_count.text.toString().toInt() + 1).toString()
            }
            btn_reduce -> {
                // The count never drops below 1. Pressing reduce at 1 leaves it unchanged.
                if (tv_count.text.toString().toInt() > 1)
                    tv_count.text = (tv_count.text.toString().toInt() - 1).toString()
            }
        }
    }

    companion object {
        const val TYPE_BUY = "type_buy"
        const val TYPE_SHOP_CAR = "type_shop_car"
        const val TYPE = "type"
    }

    /**
     * Runs the click wiring before the arguments are read, so the cancel controls work even if
     * loading fails.
     */
    override fun initView() {
        super.initView()
        compositeDisposable = CompositeDisposable()
        tvCancel.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        btn_add.setOnClickListener(this)
        btn_reduce.setOnClickListener(this)
        span.setOnClickListener(this)
        val bundle: Bundle? = arguments
        // Without arguments nothing is fetched, so goodsBean stays uninitialized and curSku null.
        if (bundle != null) {
            // The key is the Build.ID constant, which openDialog also uses when writing, so both
            // sides must keep the same key.
            goodsId = bundle.getInt(Build.ID)
            // The force-unwrap requires openDialog, or any other caller, to always supply a type
            // string.
            type = bundle.getString(TYPE)!!
            fetch()
        }
    }

    private fun fetch() {
        showLoading()
        // ambArray with a single source just mirrors that request. The result is delivered on the
        // main thread so handleResponse can touch views.
        val disposable = Observable.ambArray(
            RetrofitClient.instance.create(ApiService::class.java)
                .getIndex(goodsId)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    handleResponse(response)
                }
            ) { throwable ->
                handleError(throwable)
            }
        compositeDisposable.add(disposable)
    }

    /**
     * Set only by handleResponse. Reading it earlier throws because it is lateinit.
     */
    lateinit var goodsBean: Data

    private fun handleResponse(response: GoodsBean) {
        hideLoading()
        goodsBean = response.data
        Glide.with(this)
            .load(goodsBean.image.getOrNull(0))
            .apply(RequestOptions().error(R.drawable.icon29))
            .into(image)
        tv_title.text = goodsBean.title
        // The first SKU is preselected so curSku is set before the user can submit; with an empty
        // SKU list curSku stays null.
        if (goodsBean.skus.isNotEmpty()) {
            goodsBean.skus[0].isSelect = true
            curSku = goodsBean.skus[0]
            showSelectedSku()
        }
        // The adapter holds the same skus list that the click handler mutates, so flag changes
        // show up on the next bind.
        adapter = object : BaseQuickAdapter<Sku, BaseViewHolder>(
            R.layout.item_hot, goodsBean.skus
        ) {
            // The background reflects isSelect on every bind, which is why a selection change only
            // needs a full rebind to repaint.
            override fun convert(helper: BaseViewHolder, item: Sku) {
                helper.itemView.bt_search.text = item.value
                if (item.isSelect) {
                    helper.itemView.bt_search.background = resources.getDrawable(
                        R.drawable.item_select_text,
                        null
                    )
                } else {
                    helper.itemView.bt_search.background = resources.getDrawable(
                        R.drawable.item_search_text,
                        null
                    )
                }
                // The listener is re-attached on each bind and resolves the row through
                // layoutPosition at click time. For example, tapping the third cell selects
                // skus[2].
                helper.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Clears every flag first, so at most one SKU is marked selected.
                        for (i in 0 until goodsBean.skus.size) {
                            goodsBean.skus[i].isSelect = false
                        }
                        goodsBean.skus[helper.layoutPosition].isSelect = true
                        curSku = goodsBean.skus[helper.layoutPosition]
                        showSelectedSku()
                        // Rebinds all rows so the previously selected cell loses its highlight.
                        adapter.notifyDataSetChanged()
                    }

                })
            }
        }
        recycler.adapter = adapter
        recycler.layoutManager = GridLayoutManager(context, 3)
    }

    /**
     * Null until a SKU is preselected or tapped. The submit and add handlers check for null before
     * using it.
     */
    var curSku: Sku? = null

    /**
     * Requires curSku to be non-null. Both callers set it immediately before calling.
     */
    fun showSelectedSku() {
        tv_capacity.text = getString(R.string.specification, curSku!!.value)
        tv_price.text = getString(R.string.price, curSku!!.price)
        tv_stock.text = getString(R.string.goods_stock, curSku!!.stock)
        // Clamps the count to the range from 1 to stock, applying the lower bound last. A count of
        // 5 with stock 2 becomes 2. With stock 0 it becomes 1, and the add button then cannot
        // raise it.
        tv_count.text = tv_count.text.toString().toInt().coerceAtMost(curSku!!.stock).coerceAtLeast(1).toString()
    }

    private fun handleError(throwable: Throwable) {
        // Also cancels any other subscription still held in the same container.
        compositeDisposable.dispose()
        hideLoading()
        ToastUtils.showLong(throwable.message)
    }

    /**
     * Adjusts the keyboard settings before handing off to the base dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        setSoftKeyBoard(false, null)
        setCloseSoftKeyBoard(true)
        super.onDismiss(dialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        EventBus.getDefault().unregister(this)
    }

    private var goodsId = 0
    /**
     * Defaults to the cart flow when no arguments are read.
     */
    private var type: String = TYPE_SHOP_CAR
    private lateinit var adapter: BaseQuickAdapter<Sku, BaseViewHolder>

    private fun addShopCar(
        skuId: Int
    ) {
        showLoading()
        // The request body sends the SKU id and the quantity currently shown in the label.
        val map: MutableMap<String, Any> = HashMap()
        map["sku_id"] = skuId
        map["quantity"] = tv_count.text.toString().toInt()
        RetrofitClient.instance.create(ApiService::class.java)
            .addShopCar(map)
            .compose(RxUtils.bindToLifecycle(context!!))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                {
                    // The confirmation toast appears only when checkResponseWithToast accepts the
                    // response body.
                    if (checkResponseWithToast(it as BaseRequestBean)) {
                        ToastUtil.showToast(context, "已添加到购物车")
                    }
                },
                {
                    // Only ResponseThrowable errors show a toast; other failures pass silently.
                    // Completion does not run after an error, so the loading indicator is hidden here
                    // too.
                    hideLoading()
                    if (it is ResponseThrowable)
                        ToastUtil.showToast(context, it.message)
                },
                {
                    // Hides the loading indicator after a successful response, once the stream
                    // completes.
                    hideLoading()
                }
            )
    }

    override fun onStart() {
        super.onStart()
        // Assumes the dialog exists by onStart. The window itself is handled null-safely.
        val window = dialog!!.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        // Anchors the dialog at the bottom of the screen at full width, with a transparent
        // background and a slide-style animation.
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.windowAnimations = R.style.BottomDialogAnimation
        window?.attributes = layoutParams
    }

    /**
     * Builds and shows a new instance instead of showing this one, so any instance can serve as
     * the launcher.
     */
    fun openDialog(
        fragmentManager: FragmentManager,
        goodsId: Int,
        type: String
    ) {
        val dialog = SpecificationView()
        val bundle = Bundle()
        bundle.putInt(Build.ID, goodsId)
        bundle.putString(TYPE, type)
        dialog.arguments = bundle
        // The tag lets the fragment manager find this dialog later under that name.
        dialog.show(fragmentManager, "SpecificationView")
    }
}
