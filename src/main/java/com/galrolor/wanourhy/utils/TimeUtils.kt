/*
 * Date helpers: one counts whole days until a "yyyy-MM-dd HH:mm" time, and two format epoch
 * seconds as "yyyy-MM-dd" in the device's default time zone.
 */
package com.galrolor.wanourhy.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object TimeUtils {
    /**
     * 传入时间判断,距离今天还有多长时间,返回天数
     *
     * @param startTime
     * @return
     */
    fun countDay(startTime: String): Long {
        // 自定义格式化模版
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")

        var date: Date? = null
        try {
            // Parsing uses the default time zone, and a string that does not parse leaves date
            // null, which returns 0 below.
            date = sdf.parse(startTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val calendar = GregorianCalendar()
        calendar.time = date ?: return 0

        // Integer division drops partial days, e.g. 2.5 days ahead gives 2, and any past time is
        // clamped to 0.
        val days = (calendar.timeInMillis - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)

        return if (days < 0) 0 else days
    }

    fun getDateToString(time: Int): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // Multiplying by the Long 1000L widens before the multiply, so seconds above about 2.1
        // million do not overflow Int.
        val d = time * 1000L//单位秒
        return sdf.format(d)
    }

    fun ms2Date(ms: Int): String {
        val date = Date(ms * 1000L)//单位秒
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(date)
    }
}
