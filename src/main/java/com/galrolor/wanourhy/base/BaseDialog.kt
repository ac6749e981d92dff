package com.galrolor.wanourhy.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import com.galrolor.wanourhy.entity.BaseRequestBean

/**
 * Dialog whose content is the layout from getContentView; subclasses set up their views in
 * initView, which runs once the view exists.
 */
abstract class BaseDialog : DialogFragment() {

    abstract fun getContentView(): Int

    open fun initView() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layouts carry their own header, so the window title is removed.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        return inflater.inflate(getContentView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // It runs after onCreateView has returned the view, so initView can look up views.
        initView()
    }

    // The loading view belongs to the host BaseActivity; other hosts show nothing.
    fun showLoading() {
        (activity as? BaseActivity)?.showLoading(LOADING_BLOCK_ALL)
    }

    fun hideLoading() {
        (activity as? BaseActivity)?.hideLoading()
    }

    /**
     * BaseActivity's rule: only code 1 passes, anything else toasts msg and returns false. Once
     * detached there is no host to toast on, and only the code is checked.
     */
    fun checkResponseWithToast(bean: BaseRequestBean): Boolean =
        (activity as? BaseActivity)?.checkResponseWithToast(bean) ?: (bean.code == 1)

    /**
     * Shows the keyboard for view, or hides it from view's window (the dialog's when view is null).
     */
    fun setSoftKeyBoard(show: Boolean, view: View?) {
        // When the fragment is detached there is no context, and the method returns without doing
        // anything.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Showing needs a target view. A show request with a null view falls through to the hide
        // branch.
        if (show && view != null) {
            view.requestFocus()
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else {
            // With neither view nor the fragment's view there is no window token, so nothing is
            // hidden.
            val token = (view ?: this.view)?.windowToken ?: return
            imm.hideSoftInputFromWindow(token, 0)
        }
    }

    /**
     * Hides the keyboard of the host activity's window.
     */
    fun setCloseSoftKeyBoard(close: Boolean) {
        // false does nothing; this method never shows the keyboard.
        if (!close) return
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // peekDecorView gives null before the window's decor exists, and then nothing is hidden.
        val token = activity?.window?.peekDecorView()?.windowToken ?: return
        imm.hideSoftInputFromWindow(token, 0)
    }
}
