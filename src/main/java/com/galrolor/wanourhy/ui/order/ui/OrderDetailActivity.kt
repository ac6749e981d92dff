/*
 * Shows one order's details and lets the user act on it according to its state. initView sets up
 * the views, reads the order id from the intent extra keyed by Build.ID and calls fetch, which
 * loads the order info off the main thread and passes it to handleResponse on the main thread.
 * handleResponse fills the text views and the product list, and wires the single action button to
 * a handler chosen by state_tip. Delete and confirm-receipt requests go through operation, which
 * closes the screen on success. Every subscription is kept in compositeDisposable, which
 * handleError clears and onDestroy disposes.
 */
package com.galrolor.wanourhy.ui.order.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.config.Consts
import com.galrolor.wanourhy.custom.ImageDialog
import com.galrolor.wanourhy.custom.PayView
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.galrolor.wanourhy.entity.DataBean
import com.galrolor.wanourhy.entity.OrderInfoResponse
import com.galrolor.wanourhy.entity.OrderProduct
import com.galrolor.wanourhy.entity.ProductResponse
import com.galrolor.wanourhy.ui.DetailsActivity
import com.galrolor.wanourhy.ui.ExpressActivity
import com.galrolor.wanourhy.utils.PublicMethod
import com.galrolor.wanourhy.utils.RetrofitClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_detail.*
import me.goldze.mvvmhabit.utils.MaterialDialogUtils
import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

class OrderDetailActivity : BaseActivity() {
    /**
     * Holds the fetch and operation subscriptions so that handleError and onDestroy can cancel
     * them together.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var orderId: String
    /**
     * Assigned in initView, so fetchRecommend must not run before initView or it fails on the
     * uninitialized property.
     */
    lateinit var adapterLike: BaseQuickAdapter<DataBean, BaseViewHolder>
    /**
     * The grid adapter holds this same list, so fetchRecommend adds to it in place and then calls
     * notifyDataSetChanged.
     */
    private var productList: ArrayList<DataBean> = arrayListOf<DataBean>()
    val api: ApiService = RetrofitClient.instance.create(ApiService::class.java)
    override fun getContentView(): Int = R.layout.activity_order_detail

