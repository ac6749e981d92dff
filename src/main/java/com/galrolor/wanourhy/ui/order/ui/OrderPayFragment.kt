/*
 * Lists the orders of the type given by Consts.ORDER_PAY and lets the user cancel one. After the
 * base initView, a LinearLayoutManager and a new OrderAdapter are attached to recy_order. An
 * item's action click passes api.cancelOrder for that order's order_sn to operation.
 */
package com.galrolor.wanourhy.ui.order.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.config.Consts

class OrderPayFragment : BaseOrderFragment() {

    companion object {
        private const val TAG = "OrderPayFragment"

        @JvmStatic
        fun newInstance(index: Int): OrderPayFragment {
            val fragment = OrderPayFragment()
            val bundle = Bundle()
            bundle.putInt(TAG, index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setType(): Int {
        return Consts.ORDER_PAY
    }

    override fun initView() {
        super.initView()
        view!!.findViewById<RecyclerView>(R.id.recy_order).layoutManager = LinearLayoutManager(context)
        orderAdapter = OrderAdapter(context!!)
        view!!.findViewById<RecyclerView>(R.id.recy_order).adapter = orderAdapter
        orderAdapter.setOnItemClickListener(object : OrderAdapter.ItemViewClickListener{
            override fun onExamActionClick(position: Int) {
                // No confirmation step here, unlike the receipt action in the get and send tabs;
                // the order is read from the adapter by its position at tap time.
                operation(api.cancelOrder(orderAdapter.getItem(position)!!.order_sn))
            }

        })

    }

}
