/*
 * Converts between calendar dates, second-based Unix timestamps and display strings, using the
 * device's default time zone through Calendar. Most methods build a Calendar for now, or for a
 * parsed "yyyy-MM-dd" or "yyyy-MM" string. They set its time fields to a boundary such as midnight
 * or 23:59:59 and return timeInMillis divided by 1000. The string-parsing methods catch every
 * exception and return 0 instead. Week boundaries come from getMondayPlus, which treats Monday as
 * the first day of the week, and parseTimeInMillisToString supplies the formatted fallback for
 * getWeekData.
 */
package com.melretra.ccd.tools

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * 日期时间工具类
 */
object DateUtils {

    /**
     * Returns Calendar.AM_PM for the current moment: 0 before noon, 1 from noon on.
     */
    fun GregorianTest (): Int {
        val date = GregorianCalendar()
        return date.get(Calendar.AM_PM)
    }

    /**
     * Divides a duration in seconds by 86400 with integer truncation, so 90000 gives 1 and any
     * value under 86400 gives 0.
     */
    fun getDayCounts (time: Long): Int {
        return (time/60/60/24).toInt()
    }

    /**
     * Turns a possibly fractional day count given as text into seconds, with an empty string
     * counted as "0"; e.g. "1.5" gives 1.5 × 86400 = 129600, while text that is not a number makes
     * toFloat throw.
     */
    fun getDaysToSec (days: String): Long {
        var day = days
        if (TextUtils.isEmpty(days)) {
            day = "0"
        }
        return (day.toFloat() * 24 * 60 * 60).toLong()
    }

