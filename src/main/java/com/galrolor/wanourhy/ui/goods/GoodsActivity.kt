/*
 * Shows a two-column grid of commodities loaded from one of two endpoints, chosen by the
 * "goods_type" intent extra. initView sets the title, shows a blocking loader, starts the request
 * and builds the adapter over goodsList. When the response arrives, initData refills that same
 * list and notifies the adapter. The loader is hidden on completion or on error, and tapping an
 * item opens DetailsActivity with that item's id.
 */
package com.galrolor.wanourhy.ui.goods

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.CommodityEntity
import com.galrolor.wanourhy.ui.DetailsActivity
import com.galrolor.wanourhy.utils.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_goods.*

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

class GoodsActivity : BaseActivity()
{
    /**
     * The adapter is built over this list object, so initData refills it in place instead of
     * assigning a new list.
     */
    var goodsList = ArrayList<CommodityEntity.DataBean>()
    lateinit var adapter : BaseQuickAdapter<CommodityEntity.DataBean,BaseViewHolder>

    override fun getContentView(): Int
    {
        return R.layout.activity_goods
    }

    override fun initView()
    {
        // A missing extra throws here. Only the exact value "qiangGou" selects qiangGou(); any
        // other value falls through to miaoSha().
        val goodsType = intent.getStringExtra("goods_type")!!
        if (goodsType == "qiangGou")
        {
            initTitleBar("优品抢购")
            showLoading(LOADING_BLOCK_ALL)
            qiangGou()
        } else
        {
            initTitleBar("限时秒杀")
            showLoading(LOADING_BLOCK_ALL)
            miaoSha()
        }

        adapter = object : BaseQuickAdapter<CommodityEntity.DataBean,BaseViewHolder>(R.layout.item_goods,goodsList){
            override fun convert(helper: BaseViewHolder, item: CommodityEntity.DataBean)
            {
                // Only the first image of each item is shown as its thumbnail; an item without images loads nothing.
                Glide.with(baseContext).load(item.image.getOrNull(0)).into(helper.itemView.findViewById<ImageView>(R.id.img_goods))
                helper.itemView.findViewById<TextView>(R.id.tv_title).text=item.title
                helper.itemView.findViewById<TextView>(R.id.tv_price).text=item.price

                // The listener is set again on every bind, so a recycled row opens the id of the
                // item it currently shows.
                helper.itemView.setOnClickListener{
                    DetailsActivity().open(this@GoodsActivity, item.id)
                }
            }

        }

        // Items appear two per row; initData replaces this with a linear layout when the result is
        // empty.
        recycler.layoutManager = GridLayoutManager(baseContext,2)
        recycler.adapter = adapter

    }

    private fun qiangGou()
    {
        RetrofitClient.instance
            .create(ApiService::class.java)
            .getQiangGou()
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                Consumer { result ->
                    val commodityEntity = result as CommodityEntity
                    initData(commodityEntity)
                },
                Consumer { t ->
                    hideLoading()
                    // Only ResponseThrowable errors produce a toast; other failures just hide the
                    // loader.
                    if (t is ResponseThrowable)
                    {   ToastUtils.showShort(t.message)
                    }

                },
                Action {
                    // An Rx stream ends with either completion or an error, never both, so both
                    // handlers hide the loader.
                    hideLoading()
                })
    }

    /**
     * Replaces the list contents with the response data. For example, 6 old items and a response
     * of 4 leave exactly 4.
     */
    private fun initData(commodityEntity: CommodityEntity)
    {
        goodsList.clear()
        goodsList.addAll(commodityEntity.data)
        // With no items, the empty view is shown in a single-column list rather than the
        // two-column grid.
        if (goodsList.isEmpty()){
            recycler.layoutManager = LinearLayoutManager(baseContext)
            adapter.setEmptyView(layoutInflater.inflate(R.layout.empty_view,null))
        }
        // Needed because the list was changed directly; without it the recycler keeps showing
        // stale rows.
        adapter.notifyDataSetChanged()
    }

    private fun miaoSha()
    {
        RetrofitClient.instance
            .create(ApiService::class.java)
            .getMiaosha()
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                Consumer {
                    val commodityEntity = it as CommodityEntity
                    initData(commodityEntity)
                },
                Consumer {
                    hideLoading()
                    if (it is ResponseThrowable)
                    {
                        ToastUtils.showShort(it.message)
                    }
                },
                Action {
                    hideLoading()
                })
    }

    private fun initTitleBar(barText:String)
    {
        // Only the left button reacts, and it closes the screen; every other title-bar action is
        // ignored.
        titlebar.setListener { view, action, url ->
            when (action)
            {
                CommonTitleBar.ACTION_LEFT_BUTTON ->finish()
                else ->{
                }
            }
        }
        titlebar.centerTextView.text = barText

    }

}
