/*
 * Shows a list of orders, one row per order, each with its amount, product count, order number,
 * state label, one action button and a nested list of the order's products. setData replaces the
 * whole list. getItem is how the row holders and the hosting fragment find the order behind a
 * position. Tapping a row, or lifting a finger on its product list, opens order detail for that
 * order's order_sn. Tapping the action button passes the position to the ItemViewClickListener,
 * and the host decides what to do from state_tip. Set the listener before any holder is created,
 * because each holder keeps the listener it was given when created.
 */
package com.galrolor.wanourhy.ui.order.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.entity.OrderBean
import com.galrolor.wanourhy.entity.OrderProduct
import android.widget.ImageView

class OrderAdapter(private val mContext: Context) : RecyclerView.Adapter<OrderAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until setData is called.
     */
    private var orderList: List<OrderBean> = ArrayList()
    private var itemViewClickListener: ItemViewClickListener? = null

    /**
     * Keeps a reference to the caller's list and redraws every row with no per-item diff.
     */
    fun setData(dataList: List<OrderBean>) {
        this.orderList = dataList
        notifyDataSetChanged()
    }

    /**
     * Returns null for positions at or past the end; a negative position still throws from the
     * list lookup.
     */
    fun getItem(position: Int): OrderBean? {
        return if (position < orderList.size) orderList[position] else null
    }

    fun setOnItemClickListener(listener: ItemViewClickListener?) {
        this.itemViewClickListener = listener
    }

    override fun getItemCount(): Int {
        return orderList.size
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_main_order, viewGroup, false)
        // The holder keeps the listener set at this moment, so a later setOnItemClickListener does
        // not reach holders that already exist.
        return ViewHolder(v, this.itemViewClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val order = orderList[position]
        // 获取第i项的订单数据

        holder.itemView.findViewById<TextView>(R.id.exam_action4).text = (holder.itemView.context.getString(R.string.amount_price,order.order_price))
        holder.itemView.findViewById<TextView>(R.id.exam_action2).text = (holder.itemView.context.getString(R.string.product_number,order.products.size))
        holder.itemView.findViewById<TextView>(R.id.tv_order_number).text = (holder.itemView.context.getString(R.string.order_number,order.order_sn))
        // The label and the exam_action1 button are both driven by state_tip.
        holder.itemView.findViewById<TextView>(R.id.tv_state).setState(order.state_tip,holder.itemView.findViewById(R.id.exam_action1 ))
        // Builds a new product adapter on every bind, backed directly by this order's products
        // list.
        val recyclerAdapter = object : BaseQuickAdapter<OrderProduct, BaseViewHolder>(R.layout.custom_order_info, order.products) {
            override fun convert(helper: BaseViewHolder, item: OrderProduct) {
                // Loads only the first image; an empty images list loads the error image.
                Glide.with(helper.itemView.context)
                  .asDrawable()
                  .load(item.images.getOrNull(0))
                  .apply(
                    RequestOptions()
                      .error(
                            helper.itemView.context.resources.getDrawable(
                        R.drawable.icon30,
                        null
                    )
                      )
                  )
                  .into(helper.itemView.findViewById<ImageView>(R.id.image))
                helper.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
                helper.itemView.findViewById<TextView>(R.id.tv_capacity).text = helper.itemView.context.getString(R.string.specification, item.attributes)
                helper.itemView.findViewById<TextView>(R.id.tv_price).text = helper.itemView.context.getString(R.string.price, item.price)
                helper.itemView.findViewById<TextView>(R.id.tv_capacity_number).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tv_capacity_number).text =
                    helper.itemView.context.getString(R.string.sku_count,item.quantity)
            }
        }

        holder.itemView.findViewById<RecyclerView>(R.id.recycler).adapter = recyclerAdapter
        // The layout manager is also replaced on every bind.
        holder.itemView.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(holder.itemView.context)

        // Taps on the nested product list open the order like taps on the row itself
        holder.itemView.findViewById<RecyclerView>(R.id.recycler).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                holder.itemView.performClick()
            }
            // Returning false leaves the event unconsumed, so the nested list still scrolls by
            // itself.
            false
        }

    }
    /**
     * Sets the label to the raw state and makes it red, then picks the button text by state. For
     * WAIT_COMMENT, the label is replaced, its colour is changed and the button is hidden. A state
     * that matches no constant keeps the visible button with whatever text it already had.
     */
    private fun TextView.setState(state: String,examAction1: Button) {
        this.text = state
        this.setTextColor(this.context.getColor(R.color.red))
        // Reset on every call, because WAIT_COMMENT hides the button and a reused holder would
        // otherwise stay hidden.
        examAction1.visibility = View.VISIBLE
        when (state) {
            WAIT_SHIPMENTS ->{
                examAction1.text = "确认收货"
            }
            WAIT_RECEIVING -> {
                examAction1.text = "确认收货"
            }
            WAIT_PAY -> {
                examAction1.text = "取消订单"
            }
            WAIT_COMMENT -> {
                this.setTextColor(this.context.getColor(R.color.black_sort))
                this.text="已完成"
                examAction1.visibility = View.INVISIBLE
            }
            CANCELED ->{
                examAction1.text = "删除订单"
            }
        }

    }
    /**
     * There are two click paths: the row itself opens order detail, and the action button goes to
     * clickListener.
     */
    inner class ViewHolder(itemView: View, private val clickListener: ItemViewClickListener?) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener {
                // The NO_POSITION check skips taps on a holder that is no longer bound to an item.
                if (layoutPosition != RecyclerView.NO_POSITION) OrderDetailActivity()
                  .open(itemView.context,getItem(layoutPosition)!!.order_sn )
            }
            itemView.findViewById<Button>(R.id.exam_action1).setOnClickListener(this)

            ButterKnife.bind(this, itemView)
        }

        override fun onClick(v: View) {
            // Sends layoutPosition, which the listener turns back into an order with getItem.
            if (layoutPosition != RecyclerView.NO_POSITION) clickListener?.onExamActionClick(layoutPosition)
        }
    }
    interface ItemViewClickListener {
        fun onExamActionClick(position: Int)
    }
    /**
     * States are compared to state_tip by exact string equality, and OrderAllFragment matches on
     * the same constants.
     */
    companion object {
        const val WAIT_PAY = "待付款"
        const val WAIT_SHIPMENTS = "待发货"
        const val WAIT_RECEIVING = "待收货"
        const val WAIT_COMMENT = "待评价"
        const val CANCELED = "已取消"

    }

}
