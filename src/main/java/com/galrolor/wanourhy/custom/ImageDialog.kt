/*
 * Shows one image in a dialog, decoding it from a Base64 string or loading it from a URL.
 * openDialog stores the image and its kind in the fragment arguments. onStart sizes the window by
 * kind, and initView reveals the matching container and loads the image with Glide. When the kind
 * matches neither constant, no container is made visible and the height stays unchanged.
 */
package com.galrolor.wanourhy.custom

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseDialog
import com.galrolor.wanourhy.utils.ImageBase64Utils
import com.galrolor.wanourhy.widgets.PinchImageView

class ImageDialog : BaseDialog() {

    // Read from the arguments, so a dialog that the system recreates shows the same image.
    val img: String get() = arguments!!.getString(IMAGE)!!
    /**
     * Must be IMAGE_BASE64 or IMAGE_URL for anything to show; both getters throw if the arguments
     * or their values are missing.
     */
    val type: String get() = arguments!!.getString(IMAGE_TYPE)!!


    /**
     * IMAGE and IMAGE_TYPE are the argument keys, and IMAGE_BASE64 and IMAGE_URL are the two
     * values accepted for the type.
     */
    companion object {
        const val IMAGE = "image"
        const val IMAGE_TYPE = "image_type"
        const val IMAGE_BASE64 = "image_base64"
        const val IMAGE_URL = "image_url"

        fun openDialog(
            fragmentManager: FragmentManager,
            img: String,
            type: String
        ) {
            val dialog = ImageDialog()
            dialog.arguments = Bundle().apply {
                putString(IMAGE, img)
                putString(IMAGE_TYPE, type)
            }
            dialog.show(fragmentManager, "ImageView")
        }
    }

    override fun onStart() {
        super.onStart()

        val window = dialog!!.window
        window!!.setGravity(Gravity.CENTER)
        val attributes = window.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        // A Base64 image wraps its height and slides in like a bottom sheet; a URL image takes the
        // full screen height.
        if (type==IMAGE_BASE64){
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.windowAnimations = R.style.BottomDialogAnimation
        } else if(type==IMAGE_URL) {
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // A zero y offset keeps the window exactly at the centre gravity.
        attributes.y = 0
        window.attributes = attributes
    }



    override fun initView() {
        super.initView()
        if (type==IMAGE_BASE64){
            view!!.findViewById<RelativeLayout>(R.id.rl_img_base64).visibility = View.VISIBLE
            // Decodes the string to a Bitmap first, and Glide then only displays it.
            val bitmap = ImageBase64Utils.base64ToBitmap(img)
            Glide.with(context!!).asBitmap().load(bitmap).into(view!!.findViewById<ImageView>(R.id.image_base64))
        }else if (type==IMAGE_URL){
            view!!.findViewById<RelativeLayout>(R.id.rl_img_url).visibility = View.VISIBLE
            // Loads the URL into a PinchImageView and shows def_photo if the load fails.
            Glide.with(context!!).asBitmap()
                .apply(RequestOptions().error(context!!.getDrawable(R.drawable.def_photo)))
                .load(img)
                .into(view!!.findViewById<PinchImageView>(R.id.image_url))
        }


    }

    override fun getContentView(): Int {
        return R.layout.dialog_image
    }
}
