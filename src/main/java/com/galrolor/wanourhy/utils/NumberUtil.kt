/*
 * Formats money, dates, durations, counts and relative times as display strings. Both string date
 * parsers read the text in GMT+9 and pass epoch millis to formatTimeBefore(Long). That overload
 * buckets the elapsed seconds against the current clock. Formatters are created per call, so
 * nothing is shared between calls.
 */
package com.galrolor.wanourhy.utils

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlin.text.split
import kotlin.math.roundToLong

object NumberUtil {

    /**
     * 数字 ～ 钱
     */
    fun moneyNumber(money: Int): String {
        return "$money.00"
    }

    /**
     * 封面首页时间转换
     */
    fun coverToVideoPublishTime(time: String): String {
        // Keeps the text before the first space and turns dashes into dots, so a yyyy-MM-dd
        // HH:mm:ss value becomes yyyy.MM.dd.
        return time.split(" ")[0].replace("-", ".")
    }

    /**
     * 数字缩写显示（K/M）
     */
    fun numberForShort(num: Int): String {
        // Integer division truncates: 1,999 gives 1K, and 1,000,000 matches this branch as 1000K.
        return if (0 <= num && 1_000 > num) { //0 ～ 999の場合は通常通り
            num.toString()
        } else if (1_000 <= num && 1_000_000 >= num) { //1,000 ～ 1,000,000の場合は千単位
            "${num/1000}K"
        } else { //それ以外は百万単位
            "${num/1000000}M"
        }
    }

    /**
     * ビデオ時間
     */
    fun videoTime(num: Int): String {
        // "##00" pads to at least two digits. 65,000 ms is 65 s, giving 0 h, 1 min and 5 s, so the
        // result is "01:05"; an hour or more adds the hour field.
        val decimalFormat = DecimalFormat("##00")
        val second = num / 1000
        val hour   = second / (60*60)
        val min    = (second - hour * 60 * 60) / 60
        val sec    = second - (hour * 60 * 60 + min * 60)

        return if (hour == 0) "${decimalFormat.format(min)}:${decimalFormat.format(sec)}"
        else "${decimalFormat.format(hour)}:${decimalFormat.format(min)}:${decimalFormat.format(sec)}"
    }

    /**
     * 必要な時間を表示します
     */
    fun needTime(time : Long):String{
        // Adjacent ranges share their edges, and the first matching branch wins, so exactly 60,000
        // ms gives "60秒". Anything under one second shows as "1秒".
        return if (0 <= time && 1_000 > time){
            "1秒"
        }else if (1_000 <= time && 60_000 >= time){
            "${time/1_000}秒"
        }else if (60_000 <= time && 3_600_000 >= time){
            "${time/1_000/60}分"
        }else if (3_600_000 <= time && 86_400_000 >= time){
            "${time/ 1_000/ 60/ 60}时"
        }else{
            "${time/ 1_000/ 60/ 60/ 24}天"
        }
    }

    //格式化数字
    fun shortNumber(count: Int): String {
        // Scaling by 10, rounding and dividing by 10.0 keeps one decimal: 1,250 becomes 12.5,
        // rounds to 13 and shows as "1.3k". The 999,949 bound keeps the k branch below 1000.0k,
        // since 999,949 gives "999.9k".
        return if (0 <= count && 999 >= count) { //0 ～ 999の場合は通常通り
            count.toString()
        } else if (1_000 <= count && 999949 >= count) { //1,000 ～ 999,949の場合は千単位
            "${(count * 10.0 / 1_000).roundToLong() / 10.0}k"
        } else if (999950 <= count && 999949999 >= count) { //999,950 ～ 999,949,999の場合は百万単位
            "${(count * 10.0 / 1_000_000).roundToLong() / 10.0}m"
        } else { //それ以外は十億単位
            "${(count * 10.0 / 1_000_000_000).roundToLong() / 10.0}b"
        }
    }

    //格式化信息时间（最上）
    fun formatTimeBefore(time: String): String {
        if (time.isEmpty()) return ""
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("GMT+9")
        // parse throws ParseException when the text does not match the pattern.
        val date = sdf.parse(time)
        return formatTimeBefore(date.time)
    }

    //格式化评论信息时间（展开）
    fun formatTimeBeforeComment(time: String): String {
        if (time.isEmpty()) return ""
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("GMT+9")
        val date = sdf.parse(time)
        return formatTimeBefore(date.time)
    }

    //格式化信息时间
    fun formatTimeBefore(time: Long?): String {
        val now = System.currentTimeMillis()
        // null and future times show "当前" and 0 shows nothing. Otherwise the largest unit not
        // exceeding the elapsed seconds is used, e.g. 7,200 s gives "2时前".
        return if (time == null || time > now) {
            "当前"
        } else if (time == 0L) {
            ""
        } else {
            val second = (now - time) / 1000
            val minute = 60      //分
            val hour = 60 * 60     //时
            val day = hour * 24     //天
            val week = day * 7     //周
            val month = day * 31   //月(按31天计）
            val year = day * 365   //年(按365天计）
            if (0 <= second && minute > second) {
                "刚才"
            } else if (minute <= second && hour > second) {
                "${(second / minute)}分前"
            } else if (hour <= second && day > second) {
                "${(second / hour)}时前"
            } else if (day <= second && week > second) {
                "${(second / day)}日前"
            } else if (week <= second && month > second) {
                "${(second / week)}周前"
            } else if (month <= second && year > second) {
                "${(second / month)}月前"
            } else {
                "${(second / year)}年前"
            }
        }
    }

    //格式化时间
    fun formatCutTime(time: Long): String {
        val format = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT+00:00")
        val date = format.format(time)
        // The remainder is the milliseconds, appended without padding, so 3,723,045 ms gives
        // "01:02:03.45". UTC keeps HH an elapsed-hours field, not a local clock time.
        val fuzzyTime = time - (time / 1000 * 1000)
        // 毫秒部分拼在小数点后
        return "$date.$fuzzyTime"
    }

}
