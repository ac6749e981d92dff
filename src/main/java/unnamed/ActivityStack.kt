package unnamed

import android.app.Activity
import com.galrolor.wanourhy.base.BaseActivity

/**
 * Activities pushed in BaseActivity.onCreate and popped in onDestroy, oldest first.
 */
object ActivityStack {
    /**
     * Holds strong references to each activity until popActivity removes it.
     */
    private val activities = mutableListOf<Activity>()

    @JvmStatic
    fun getScreenManager(): ActivityStack = this

    fun pushActivity(activity: Activity) {
        activities.add(activity)
    }

    fun popActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every stacked activity whose class is in acts and returns how many it finished.
     * They leave the stack when their onDestroy pops them.
     */
    fun finishActivity(acts: List<Class<out BaseActivity>>): Int {
        var count = 0
        // Iterates over a copy, so a pop during finish() cannot change the list being walked.
        for (activity in activities.toList()) {
            // Exact class match, so subclasses of a listed class stay; activities already
            // finishing are neither finished again nor counted.
            if (acts.any { it == activity.javaClass } && !activity.isFinishing) {
                activity.finish()
                count++
            }
        }
        return count
    }
}
