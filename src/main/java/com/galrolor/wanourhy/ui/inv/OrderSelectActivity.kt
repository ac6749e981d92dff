/*
 * Shows the orders that can be invoiced, lets the user tick single rows or all of them, and then
 * opens InvoiceActivity with the chosen order ids and their summed price. The rows and their
 * isSelect flags live in listBeans, which the adapter renders and every click handler reads or
 * writes. fetch replaces that list on each onResume and hands it back to the adapter with
 * setNewData.
 */
package com.galrolor.wanourhy.ui.inv

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.InvoiceOrderResponse
import com.galrolor.wanourhy.utils.RetrofitClient

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_order_select.*

import me.goldze.mvvmhabit.utils.RxUtils

import unnamed.ToastUtil

/**
 * 选择可开发票的订单
 */
class OrderSelectActivity : BaseActivity() {


    /**
     * Only the select-all button flips this; tapping a single row leaves it unchanged.
     */
    private var isAllSelected = false
    /**
     * Holds the rows and their selection state; fetch swaps in a new list, so handlers must read
     * this field rather than keep an old reference.
     */
    var listBeans: MutableList<InvoiceOrderResponse.InvoiceOrder> = mutableListOf()
    lateinit var adapter: BaseQuickAdapter<InvoiceOrderResponse.InvoiceOrder, BaseViewHolder>


    override fun initView() {


        titlebar.leftImageButton.setOnClickListener { finish() }

        adapter = object : BaseQuickAdapter<InvoiceOrderResponse.InvoiceOrder, BaseViewHolder>(R.layout.item_order_invoice, listBeans) {
            override fun convert(helper: BaseViewHolder, item: InvoiceOrderResponse.InvoiceOrder) {
                helper.itemView.findViewById<TextView>(R.id.tv_sn).text = item.order_sn
                helper.itemView.findViewById<TextView>(R.id.tv_price).text = item.order_price
                helper.itemView.findViewById<TextView>(R.id.tv_time).text = item.create_time_text


                Glide.with(helper.itemView.context).asDrawable()
                        .apply(RequestOptions()
                                .error(R.drawable.icon30)
                                .centerCrop())
                        .load(if (item.products.isNotEmpty() && item.products[0].images.isNotEmpty()) item.products[0].images[0] else "")
                        .into(helper.itemView.findViewById<ImageView>(R.id.image))

                if (item.isSelect) {
                    helper.setBackgroundRes(R.id.rad_statu, R.drawable.select)
                } else {
                    helper.setBackgroundRes(R.id.rad_statu, R.drawable.unselect)
                }

                // The listener is set again on each bind and reads layoutPosition at tap time, so
                // it flips the row that is shown now.
                helper.itemView.findViewById<LinearLayout>(R.id.choose_ll).setOnClickListener {
                    listBeans[helper.layoutPosition].isSelect = !item.isSelect

                    // Only this row is rebound, which redraws its select or unselect background.
                    adapter.notifyItemChanged(helper.layoutPosition)
                }
            }
        }
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(this)
        // This view shows while the list has no rows.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_view, null))


        all_choose.setOnClickListener {
            isAllSelected = !isAllSelected
            // Every row takes the new flag, whatever it held before, so mixed selections become
            // all on or all off.
            for (index in 0 until listBeans.size) {

                listBeans.get(index).isSelect = isAllSelected
            }

            if (!isAllSelected) {
                rad_select_all.setImageDrawable(resources.getDrawable(R.drawable.unselect, null))
            } else {
                rad_select_all.setImageDrawable(resources.getDrawable(R.drawable.select, null))
            }
            // Passing the same list again makes the adapter redraw every row with the new flags.
            adapter.setNewData(listBeans)
        }




        to_buy_btn.setOnClickListener {
            var price = 0.0
            // Each id gets a trailing comma: ids 3 and 7 give "3,7,". Prices "10.5" and "4" give
            // 14.5.
            var ids = ""

            listBeans.forEach {
                if (it.isSelect) {
                    ids += (it.id.toString() + ",")
                    // order_price is a String parsed here; a non-numeric value throws
                    // NumberFormatException. Summing as Double keeps the drift below the Float
                    // that is handed on.
                    price +=it.order_price.toDouble()
                }
            }

            // An empty ids string means no row was selected, so only the toast is shown.
            if (ids == "") {
                ToastUtil.showToast(this@OrderSelectActivity, "请选择订单")
            }else{
                InvoiceActivity.open(this, ids,price.toFloat())
            }

        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_order_select
    }

    override fun onResume() {
        super.onResume()

        // Every resume, including a return from InvoiceActivity, reloads the list, so earlier
        // selections are lost.
        fetch()
    }


    private fun fetch() {
        // The request is bound to this activity's lifecycle and passes through the library's
        // scheduler and exception transformers before the callbacks run.
        RetrofitClient.instance.create(ApiService::class.java)
                .getKaipiaoOrderList()
                .compose(RxUtils.bindToLifecycle(this))
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .subscribe(Consumer {
                    val response = it as InvoiceOrderResponse
                    if (checkResponseWithToast(response)) {
                        listBeans = response.data.toMutableList()
                        // The new rows are unselected, so select-all starts over.
                        isAllSelected = false
                        rad_select_all.setImageDrawable(resources.getDrawable(R.drawable.unselect, null))

                        adapter.setNewData(listBeans)
                    }
                }, Consumer {
                    // Only ResponseThrowable errors show a toast; other errors are dropped without
                    // notice.
                    if (it is ResponseThrowable) {
                        ToastUtil.showToast(this, it.message)
                    }
                })

    }
}
