/*
 * Lists the user's shopping cart, lets the user tick lines, change counts and delete or buy the
 * ticked lines, and keeps a running total. listBeans is the shared state: fetch replaces it from
 * the server on every resume, the adapter renders it, and the click handlers change its items in
 * place before imputedPrice recomputes the totals from it. Count changes and deletions go to the
 * server through the same Rx chain as fetch. Each call shows a blocking loading view that is
 * hidden on error or on completion, and a successful delete triggers a fresh fetch.
 */
package com.galrolor.wanourhy.ui

import android.view.LayoutInflater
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
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.galrolor.wanourhy.entity.BuyBean
import com.galrolor.wanourhy.entity.ShopCarResponse
import com.galrolor.wanourhy.utils.RetrofitClient
import com.trello.rxlifecycle2.LifecycleProvider
import kotlinx.android.synthetic.main.activity_shop_car.*
import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

class ShopCarActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Current cart lines. fetch replaces the whole list, and the other handlers change only its
     * items' selected and quantity fields.
     */
    private var listBeans: List<ShopCarResponse.ShopCarBean> = mutableListOf()
    /**
     * Select-all toggle state. It flips on each tap of all_choose and is not derived from the
     * individual lines' selections.
     */
    private var isAllSelected = false
    private lateinit var mAdapter: BaseQuickAdapter<ShopCarResponse.ShopCarBean, BaseViewHolder>
    /**
     * Number of selected lines, not units. imputedPrice writes it, and the buy button shows it.
     */
    private var quantity = 0
    /**
     * Sum of unit price times count over the selected lines, shown as the total.
     */
    private var price = 0f
    private var pos = 0

    override fun getContentView(): Int {
        return R.layout.activity_shop_car
    }

    override fun initView() {
        setStatusBarColor(false)
        tv_delete.setOnClickListener {
            // Each selected id is put in front with a comma, so ids 3 then 5 give "5,3,". An empty
            // string means nothing was selected.
            var ids = ""
            for (shopCarBean in listBeans) {
                if (shopCarBean.selected) {
                    ids = "${shopCarBean.id},$ids"
                }
            }
            if (ids.isNullOrEmpty()) {
                ToastUtils.showLong("请选择商品！")
            } else {
                delete(ids)
            }

        }
        // Binds one cart line. It registers child clicks for the tick and count buttons, loads the
        // first product image with an error drawable, and shows title, price, count and spec.
        mAdapter =
            object : BaseQuickAdapter<ShopCarResponse.ShopCarBean, BaseViewHolder>(R.layout.item_shop_car, listBeans) {
                override fun convert(helper: BaseViewHolder, item: ShopCarResponse.ShopCarBean) {
                    helper.addOnClickListener(R.id.rad_statu)
                    helper.addOnClickListener(R.id.count_subtrac)
                    helper.addOnClickListener(R.id.count_add)
                    if (item.selected) helper.setBackgroundRes(R.id.rad_statu, R.drawable.select)
                    else helper.setBackgroundRes(R.id.rad_statu, R.drawable.unselect)
                    Glide.with(helper.itemView.context).asDrawable()
                        .apply(RequestOptions().error(R.drawable.icon30).centerCrop()).load(item.product?.image?.getOrNull(0)
                        ).into(helper.itemView.findViewById<ImageView>(R.id.image))
                    helper.itemView.findViewById<TextView>(R.id.tv_title).text = item.product?.title
                    helper.itemView.findViewById<TextView>(R.id.tv_price).text = item.sku.price
                    // A count above stock is clamped to stock on the item itself during binding,
                    // so later totals and purchases use the clamped value.
                    if (item.quantity > item.sku.stock) {
                        item.quantity = item.sku.stock.toInt()
                    }
                    helper.itemView.findViewById<TextView>(R.id.tv_count).text = "${item.quantity}"
                    helper.itemView.findViewById<TextView>(R.id.tv_capacity).text = getString(R.string.specification , item.sku.value)
                }
            }
        // The adapter shows this view when its data is empty, for example after every line is
        // deleted.
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_view, null))
        mAdapter.onItemChildClickListener = this
        recy_shop_car.layoutManager = LinearLayoutManager(this)
        recy_shop_car.adapter = mAdapter
        // Collects the selected lines as BuyBean entries, using an empty image string when the
        // product has none. It then opens the purchase screen tagged as coming from the cart.
        to_buy_btn.setOnClickListener {
            val list = arrayListOf<BuyBean>()
            for (shopCarBean in listBeans) {
                if (shopCarBean.selected) {
                    list.add(
                        BuyBean(
                            shopCarBean.product.title,
                            shopCarBean.quantity,
                            shopCarBean.product.image.getOrElse(0) { "" },
                            shopCarBean.sku,
                            shopCarBean.id
                        )
                    )
                }
            }
            if (list.size > 0) {
                BuyActivity().open(this, list, BuyActivity.TYPE_SHOP_CAR)
            } else {
                ToastUtils.showShort("请选择要购买的商品")
            }
        }
        shpo_car_back.setOnClickListener {
            finish()
        }
        // Applies the toggled state to every line and swaps the select-all icon. It then rebinds
        // the list so each tick icon updates, and recomputes the totals.
        all_choose.setOnClickListener {
            isAllSelected = !isAllSelected
            price = 0f
            for (i in 0 until listBeans.size) {
                listBeans[i].selected = isAllSelected
            }
            if (isAllSelected) {
                quantity = listBeans.size
                rad_select_all.setImageDrawable(resources.getDrawable(R.drawable.select, null))
            } else {
                quantity = 0
                rad_select_all.setImageDrawable(resources.getDrawable(R.drawable.unselect, null))
            }
            mAdapter.setNewData(listBeans)
            imputedPrice()
        }
    }

    /**
     * Fetching here refreshes the cart each time the screen returns to the foreground, for example
     * after the purchase screen closes.
     */
    override fun onResume() {
        super.onResume()
        fetch()
    }


    /**
     * Loads the cart, drops null entries and swaps in price_j for non-zero user types, then
     * rebinds and recomputes totals. The error or completion callback, whichever ends the stream,
     * hides the loading view.
     */
    fun fetch() {
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance.create(ApiService::class.java).getGetShopCar()
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                {
                    val response = it as ShopCarResponse
                    // When checkResponseWithToast returns false, the previous list and totals stay
                    // as they were.
                    if (checkResponseWithToast(response)) {
                        listBeans = response.data
                        val list = listBeans
                        for (i in list.indices) {
                            if (list[i] == null) {
                                // Minus returns a new list without the first null, so listBeans is
                                // rebuilt while the loop keeps walking the original list.
                                listBeans = listBeans - (list[i])
                            }
                            // For a non-zero user type, price_j replaces the shown and summed
                            // price. list keeps the response's indices, which removals shift in
                            // listBeans.
                            else if (AppApplication.instance.type != 0){
                                list[i].sku.price = list[i].sku.price_j
                            }
                        }
                        mAdapter.setNewData(listBeans)
                        imputedPrice()
                    }
                },
                { throwable: Throwable? ->
                    hideLoading()
                    // Only a ResponseThrowable shows a toast. Other errors just hide the loading
                    // view.
                    if (throwable is ResponseThrowable) {
                        ToastUtils.showShort(throwable.message)
                    }
                }, {
                    hideLoading()
                }
            )
    }

    /**
     * Sends the sku id and the new count. onItemChildClick has already changed the local count
     * before this call, and success only rebinds the list.
     */
    private fun editShopCarNumber(id: Int, quantity: Int) {
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance.create(ApiService::class.java).editShopCarNumber(id, quantity)
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                {
                    val response = it as BaseRequestBean
                    if (checkResponseWithToast(response)) {
                        mAdapter.notifyDataSetChanged()
                    }
                },
                { throwable: Throwable? ->
                    hideLoading()
                    if (throwable is ResponseThrowable) {
                        ToastUtils.showShort(throwable.message)
                    }
                }, {
                    hideLoading()
                }
            )
    }

    /**
     * ids is the comma-joined string built by the delete button. On success the cart reloads,
     * which shows the loading view again.
     */
    private fun delete(ids: String) {
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance.create(ApiService::class.java).deleteShopCar(mapOf("ids" to ids))
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                {
                    val response = it as BaseRequestBean
                    if (checkResponseWithToast(response)) {
                        fetch()
                    }
                },
                { throwable: Throwable? ->
                    hideLoading()
                    if (throwable is ResponseThrowable) {
                        ToastUtils.showShort(throwable.message)
                    }
                }, {
                    hideLoading()
                }
            )
    }

    /**
     * Handles a line's tick, minus and plus buttons, then recomputes the totals and rebinds only
     * that row.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = mAdapter.data[position]
        pos = position

        when (view.id) {
            R.id.rad_statu -> {
                listBeans[position].selected = !item.selected
            }
            R.id.count_subtrac -> {
                // This button never takes a count below 1. At 1 the tap changes nothing, but the
                // totals still refresh.
                if (listBeans[position].quantity > 1) {
                    listBeans[position].quantity--
                    editShopCarNumber(listBeans[position].sku.id, listBeans[position].quantity)
                }
            }
            R.id.count_add -> {
                // The count stops growing at the sku's stock, with a toast at the limit, which
                // matches the clamp applied during binding.
                if (listBeans[position].quantity < listBeans[position].sku.stock) {
                    listBeans[position].quantity++
                    editShopCarNumber(listBeans[position].sku.id, listBeans[position].quantity)
                } else {
                    ToastUtils.showLong(getString(R.string.goods_max_stock))
                }
            }
        }
        imputedPrice()
        adapter.notifyItemChanged(position)
    }

    /**
     * Counts the selected lines and sums unit price times count. For example, selected lines
     * priced "12.5" × 2 and "3" × 1 give quantity 2 and price 28.0. Prices are strings parsed with
     * toFloat, so a non-numeric price throws.
     */
    private fun imputedPrice(){
        quantity=0
        price=0f
        for (i in 0 until listBeans.size) {
            if (listBeans[i].selected){
                quantity++
                price += listBeans[i].sku.price.toFloat() * listBeans[i].quantity
            }
        }
        tv_total_price.text = getString(R.string.price_float , price)
        to_buy_btn.text = getString( R.string.product_count , quantity)
    }
}
