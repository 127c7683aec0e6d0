/*
 * Formats counts, timestamps and durations into short display strings, and parses clock-style
 * durations back into milliseconds. The SimpleDateFormat instances live in the object and are
 * reused on every call. The relative-time functions measure against System.currentTimeMillis at
 * call time. getProfileMessageWithEmotion wraps the output of generateShortDate in HTML.
 */
package com.bravebex.networking.utils

import android.content.Context

import com.bravebex.networking.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateUtils {

    /**
     * UTC stops the local offset from shifting a plain millisecond count, so 90_000 formats as
     * 01:30.
     */
    private val minutesFormat = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val hoursFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val dateFormat = SimpleDateFormat("MM/dd", Locale.getDefault())
    private val thousandUnit = 1000
    private val millionUnit = 1000 * thousandUnit
    /**
     * This is 28 days, and yearMillis is 12 of them, or 336 days, so the month and year units in
     * generateShortDate are shorter than calendar ones.
     */
    private val fourWeeksMillis = 1000L * 60 * 60 * 24 * 28
    private val yearMillis = fourWeeksMillis * 12
    private val durationPattern =
            Regex("(\\d{2}):(\\d{2}):(\\d{2}).(\\d{3})").toPattern()

    /**
     * The thresholds are strict and the division truncates: 1000 stays "1000", 1500 gives "1K",
     * and 1_000_000 gives "1000K" because it is not above millionUnit.
     */
    fun generateShortCount(count: Int): String {
        return when {
            count > millionUnit -> "${count / millionUnit}M"
            count > thousandUnit -> "${count / thousandUnit}K"
            else -> "$count"
        }
    }

    fun generateLongDate(timestamp: Long): String {
        // Zero counts as no timestamp and yields an empty string.
        if (timestamp == 0L) {
            return ""
        } else {
            val now = System.currentTimeMillis()
            val diff = now - timestamp
            return when {
                // A timestamp two days old or older shows an absolute locale date. Younger ones
                // get relative text, with a resolution of seconds under a minute, minutes under an
                // hour, hours under a day, and days otherwise. A future timestamp has a negative
                // diff and lands in the seconds branch.
                diff >= TimeUnit.DAYS.toMillis(2) -> SimpleDateFormat.getDateInstance().format(Date(timestamp))
                diff < TimeUnit.HOURS.toMillis(1) -> {
                    val period =
                            if (diff < TimeUnit.MINUTES.toMillis(1)) android.text.format.DateUtils.SECOND_IN_MILLIS else TimeUnit.MINUTES.toMillis(
                                    1
                            )
                    android.text.format.DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), period).toString()
                }
                diff < TimeUnit.DAYS.toMillis(1) -> android.text.format.DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), TimeUnit.HOURS.toMillis(1)).toString()
                else -> android.text.format.DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), TimeUnit.DAYS.toMillis(1)).toString()
            }
        }
    }

    fun generateShortDate(timestamp: Long): String {
        val diff = System.currentTimeMillis() - timestamp
        return when {
            // Picks the largest unit the age reaches and truncates, so 5_400_000 ms gives 1h and
            // 400 days gives 1y. Ages under one second, including future ones, fall through to the
            // platform relative string.
            diff >= yearMillis -> "${diff / yearMillis}y"
            diff >= fourWeeksMillis -> "${diff / fourWeeksMillis}mo"
            diff >= android.text.format.DateUtils.WEEK_IN_MILLIS -> "${diff / android.text.format.DateUtils.WEEK_IN_MILLIS}w"
            diff >= android.text.format.DateUtils.DAY_IN_MILLIS -> "${diff / android.text.format.DateUtils.DAY_IN_MILLIS}d"
            diff >= android.text.format.DateUtils.HOUR_IN_MILLIS -> "${diff / android.text.format.DateUtils.HOUR_IN_MILLIS}h"
            diff >= android.text.format.DateUtils.MINUTE_IN_MILLIS -> "${diff / android.text.format.DateUtils.MINUTE_IN_MILLIS}m"
            diff >= android.text.format.DateUtils.SECOND_IN_MILLIS -> "${diff / android.text.format.DateUtils.SECOND_IN_MILLIS}s"
            else -> android.text.format.DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), android.text.format.DateUtils.SECOND_IN_MILLIS, android.text.format.DateUtils.FORMAT_NUMERIC_DATE).toString()
        }
    }

    fun generateDurationTime(timestamp: Long): String {
        val date = Date(timestamp)
        return when {
            // Durations above one hour get an hours field, so 3_723_000 ms gives 01:02:03.
            timestamp > android.text.format.DateUtils.HOUR_IN_MILLIS -> hoursFormat.format(date)
            else -> minutesFormat.format(date)
        }
    }

    fun getDateDescription(context: Context, date: Date): String {
        val todayHighlighter = Calendar.getInstance()
        val time = Calendar.getInstance()
        todayHighlighter.timeInMillis = System.currentTimeMillis()
        time.timeInMillis = date.time
        val yesterday = Calendar.getInstance()
        yesterday.timeInMillis = todayHighlighter.timeInMillis
        // Calendar rolls January 1 back to December 31 of the previous year, which is why the year
        // is compared against yesterday's year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        return if (time[Calendar.DAY_OF_YEAR] == todayHighlighter[Calendar.DAY_OF_YEAR] && time[Calendar.YEAR] == todayHighlighter[Calendar.YEAR]) {
            context.getString(R.string.networking_today)
        } else if (time[Calendar.DAY_OF_YEAR] == yesterday[Calendar.DAY_OF_YEAR] && time[Calendar.YEAR] == yesterday[Calendar.YEAR]) {
            context.getString(R.string.networking_yesterday)
        } else {
            dateFormat.format(date)
        }
    }

    fun getProfileMessageWithEmotion(username: String, message: String, reactionType: String?, created: Long = 0): String {
        // A created value of zero or less leaves out the grey age. For example, ("ann", "hi",
        // "like") with no created gives "<b>ann</b> :like: hi " with a trailing space.
        val messageDate = if (created > 0) String.format("<font color=\"#bbbbbb\">%s</font>", generateShortDate(created)) else ""
        return "<b>$username</b>${if (reactionType.isNullOrEmpty()) "" else " :$reactionType:"} $message $messageDate"
    }

    fun parseDurationToMs(period: String): Long {
        val matcher = durationPattern.matcher(period)
        return if (matcher.matches()) {
            // matches() needs the whole string to fit the pattern. "01:02:03.004" gives 3_600_000
            // + 120_000 + 3_000 + 4 = 3_723_004. The fields are not range-checked, so minutes of
            // 75 add 4_500_000.
            matcher.group(1).toLong(10)*60*60*1000 + matcher.group(2).toLong(10)*60*1000 + matcher.group(3).toLong(10)*1000 + matcher.group(4).toLong(10)
        } else {
            throw IllegalArgumentException("Invalid format $period")
        }
    }
}
