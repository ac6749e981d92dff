/*
 * Feeds a RecyclerView grid of image tiles built from a mixed list of picked LocalMedia items and
 * server paths, optionally followed by one add tile at the end. Position alone decides the tile
 * type. Binding loads each image with Glide and wires the delete, item-click and add callbacks. A
 * delete edits the list in place, then tells the remove listener and RecyclerView. Callers fill
 * the list through setList or addList.
 */
package com.galrolor.wanourhy.ui.comment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.entity.LocalMedia
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.utils.RetrofitClient

/**
 * isDel is nullable with a default of false but is unwrapped with !! at construction, so passing
 * null explicitly throws.
 */
class GridUrlImageAdapter(context: Context, private val isAdd: Boolean, isDel: Boolean? =  false, private var mOnAddPicClickListener: OnAddPicClickListener?) :
    RecyclerView.Adapter<GridUrlImageAdapter.ViewHolder>() {
    private val isDel: Boolean = isDel!!
    /**
     * Holds LocalMedia for local picks and any other object for server paths, whose string form is
     * appended to RetrofitClient.ip when loaded.
     */
    private var list: ArrayList<Any> = ArrayList()
    private var mItemDeleteListener: OnItemRemoveListener? = null
    private var mInflater: LayoutInflater
    var options: RequestOptions
    override fun getItemCount(): Int {
        // With isAdd the extra slot at index list.size is the add tile; for example three images
        // give four items, positions 0 to 2 images and 3 the tile.
        return if (isAdd) {
            list.size + 1
        } else {
            list.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowAddItem(position)) {
            TYPE_CAMERA
        } else {
            TYPE_PICTURE
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View =
            mInflater.inflate(R.layout.gv_filter_image, viewGroup, false)
        return ViewHolder(view)
    }

    private fun isShowAddItem(position: Int): Boolean {
        // The add tile is always the position just past the data.
        return position == list.size
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        position: Int
    ) {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_CAMERA) {
            viewHolder.mImg.setImageResource(R.drawable.icon77)
            viewHolder.mImg.setOnClickListener(View.OnClickListener {
                if (mOnAddPicClickListener != null) {
                    mOnAddPicClickListener!!.onAddPicClick()
                }
            })
            viewHolder.ll_del.visibility = View.GONE
        } else {
            viewHolder.ll_del.setOnClickListener {
                // The holder's current position is read at click time instead of the bound one,
                // since earlier deletions shift items; NO_POSITION means the holder is leaving the
                // list, so the click is dropped.
                val index = viewHolder.adapterPosition
                if (index == RecyclerView.NO_POSITION) return@setOnClickListener
                list.removeAt(index)
                if (mItemDeleteListener != null){
                    mItemDeleteListener!!.onItemRemove(index)
                }
                notifyItemRemoved(index)
                // Rebinding from index onward refreshes later holders; deleting index 1 of three
                // leaves two items and rebinds positions 1 and 2, the second being the add tile
                // when isAdd is set.
                notifyItemRangeChanged(index, list.size)
            }
            val item = list[position]
            // Local picks show their compressed copy.
            val path = if (item is LocalMedia) item.compressPath else RetrofitClient.ip + item
            if(isDel){
                viewHolder.ll_del.visibility = View.VISIBLE
            }else{
                viewHolder.ll_del.visibility = View.GONE
            }
            Glide.with(viewHolder.itemView.context)
                .load(path)
                .apply(options)
                .into(viewHolder.mImg)

            //itemView 的点击事件
            if (mItemClickListener != null) {
                // Attached only if a listener was set before this bind, so one set later takes
                // effect on the next rebind.
                viewHolder.itemView.setOnClickListener { v ->
                    val adapterPosition = viewHolder.adapterPosition
                    mItemClickListener!!.onItemClick(adapterPosition, v)
                }
            }
        }
    }

    fun setList(list: List<Any>) {
        // Keeps the caller's list object rather than a copy, so later changes by either side are
        // shared; a List that is not an ArrayList throws on the cast, and no notify is sent here.
        this.list = list as ArrayList<Any>
    }

    fun addList(list:ArrayList<LocalMedia>){
        this.list.addAll(list)
        // Appends and redraws the whole grid, add tile included.
        notifyDataSetChanged()
    }

    fun setOnItemRemoveListener(listener:OnItemRemoveListener){
        this.mItemDeleteListener = listener
    }

    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var mImg: ImageView
        var ll_del: LinearLayout
        var tv_duration: TextView

        init {
            mImg = view.findViewById(R.id.fiv)
            ll_del = view.findViewById(R.id.ll_del)
            tv_duration = view.findViewById(R.id.tv_duration)
        }
    }

    interface OnAddPicClickListener {
        fun onAddPicClick()
    }

    private var mItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, v: View?)
    }

    companion object {
        const val TYPE_CAMERA = 1
        const val TYPE_PICTURE = 2
    }

    interface OnItemRemoveListener{
        fun onItemRemove(position:Int)
    }

    init {
        // Shared by every bind: crop to fill the tile, show the color placeholder while loading,
        // and cache both the source and the transformed image on disk.
        options =
            RequestOptions().centerCrop().placeholder(R.color.color_f6)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        mInflater = LayoutInflater.from(context)

    }
}
