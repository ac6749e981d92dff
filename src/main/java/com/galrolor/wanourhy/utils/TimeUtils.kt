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
     * @param starTime
     * @return
     */
    fun countDay(starTime: String): Long {
        // 自定义格式化模版
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")

        var date: Date? = null
        try {
            date = sdf.parse(starTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val s = GregorianCalendar()
        s.time = date ?: return 0

        val l = (s.timeInMillis - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)

        return if (l < 0) 0 else l
    }

    fun getDateToString(time: Int): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val d = time * 1000L//单位秒
        return sdf.format(d)
    }

    fun ms2Date(ms: Int): String {
        val date = Date(ms * 1000L)//单位秒
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(date)
    }
}
