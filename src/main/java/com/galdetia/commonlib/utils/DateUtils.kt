/*
 * Converts between epoch milliseconds, formatted date strings and Calendar objects, and renders
 * durations as clock-style text. Each SimpleDateFormat is built per call with the default locale
 * and time zone, and the Calendar helpers start from the current time.
 */
package com.galdetia.commonlib.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    fun getDateToString(milSecond: Long, pattern: String?): String {
        val date = Date(milSecond)
        // A null or invalid pattern makes this constructor throw rather than fall back to a
        // default format.
        val format = SimpleDateFormat(pattern)
        return format.format(date)
    }

    /**
     * 将时间格式
     */
    fun exchengeTimeFormat(str: String, formatOld: String?, forMatNew: String?): String {
        // Empty input and unparseable input both give "", so callers cannot tell the two apart.
        if (str.isEmpty()) {
            return ""
        }
        var result = ""
        val sf = SimpleDateFormat(formatOld)//输入的格式
        val sf2 = SimpleDateFormat(forMatNew)//需要的格式
        try {
            val date = sf.parse(str)
            result = sf2.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 时间字符串转long型
     */
    fun getStringToLong(dateString: String?, pattern: String?): Long {
        val formatter = SimpleDateFormat(pattern)
        var date: Date = Date()
        try {
            date = formatter.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
            // A parse failure returns 0, the epoch, instead of throwing.
            return 0
        }
        return date.time
    }
    fun formatSeconds(seconds: Long): String {
        // For example, 45 gives "00:45", 125 gives "02:05" and 3725 gives "01:02:05"; from 100
        // hours the hour field grows past two digits.
        return if (seconds <= 0) {
            "00:00"
        } else if (seconds < 60) {
            String.format(Locale.getDefault(), "00:%02d", seconds%60)
        } else if (seconds < 3600) {
            String.format(Locale.getDefault(), "%02d:%02d", seconds/60,seconds%60)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d:%02d",
                seconds/3600, seconds%3600/60, seconds%60)
        }
    }
    /**
     * 时间转化 总时长 以及当前播放时常 转化前的总毫秒数
     */
    fun timeToStr(totalSeconds: Double, millis: Long): String {
        // For example, 3,723,000 ms gives 1, 2 and 3.
        val hours = millis / (1000 * 60 * 60)
        val minutes = (millis - hours * 60 * 60 * 1000) / (60 * 1000)
        val seconds = (millis - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000

        var str = ""
        // The hour part appears only when the total length is at least an hour, so 123,000 ms
        // gives "02:03" with a 300-second total and "00:02:03" with a 4000-second total.
        if (totalSeconds >= 60 * 60) {
            str += if (hours >= 10) {
                "$hours:"
            } else {
                "0$hours:"
            }
        }
        str += if (minutes >= 10) {
            "$minutes:"
        } else {
            "0$minutes:"
        }
        str += if (seconds >= 10) {
            "$seconds:"
        } else {
            "0$seconds:"
        }
        // Each part was added with a trailing ":", and this drops the last one.
        return str.removeRange(str.length - 1, str.length)
    }

    /**
     * 时间字符串转Calender
     */
    fun getCalender(time: String, pattern: String): Calendar? {
        if (time.isEmpty() || pattern.isEmpty()) return null
        val formatter = SimpleDateFormat(pattern)
        var curDate: Date = Date()
        try {
            // On a parse failure curDate keeps the current time, so the method returns now instead
            // of null.
            curDate = formatter.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val calendar = Calendar.getInstance()
        calendar.time = curDate
        return calendar
    }

    val currentCalender: Calendar
        /**
         * Each read builds a new Calendar, so the value is the time of that access.
         */
        @JvmName("currentCalender") get() = getCurrentCalender()

    /**
     * 获取当前时间Calender
     */
    fun getCurrentCalender(): Calendar {
        return Calendar.getInstance()
    }

    /**
     * 获取当前时间后day天的Calender
     */
    fun getCalenderAddDay(day: Int): Calendar {
        val cla = Calendar.getInstance()
        // Calendar.add rolls over into later months and years, and a negative day moves back;
        // getCalenderMinusDay does the same with the sign flipped.
        cla.add(Calendar.DATE, day)
        return cla
    }

    /**
     * 获取当前时间的前day天的Calender
     */
    fun getCalenderMinusDay(day: Int): Calendar {
        val cla = Calendar.getInstance()
        cla.add(Calendar.DATE, -day)
        return cla
    }
}
