package unnamed

import android.content.Context
import android.widget.Toast

object ToastUtil {
    /**
     * Shows a short toast; a null context or message shows nothing.
     */
    @JvmStatic
    fun showToast(context: Context?, msg: String?) {
        if (context == null || msg == null) return
        // Toast needs a thread with a Looper, which is normally the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
