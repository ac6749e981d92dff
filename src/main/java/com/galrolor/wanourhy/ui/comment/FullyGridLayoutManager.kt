package com.galrolor.wanourhy.ui.comment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Grid for image rows inside other lists; GridLayoutManager already measures all rows when the
 * RecyclerView wraps its content.
 */
class FullyGridLayoutManager(
    context: Context,
    spanCount: Int,
    orientation: Int,
    reverseLayout: Boolean
) : GridLayoutManager(context, spanCount, orientation, reverseLayout)
