/*
 * Lists the orders of the type given by Consts.ORDER_COMMENT in a vertical RecyclerView. initView
 * first calls the base setup, then attaches a LinearLayoutManager and a new OrderAdapter to
 * recy_order and registers an item action listener on it.
 */
package com.galrolor.wanourhy.ui.order.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.config.Consts
import com.galrolor.wanourhy.entity.OrderBean

class OrderRateFragment : BaseOrderFragment() {

    private var orderList: List<OrderBean>? = null

    companion object {
        private const val TAG = "OrderRateFragment"

        @JvmStatic
        fun newInstance(index: Int): OrderRateFragment {
            val fragment = OrderRateFragment()
            val bundle = Bundle()
            bundle.putInt(TAG, index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setType(): Int {
        return Consts.ORDER_COMMENT
    }

    override fun initView() {
        super.initView()
        view!!.findViewById<RecyclerView>(R.id.recy_order).layoutManager = LinearLayoutManager(context)
        // The adapter is built after super.initView() and replaces any adapter the base may hold
        // in orderAdapter.
        orderAdapter = OrderAdapter(context!!)
        view!!.findViewById<RecyclerView>(R.id.recy_order).adapter = orderAdapter
        orderAdapter.setOnItemClickListener(object : OrderAdapter.ItemViewClickListener {
            override fun onExamActionClick(position: Int) {
                TODO("Not yet implemented")
            }
        })
    }
}
