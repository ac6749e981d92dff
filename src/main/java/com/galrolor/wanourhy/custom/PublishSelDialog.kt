/*
 * Shows a sheet pinned to the bottom of the screen that offers an image or a video choice, and
 * passes the pick to a callback given to openDialog as the IMAGE or VIDEO string. initView wires
 * the three text views to onClick, which closes the dialog before it forwards the choice, and
 * onStart stretches the window to full width along the bottom edge.
 */
package com.galrolor.wanourhy.custom

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.AppApplication
import com.galrolor.wanourhy.base.BaseDialog

import kotlinx.android.synthetic.main.dialog_publish_sel_layout.view.*

class PublishSelDialog : BaseDialog, View.OnClickListener {

    // Only the one-argument constructor sets this; a dialog the system recreates with the
    // no-argument constructor has none, and a pick just closes it.
    private var listener: ((String) -> Unit)? = null

    companion object {
        const val TYPE = "type"
        const val IMAGE = "image"
        const val VIDEO = "video"
        /**
         * The dialog is given an empty Bundle as arguments, and is shown under the fragment tag
         * "SpecificationView".
         */
        fun openDialog(
            fragmentManager: FragmentManager,
            listen: (String) -> Unit,
        ) {
            val dialog = PublishSelDialog(listen)
            dialog.arguments = Bundle()
            dialog.show(fragmentManager, "SpecificationView")
        }
    }

    constructor()

    constructor(listener: (String) -> Unit) {
        this.listener = listener

    }

    override fun onClick(v: View?) {
        // Dismissal is requested first for every click, so each of the three views closes the
        // dialog, and the listener is called after that request.
        dismiss()
        when (v) {
            // Branches match the clicked view by identity against the inflated layout's views;
            // view!! assumes the fragment view still exists.
            view!!.tv_pic -> listener?.invoke(IMAGE)

            view!!.tv_video -> listener?.invoke(VIDEO)

            view!!.tv_cancel -> dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window
        window!!.setGravity(Gravity.BOTTOM) //显示在底部
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.windowAnimations = R.style.BottomDialogAnimation // 添加动画
        // With BOTTOM gravity, a y offset of 0 keeps the window flush against the bottom edge.
        params.y = 0
        window.attributes = params
    }

    override fun getContentView() = R.layout.dialog_publish_sel_layout
    override fun initView() {
        super.initView()
        view!!.tv_pic.setOnClickListener(this)
        view!!.tv_video.setOnClickListener(this)
        view!!.tv_cancel.setOnClickListener(this)
        // Only when isAdmin equals 1 is tv_limit_time hidden; any other value leaves its
        // visibility as the layout defines it.
        if (AppApplication.instance.isAdmin == 1){
            view!!.tv_limit_time.visibility = View.GONE
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        setSoftKeyBoard(false, null)
        setCloseSoftKeyBoard(true)
        super.onDismiss(dialog)
    }
}
