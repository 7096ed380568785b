/*
 * Formats and parses timestamps with SimpleDateFormat. Methods named Posix take seconds and
 * multiply by 1000 to get milliseconds, while the Milliseconds methods use the value directly.
 * Formatting uses the device's default time zone except in the UTC variant. Each call builds its
 * own formatter, so no SimpleDateFormat instance is shared between calls. Parsing methods return 0
 * when parsing fails.
 */
package tw.com.quarotor.gvface.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {
    public static String convertPosixTimeToString_mmdds(long posixTime) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // Seconds become milliseconds here, so 1 becomes 1000 ms.
        date.setTime(posixTime * 1000);
        return sdf.format(date);
    }

    public static String convertPosixTimeToString_yyyymmdd_hhmm(long posixTime) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        date.setTime(posixTime * 1000);
        return sdf.format(date);
    }

    public static String convertPosixTimeToString_yyyymmdd_hhmmss(long posixTime) {
        Date date = new Date();
        // The pattern puts two spaces between date and time, and every yyyy-MM-dd  HH:mm:ss
        // variant keeps that spacing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        date.setTime(posixTime * 1000);
        return sdf.format(date);
    }

    public static String convertUTCPosixTimeToString_yyyymmdd_hhmmss(long utcPosixTime) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        // Fixing UTC makes the output independent of the device zone; an input of 0 always gives
        // "1970-01-01  00:00:00".
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        date.setTime(utcPosixTime * 1000);
        return sdf.format(date);
    }

    public static String convertMillisecondsTimeToString_yyyymmdd_hhmmss(long millisecondsTime) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        date.setTime(millisecondsTime);
        return sdf.format(date);
    }

    public static String convertMillisecondsTimeToString_yyyymmdd(long millisecondsTime) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        date.setTime(millisecondsTime);
        return sdf.format(date);
    }

    public static String convertMillisecondsTimeToString_yyyymmdd_hhmmssSSS(long millisecondsTime) {
        Date date = new Date();
        // Despite the method name, only the time of day with milliseconds is produced, with no
        // date part.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        date.setTime(millisecondsTime);
        return sdf.format(date);
    }

    public static long convertString_yyyymmddToMillisecondsTime(String stringDateTime) {
        // The pattern requires the time part, so a string with only a date fails to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 0 doubles as the failure result, which cannot be told apart from the epoch itself.
        long millisecondsTime = 0;

        try {
            Date parsed = sdf.parse(stringDateTime);
            millisecondsTime = parsed.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millisecondsTime;
    }

    public static long convertStringDateToMillisecondsTime(Date date){
        // Formatting and parsing again with a pattern that has no milliseconds truncates the time
        // to whole seconds; an input 1789 ms after the epoch returns 1000.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String stringDateTime = dateFormat.format(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millisecondsTime = 0;

        try {
            Date parsed = sdf.parse(stringDateTime);
            millisecondsTime = parsed.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millisecondsTime;
    }

    public static Calendar convertPosixTimeToCalendar(long posixTime) {
        // Calendar.getInstance uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(posixTime * 1000);
        calendar.setTime(date);
        return calendar;
    }

    public static Calendar localTimeToGmtTime(Calendar calendar) {
        Date localCalendarTime = calendar.getTime();
        Date gmtCalendarTime = localDateToGmtDate(localCalendarTime);
        // The GMT calendar receives an instant that has already been shifted by
        // localDateToGmtDate.
        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmtCalendar.setTime(gmtCalendarTime);
        return gmtCalendar;
    }

    public static Date localDateToGmtDate(Date localDate) {
        // With a raw offset of +8 hours and no daylight time, an instant 8 hours after the epoch
        // becomes 0.
        TimeZone timeZone = TimeZone.getDefault();
        // Remove the raw offset of the default time zone
        Date converted = new Date(localDate.getTime() - timeZone.getRawOffset());
        // Also remove the DST savings if the time is still in daylight time after the shift
        if (
            timeZone.inDaylightTime(converted)) {
            Date dateDiff = new Date(converted.getTime() - timeZone.getDSTSavings());
            // The savings are removed only if the instant is still in daylight time after this
            // second shift, so near a transition only the raw offset is subtracted.
            if (timeZone.inDaylightTime(dateDiff)) {
                converted = dateDiff;
            }
        }
        return converted;
    }

    public static String convertDateTimeToString_yyyymmdd(Date dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The date is taken in the default time zone.
        return sdf.format(dateTime);
    }
}
