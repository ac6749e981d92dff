package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.entity.BaseRequestBean

abstract class BaseFragment : Fragment() {

    abstract fun getContentView(): Int

    /**
     * Runs once the view exists, so subclasses can use requireView().
     */
    open fun initView() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(getContentView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so the view is already set when initView uses requireView().
        initView()
    }

    // The loading view belongs to the host BaseActivity; other hosts show nothing.
    fun showFragmentLoading() {
        (activity as? BaseActivity)?.showLoading(LOADING_BLOCK_ALL)
    }

    /**
     * Same host rule as showFragmentLoading: it does nothing outside a BaseActivity.
     */
    fun hideFragmentLoading() {
        (activity as? BaseActivity)?.hideLoading()
    }

    /**
     * BaseActivity's rule: only code 1 passes, anything else toasts msg and returns false. Once
     * detached there is no host to toast on, and only the code is checked.
     */
    fun checkResponseWithToast(bean: BaseRequestBean): Boolean =
        (activity as? BaseActivity)?.checkResponseWithToast(bean) ?: (bean.code == 1)

    /**
     * Hides the loading view and toasts the error's message; for a ResponseThrowable that is the
     * text the Rx error transformer gave it.
     */
    open fun handleError(error: Throwable) {
        // Hidden first, so a failed request never leaves the loading view up.
        hideFragmentLoading()
        // After detaching, context is null; a null context or message shows no toast.
        ToastUtil.showToast(context, error.message)
    }
}