    override fun initView() {
        adapterLike = object : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_like, productList) {
            override fun convert(holder: BaseViewHolder, item: DataBean) {
                with(holder.itemView) {
                    // getOrNull(0) gives null for an empty image list, so an item without images
                    // does not throw an index error.
                    val builder = Glide.with(context).load(item.image.getOrNull(0))
                    builder.into(findViewById<ImageView>(R.id.image_like))
                }
                holder.itemView.setOnClickListener {
                    DetailsActivity().open(mContext!!, item.id)
                }
            }
        }
        recycler_like.adapter = adapterLike
        recycler_like.layoutManager = GridLayoutManager(this, 2)
        // An empty id returns before orderId is assigned, so no click listeners are set and fetch
        // is never called.
        if (intent.getStringExtra(Build.ID) == "") {
            return
        }
        orderId = intent.getStringExtra(Build.ID)
        order_express.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, ExpressActivity::class.java)
            // Passes the order id on under the same Build.ID key that this screen reads.
            intent.putExtra(Build.ID, orderId)
            startActivity(intent)
        }
        order_detail_back.setOnClickListener { finish() }
        online_service.setOnClickListener {
            PublicMethod.tel(this, Consts.ONLINE_SERVICE)
        }

        fetch()
    }

    private fun fetch() {
        showLoading(LOADING_BLOCK_ALL)
        // ambArray with a single source just mirrors that source. subscribeOn puts the request on
        // the io scheduler wherever it sits in the chain, and observeOn delivers the results on
        // the main thread.
        Observable.ambArray<OrderInfoResponse>(api.orderInfo(orderId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .apply { compositeDisposable.add(subscribe({ handleResponse(it) }, { handleError(it) }, { handleOnComplete() })) }
    }


    private fun handleResponse(response: OrderInfoResponse) {
        // Nothing is filled in when checkResponseWithToast rejects the response.
        if (!checkResponseWithToast(response)) return
        tv_address_name_phone.text = getString(R.string.address_name_phone, response.data.contactor, response.data.contactor_phone)
        tv_detail_address.text = response.data.address
        tv_order_sn.text = response.data.order_sn
        tv_create_time.text = response.data.create_time_text
        tv_product.text = getString(R.string.price, response.data.products_price)
        tv_freight.text = getString(R.string.price, response.data.delivery_price)
        tv_discounts.text = getString(R.string.price, response.data.discount_price)
        tv_count.text = getString(R.string.price, response.data.order_price)
        tv_state_tip.text = response.data.state_tip
        //0=未开票,其余=已开票
        val is_kaipiao = response.data.is_kaipiao
        // A null is_kaipiao fails this check and so is shown as invoiced, the same as any nonzero
        // value.
        if (is_kaipiao != null && is_kaipiao == 0) {
            tv_invoice.text = "未开票"
        } else {
            tv_invoice.text = "已开票"
        }

        // For a state_tip that matches none of these branches, exam_action1 keeps its layout text
        // and gets no click handler.
        when (response.data.state_tip) {
            OrderAdapter.CANCELED -> {
                exam_action1.text = "删除订单"
                exam_action1.setOnClickListener { operation(api.delOrder(response.data.order_sn)) }
            }
            OrderAdapter.WAIT_PAY -> {
                exam_action1.text = "去付款"
                exam_action1.setOnClickListener { initDialog(response.data.order_sn, response.data.order_price) }
            }
            // Both of these states offer confirm receipt behind a yes/no dialog. Only
            // WAIT_RECEIVING also shows the button that opens response.data.photo in ImageDialog.
            OrderAdapter.WAIT_RECEIVING, OrderAdapter.WAIT_SHIPMENTS -> {
                ll_invoice.visibility = View.VISIBLE
                exam_action1.text = "确认收货"
                exam_action1.setOnClickListener {
                    MaterialDialogUtils.showBasicDialog(this, "是否确认收货？")
                            .onPositive { _, _ -> operation(api.receiveOrder(response.data.order_sn)) }
                            .show()
                }
                if (response.data.state_tip == OrderAdapter.WAIT_RECEIVING) {
                    logistics_action.visibility = View.VISIBLE
                    logistics_action.setOnClickListener {
                        ImageDialog.openDialog(supportFragmentManager, response.data.photo, ImageDialog.IMAGE_URL)
                    }
                }
            }
            OrderAdapter.WAIT_COMMENT -> {
                ll_invoice.visibility = View.VISIBLE
                exam_action1.visibility = View.GONE
                // Replaces the state_tip text set earlier, so this state is shown as finished.
                tv_state_tip.text = "已完成"
                logistics_action.visibility = View.VISIBLE
                logistics_action.setOnClickListener {
                    ImageDialog.openDialog(supportFragmentManager, response.data.photo, ImageDialog.IMAGE_URL)
                }
            }
        }
        // Opens the details of the first product in the order, whichever row is tapped.
        to_detail.setOnClickListener { DetailsActivity().open(this, response.data.products[0].product_id) }
        // A new adapter is built over response.data.products on every response and replaces the
        // one on recycler.
        val adapter = object : BaseQuickAdapter<OrderProduct, BaseViewHolder>(R.layout.custom_order_info, response.data.products) {
            override fun convert(helper: BaseViewHolder, item: OrderProduct) {
                helper.itemView.findViewById<TextView>(R.id.tv_capacity).text = getString(R.string.specification, item.attributes)
                helper.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
                helper.itemView.findViewById<TextView>(R.id.tv_price).text = getString(R.string.price, item.price)
                helper.itemView.findViewById<TextView>(R.id.tv_capacity_number).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tv_capacity_number).text = getString(R.string.sku_count, item.quantity)
                val builder = Glide.with(helper.itemView.context)
                        .asBitmap()
                        .load(item.images.getOrNull(0))
                        .apply(RequestOptions().error(R.drawable.icon29))
                builder.into(helper.itemView.findViewById<ImageView>(R.id.image))
            }
        }
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(this)
    }

    private fun fetchRecommend(response: OrderInfoResponse) {
        // Requests the list for the first product's category with three zero arguments and appends
        // the result to productList instead of replacing it.
        api.list(response.data.products[0].product.category_id, 0, 0, 0)
                .compose(RxUtils.schedulersTransformer()) //线程调度
                .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换
                .subscribe(Consumer {
                    val productResponse = it as ProductResponse
                    if (!checkResponseWithToast(it)) return@Consumer
                    productList.addAll(productResponse.data.data)
                    adapterLike.notifyDataSetChanged()
                }, Consumer<Throwable> {
                    // Only ResponseThrowable errors are shown as a toast; any other error is
                    // silently ignored.
                    if (it is ResponseThrowable) {
                        ToastUtils.showShort(it.message)
                    }
                }, Action {})
    }

    protected fun operation(method: Observable<BaseDataBean>) {
        showLoading(LOADING_BLOCK_ALL)
        // This has the same shape as fetch, but the result goes to handleResponseOperation.
        // Because of the type argument, BaseDataBean must be a subtype of BaseRequestBean.
        Observable.ambArray<BaseRequestBean>(method)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .apply { compositeDisposable.add(subscribe({ handleResponseOperation(it) }, { handleError(it) }, { handleOnComplete() })) }
    }

    private fun handleResponseOperation(response: BaseRequestBean) {
        if (!checkResponseWithToast(response)) return
        // A successful delete or confirm-receipt closes this screen rather than reloading the
        // order.
        finish()
    }

    private fun handleError(error: Throwable) {
        // clear() cancels every pending request but leaves the container usable, so later calls to
        // fetch or operation can still add to it.
        compositeDisposable.clear()
        hideLoading()
        // error.message can be null, and that null is passed to ToastUtils as it is.
        ToastUtils.showLong(error.message)
    }

    private fun handleOnComplete() {
        // After its single result is delivered, the request completes, so the loading view shown
        // by fetch or operation is hidden here.
        hideLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose(), any Disposable added to the container is disposed at once, so results
        // that arrive late never reach the destroyed views.
        compositeDisposable.dispose()
    }

    private fun initDialog(order_sn: String, order_price: String) {
        // Passes the order serial and total price to PayView; this screen does not refresh after
        // payment.
        PayView.openDialog(supportFragmentManager, order_sn, order_price)
    }

    /**
     * Builds the intent from the given context and does not use this instance's state, so callers
     * can use it on a throwaway instance.
     */
    fun open(context: Context, id: String) {
        with(Intent(context, OrderDetailActivity::class.java)) {
            putExtra(Build.ID, id)
            context.startActivity(this)
        }
    }
}