    /**
     * 获取当前天的开始时间
     */
    fun getTodayStartTime(): Long {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.MILLISECOND] = 0
        // Dividing by 1000 turns milliseconds into whole seconds, the unit every timestamp method
        // here returns.
        return calendar.timeInMillis/1000
    }

    /**
     * 获取当前天的结束时间
     */
    fun getTodayEndTime(): Long {
        val calendar = Calendar.getInstance()
        // Hour 24 is accepted by the default lenient Calendar and rolls over to 00:00 of the next
        // day, so the result equals tomorrow's start rather than 23:59:59 today.
        calendar[Calendar.HOUR_OF_DAY] = 24
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.MILLISECOND] = 0

        return calendar.timeInMillis/1000
    }

    /**
     * 获取当前周的开始时间
     */
    fun getCurrentWeekStartTime(): Long {
        // Offset in days from today back to this week's Monday, from 0 down to -6.
        val mondayPlus = getMondayPlus()
        val currentDate = GregorianCalendar()
        // The five-index set maps to set(year, month, date, hourOfDay, minute, second), keeping
        // today's date and zeroing hour, minute and second.
        currentDate[currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(
            Calendar.DATE), 0, 0] = 0
        // add rolls across month and year boundaries, so a Wednesday falling on the 1st (offset
        // -2) lands on a Monday in the previous month.
        currentDate.add(GregorianCalendar.DATE, mondayPlus)
        return currentDate.time.time/1000
    }

    /**
     * 获取今天距本周一相差的天数
     */
    private fun getMondayPlus(): Int {
        val cd = Calendar.getInstance()
        // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
        val dayOfWeek = cd[Calendar.DAY_OF_WEEK];// 获得今天是一周的第几天
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); Sunday is treated as the last day of
        // the week and goes back 6 days, while other days give 2 - dayOfWeek, e.g. Monday 2 → 0,
        // Thursday 5 → -3.
        if (dayOfWeek == 1) {
            return -6
        } else {
            return 2 - dayOfWeek
        }
    }

    /**
     * 根据日期获取所在周的开始时间
     */
    fun getWeekStartTime(dateTime: String): Long {
        // Parses a "yyyy-MM-dd" date and returns 00:00:00 of the Monday of its week; a parse
        // exception, or a null parse result that fails the cast, is caught and 0 is returned.
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd",Locale.CHINA)
            val date = sdf.parse(dateTime) as Date
            val calendar = Calendar.getInstance()
            calendar.time = date
            // The Calendar overload takes the weekday from the parsed date rather than from today.
            val mondayPlus = getMondayPlus(calendar)
            val currentDate = GregorianCalendar()
            currentDate.time = date
            currentDate[currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(
                Calendar.DATE), 0, 0] = 0
            currentDate.add(GregorianCalendar.DATE, mondayPlus)
            return currentDate.time.time/1000
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 根据日期获取所在周周一的结束时间
     */
    fun getWeekEndTime(dateTime: String): Long {
        // Follows the same steps as getWeekStartTime but fixes the time at 23:59:59 before
        // shifting, so any date in a week yields 23:59:59 on that week's Monday.
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd",Locale.CHINA)
            val date = sdf.parse(dateTime) as Date
            val calendar = Calendar.getInstance()
            calendar.time = date
            val mondayPlus = getMondayPlus(calendar)
            val currentDate = GregorianCalendar()
            currentDate.time = date
            currentDate[currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(
                Calendar.DATE), 23, 59] = 59
            currentDate.add(GregorianCalendar.DATE, mondayPlus)
            return currentDate.time.time/1000
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }


    /**
     * Applies the same Sunday-last rule as the no-argument version to the given calendar's
     * weekday.
     */
    private fun getMondayPlus(cd: Calendar): Int {
        //获得该日是一周的第几天，星期日是第一天，星期一是第二天......
        val dayOfWeek = cd[Calendar.DAY_OF_WEEK];// 获得该日是一周的第几天
        if (dayOfWeek == 1) {
            return -6
        } else {
            return 2 - dayOfWeek
        }
    }
    /**
     * Labels a millisecond timestamp with a Chinese weekday name when it is less than seven days
     * before today's midnight, and otherwise formats it as "yyyy-MM-dd HH:mm".
     */
    fun getWeekData(time: Long): String? {
        val startTime = getTodayStartTime()
        //mills 一周时间
        val mills = 7 * 24 * 60 * 60 * 1000
        // startTime is in seconds, so it is scaled to milliseconds first; e.g. 3 days before
        // midnight gives 259200000, under 604800000, and any time after midnight gives a negative
        // difference and also gets a weekday label.
        if ((startTime * 1000) - time < mills) {
            val calendar = Calendar.getInstance()
            calendar.time = Date(time)
            val currentDate = calendar[Calendar.DAY_OF_WEEK]
            when (currentDate) {
                Calendar.SUNDAY -> {return "周日"}
                Calendar.MONDAY -> {return "周一"}
                Calendar.TUESDAY -> {return "周二"}
                Calendar.WEDNESDAY -> {return "周三"}
                Calendar.THURSDAY -> {return "周四"}
                Calendar.FRIDAY -> {return "周五"}
                Calendar.SATURDAY -> {return "周六"}
            }
        }
        // Type 3 is "yyyy-MM-dd HH:mm".
        return parseTimeInMillisToString(time, 3)
    }

    /**
     * 获取当前月第一天
     */
    fun getCurrentMonthStartTime(): Long {
        val calendar = Calendar.getInstance()

        // Zeroes hour, minute and second before moving to the month's first day.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(
            Calendar.DATE), 0, 0, 0)
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))
        return calendar.timeInMillis/1000
    }

    /**
     * 获取当前月最后一天
     */
    fun getCurrentMonthEndTimes(): Long {
        val calendar = Calendar.getInstance()
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(
            Calendar.DATE), 0, 0, 0)
        // getActualMaximum gives the real length of the current month, e.g. 30 for April or 29 for
        // a leap-year February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MINUTE, 59)
        return calendar.timeInMillis/1000
    }

    /**
     * 获取日期开始时间
     */
    fun getDayStartTime(dateTime: String): Long {
        // Returns 0 when the text does not parse as "yyyy-MM-dd".
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd",Locale.CHINA)
            val date = sdf.parse(dateTime) as Date
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.timeInMillis/1000
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 获取日期结束时间
     */
    fun getDayEndTime(dateTime: String): Long {
        // Gives 23:59:59 of the parsed date in seconds, or 0 on parse failure.
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd",Locale.CHINA)
            val date = sdf.parse(dateTime) as Date
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MINUTE] = 59
            return calendar.timeInMillis/1000
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 获取月开始时间
     */
    fun getMonthStartTime(dateTime: String): Long {
        // Parsing "yyyy-MM" already yields day 1 at midnight, and the sets below pin that boundary
        // explicitly; 0 is returned on failure.
        try {
            val sdf = SimpleDateFormat("yyyy-MM",Locale.CHINA)
            val date = sdf.parse(dateTime) as Date
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMinimum(Calendar.DAY_OF_MONTH)
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.timeInMillis/1000
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 获取月结束时间
     */
    fun getMonthEndTime(dateTime: String): Long {
        try {
            val sdf = SimpleDateFormat("yyyy-MM",Locale.CHINA)
            val date = sdf.parse(dateTime) as Date
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Moves to the last day of the parsed month before fixing 23:59:59, so a leap-year
            // February ends on the 29th.
            calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            calendar[Calendar.HOUR_OF_DAY] = 23;
            calendar[Calendar.SECOND] = 59;
            calendar[Calendar.MINUTE] = 59;
            return calendar.timeInMillis/1000
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 获取当前年初时间
     */
    fun getCurrYearFirst(): Long{
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR];
        // Sets month 0 (January), day 0 and hour 24; the lenient Calendar reads day 0 as the last
        // day of the previous December and hour 24 as the following midnight, which lands on
        // January 1 00:00 of the current year.
        calendar[currentYear, 0, 0, 24, 0] = 0
        return calendar.timeInMillis/1000
    }

    /**
     * 日期转字符串
     *
     * @param type
     * 类型   1：MM-dd    2：MM    3：yyyy-MM-dd HH:mm    4：HH:mm   5：yyyy-MM-dd   6:yyyy/MM/dd
     * 7：yyyy-MM-dd HH:mm:ss    8：yyyyMMdd    9：yyyy.MM.dd 10:yyyy年MM月dd日 HH:mm:ss 11：yy-MM-dd
     * 12：yy-MM 13：yyyy-MM-dd-HH-mm-ss 14：dd 15：yy-MM-dd 16：dd.MM.yyyy
     */
    fun parseTimeInMillisToString(time: Long, type: Int): String {
        // Picks a pattern by type code, where 11 and 15 share "yy-MM-dd"; type must be 1–16,
        // because any other code leaves sdf null and the !! below throws.
        var formatString: String? = null
        var sdf: SimpleDateFormat? = null
        when (type) {
            1 -> formatString = "MM-dd"
            2 -> formatString = "MM"
            3 -> formatString = "yyyy-MM-dd HH:mm"
            4 -> formatString = "HH:mm"
            5 -> formatString = "yyyy-MM-dd"
            6 -> formatString = "yyyy/MM/dd"
            7 -> formatString = "yyyy-MM-dd HH:mm:ss"
            8 -> formatString = "yyyyMMdd"
            9 -> formatString = "yyyy.MM.dd"
            10 -> formatString = "yyyy年MM月dd日 HH:mm:ss"
            11 -> formatString = "yy-MM-dd"
            12 -> formatString = "yy-MM"
            13 -> formatString = "yyyy-MM-dd-HH-mm-ss"
            14 -> formatString = "dd"
            15 -> formatString = "yy-MM-dd"
            16 -> formatString = "dd.MM.yyyy"
            else -> formatString = null
        }
        sdf = formatString?.let { SimpleDateFormat(it, Locale.CHINA) }
        var date: Date? = null
        // Date(time) reads time as milliseconds since the epoch, so callers holding seconds
        // multiply by 1000 first.
        date = Date(time)
        return sdf!!.format(date)
    }
    /**
     * Int overload that converts whole days to seconds, e.g. 2 gives 172800.
     */
    fun getDaysToSec(days: Int): Long {
        var day = days
        return (day * 24 * 60 * 60).toLong()
    }
}
