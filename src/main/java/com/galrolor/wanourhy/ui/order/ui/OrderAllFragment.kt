/*
 * Shows orders in every state and turns taps on a row's action button into order operations.
 * setType returns ORDER_ALL. initView creates a fresh OrderAdapter and sets the action listener.
 * Because the new adapter's list is empty at that point, no holder exists yet to miss the
 * listener. The listener reads the tapped order's state_tip and hands the matching api call to
 * operation. WAIT_COMMENT, and any state that matches no constant, does nothing.
 */
package com.galrolor.wanourhy.ui.order.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.config.Consts
import me.goldze.mvvmhabit.utils.MaterialDialogUtils

class OrderAllFragment :
  BaseOrderFragment() {
  override fun setType(): Int {
    // ORDER_ALL selects all orders, whatever their state.
    return Consts.ORDER_ALL
  }

  override fun initView() {
    super.initView()
    requireView().findViewById<RecyclerView>(R.id.recy_order).layoutManager = LinearLayoutManager(context!!)
    orderAdapter=OrderAdapter(context!!)
    requireView().findViewById<RecyclerView>(R.id.recy_order).adapter = orderAdapter
    orderAdapter.setOnItemClickListener(object : OrderAdapter.ItemViewClickListener {
      override fun onExamActionClick(position: Int) {
        // The order is looked up again by position inside each branch, not held from the tap.
        when (orderAdapter.getItem(position)!!.state_tip) {
          OrderAdapter.WAIT_SHIPMENTS,OrderAdapter.WAIT_RECEIVING ->{
            // This is the only branch that asks first, and receiveOrder runs only on the positive
            // button.
            MaterialDialogUtils.showBasicDialog(context, "是否确认收货？")
              .onPositive { _: MaterialDialog, _: DialogAction ->
                operation(api.receiveOrder(orderAdapter.getItem(position)!!.order_sn))
              }
              .show()
          }
          OrderAdapter.WAIT_PAY -> {
            operation(api.cancelOrder(orderAdapter.getItem(position)!!.order_sn))
          }
          OrderAdapter.CANCELED -> {
            operation(api.delOrder(orderAdapter.getItem(position)!!.order_sn))
          }

        }
      }
    })
  }

  companion object {
    @JvmStatic
    fun newInstance(index: Int): OrderAllFragment {
      // Stores index in the arguments under the TAG key.
      return OrderAllFragment().apply {
        arguments = Bundle().apply {

          putInt(TAG, index)
        }
      }
    }

    private const val TAG = "OrderAllFragment1"
  }
}
