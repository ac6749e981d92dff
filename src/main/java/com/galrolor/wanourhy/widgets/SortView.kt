package com.galrolor.wanourhy.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Sort bar of the product list: 默认, 销量 and 价格 report sort types 0, 1 and 2. The tapped one
 * is highlighted and its type goes to the callback, also when it is tapped again.
 */
class SortView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface Callback {
        fun onClick(sortType: Int)
    }

    private var callback: Callback? = null
    /**
     * The list index is the sort type, so the order of the labels fixes 0, 1 and 2.
     */
    private val items = listOf("默认", "销量", "价格").mapIndexed { sortType, label ->
        TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            // Padding is in pixels, not dp.
            setPadding(0, PADDING, 0, PADDING)
            setOnClickListener {
                select(sortType)
                // The highlight changes before the callback runs.
                callback?.onClick(sortType)
            }
        }
    }

    init {
        orientation = HORIZONTAL
        items.forEach { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
        // Type 0 starts highlighted, but no callback is made for it.
        select(0)
    }

    /**
     * Holds one callback; a later call replaces the earlier one.
     */
    fun onSort(cb: Callback) {
        callback = cb
    }

    private fun select(sortType: Int) {
        items.forEachIndexed { i, item -> item.setTextColor(if (i == sortType) COLOR_SELECTED else COLOR_NORMAL) }
    }

    companion object {
        private const val PADDING = 24
        private const val COLOR_SELECTED = 0xFFFF5722.toInt()
        private const val COLOR_NORMAL = 0xFF333333.toInt()
    }
}
