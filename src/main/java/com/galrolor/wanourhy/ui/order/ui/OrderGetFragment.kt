/*
 * Shows the orders of the type given by Consts.ORDER_GET in a vertical list and lets the user
 * confirm receipt of one. initView runs the base setup first, then attaches a LinearLayoutManager
 * and a new OrderAdapter to recy_order. Tapping an item's action opens a confirmation dialog, and
 * only the positive button passes api.receiveOrder for that item's order_sn to operation.
 */
package com.galrolor.wanourhy.ui.order.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.config.Consts
import com.galrolor.wanourhy.entity.OrderBean
import me.goldze.mvvmhabit.utils.MaterialDialogUtils

class OrderGetFragment : BaseOrderFragment() {

    private var orderList: List<OrderBean>? = null

    companion object {
        private const val TAG = "OrderGetFragment"

        @JvmStatic
        fun newInstance(index: Int ): OrderGetFragment {
            val fragment = OrderGetFragment()
            val bundle = Bundle()
            bundle.putInt(TAG, index )
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setType(): Int {
        return Consts.ORDER_GET
    }

    override fun initView() {
        super.initView()
        // view and context are forced non-null, so this throws if initView runs before the view
        // exists or after the fragment detaches.
        view!!.findViewById<RecyclerView>(R.id.recy_order).layoutManager = LinearLayoutManager(context)
        orderAdapter = OrderAdapter(context!!)
        view!!.findViewById<RecyclerView>(R.id.recy_order).adapter = orderAdapter
        orderAdapter.setOnItemClickListener(object : OrderAdapter.ItemViewClickListener {
            override fun onExamActionClick(position: Int) {
                MaterialDialogUtils.showBasicDialog(context, "是否确认收货？")
                    .onPositive { _, _ ->
                        operation(api.receiveOrder(orderAdapter.getItem(position)!!.order_sn))
                    }
                    .show()
            }
        })

    }

}
