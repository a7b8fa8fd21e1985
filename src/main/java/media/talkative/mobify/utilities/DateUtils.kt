/*
 * Stateless helpers that the screens call with Dates or with API strings. All calendar arithmetic
 * uses the device's default time zone, except that reformatDate parses its input as UTC before
 * printing it in the default zone.
 */
package media.talkative.mobify.utilities

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Date helpers for the screens: relative times ("5 minutes ago"), ages, calendar days between
 * dates and re-formatting of the API's date strings.
 */
object DateUtils {

    /**
     * Measures the span against the current time; the smallest unit it reports is a minute.
     */
    @JvmStatic
    fun formatRelativeTime(date: Date): String =
        android.text.format.DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(),
            android.text.format.DateUtils.MINUTE_IN_MILLIS).toString()

    /** Whole years from the date until today. */
    @JvmStatic
    fun getAgeInYears(date: Date): Int {
        val born = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        // The birthday has not yet come this year, so one year is taken off; e.g. born on day 200,
        // and today is day 150 of a year 34 later, gives 34 - 1 = 33.
        if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--
        return age
    }

    /** Calendar days from the second date to the first: 0 the same day, 1 the day before. */
    @JvmStatic
    fun daysBetween(first: Date, second: Date): Long =
        // Daylight-saving days last 23 or 25 hours, so the difference is rounded to whole days.
        Math.round((startOfDay(first) - startOfDay(second)).toDouble() / TimeUnit.DAYS.toMillis(1))

    /** The date string in the other pattern; the API's times are UTC. Unparsable text is kept. */
    @JvmStatic
    fun reformatDate(date: String?, fromPattern: String, toPattern: String): String {
        // Null input gives an empty string instead of throwing.
        if (date == null) return ""
        return try {
            // A new formatter is made on every call, which keeps the method free of shared mutable
            // state, since SimpleDateFormat instances are not thread-safe.
            val parser = SimpleDateFormat(fromPattern, Locale.getDefault())
            parser.timeZone = TimeZone.getTimeZone("UTC")
            // Only the parser is set to UTC, and the output formatter keeps the default zone; e.g.
            // 10:00 UTC prints as 07:00 on a device at UTC-3. parse either returns a Date or
            // throws ParseException, which is why the !! holds.
            SimpleDateFormat(toPattern, Locale.getDefault()).format(parser.parse(date)!!)
        } catch (e: ParseException) {
            // Only ParseException is caught, so a malformed pattern still throws
            // IllegalArgumentException out of the call.
            date
        }
    }

    /**
     * Returns midnight of the date's day in the default zone. Comparing these values means the
     * time of day doesn't count; e.g. 23:50 and 00:10 of the next day are one day apart.
     */
    private fun startOfDay(date: Date): Long {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
