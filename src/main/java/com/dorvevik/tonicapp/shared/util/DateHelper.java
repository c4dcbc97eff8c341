/*
 * Converts between date strings in several fixed patterns, Date objects and display text, building
 * a new English-locale SimpleDateFormat on each call. The string-to-string methods parse with one
 * pattern and format with another, returning an empty string when parsing fails. toDate and
 * toDateFormatted return null instead, and formatDateToDate falls back to the current time. All
 * parsing and formatting use the device's default time zone, and the formatters stay lenient, so
 * out-of-range fields roll over rather than fail.
 */
package com.dorvevik.tonicapp.shared.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static Date toDate(String strDateFormat) {
        DateFormat formatter ;
        Date date = null ;

        // DateFormat.parse reads from the start and ignores trailing text, so a "yyyy-MM-dd
        // HH:mm:ss" string also parses here, with its time dropped to midnight.
        formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        try {
            date = formatter.parse(strDateFormat);

        } catch (ParseException e) {

        }
        return  date;
    }

    public static Date toDateFormatted(String strDateFormat) {
        DateFormat formatter ;
        Date date = null ;

        formatter = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
        try {
            date = formatter.parse(strDateFormat);

        } catch (ParseException e) {

        }
        return  date;
    }

    public static String toDateString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        return sdf.format(date);
    }

    public static String toDateWithWeekDay(String date) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        // EEEE gives the full English weekday name and MMM the short month name, so the output
        // reads as the weekday, a comma, the two-digit day, the month abbreviation and the year.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMM yyyy",Locale.ENGLISH);

        String strDate = "";
        try {
            strDate = formatter.format(parser.parse(date));
        }
        catch (ParseException e) {

        }

        return strDate;
    }

    public static String toDateWithString(String date) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);

        String strDate = "";
        try {
            strDate = formatter.format(parser.parse(date));
        }
        catch (ParseException e) {

        }

        return strDate;
    }


    public static String formatDateFromDate(Date date) {

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);

        return formatter.format(date);
    }


    public static String formatDateWithTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);

        return formatter.format(date);
    }

    public static String formatDate(String date) {
        // Needs the full date and time: a date-only string fails to parse and yields an empty
        // string. The output puts the month first, as short month, day, comma and year.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH);

        String strDate = "";
        try {
            strDate = formatter.format(parser.parse(date));
        }
        catch (ParseException e) {

        }

        return strDate;
    }
    public static String formatDate(String date,String format) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
        // The caller's pattern only shapes the output; an invalid pattern throws
        // IllegalArgumentException from this constructor, which is not caught.
        SimpleDateFormat formatter = new SimpleDateFormat(format,Locale.ENGLISH);

        String strDate = "";
        try {
            strDate = formatter.format(parser.parse(date));
        }
        catch (ParseException e) {

        }

        return strDate;
    }
    public static String formatDateServer(String date) {
        // Turns slash-separated day/month/year text into the hyphenated year-month-day form that
        // formatDateServer(Date) also produces.
        SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

        String strDate = "";
        try {
            strDate = formatter.format(parser.parse(date));
        }
        catch (ParseException e) {

        }

        return strDate;
    }

    public static String formatDateServer(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        return formatter.format(date);
    }

    public static String formatDateServerWithTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
        return formatter.format(date);
    }

    public static String formatDate3(String date) {
        // 'T' and 'Z' are quoted literals, so a value ending in Z is read as local time in the
        // default zone, not as UTC. A value without the dot and milliseconds fails and gives an
        // empty string.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);

        String strDate = "";
        try {
            strDate = formatter.format(parser.parse(date));
        }
        catch (ParseException e) {

        }

        return strDate;
    }

    public static String formatDate2ToString(String date) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("MMM yyyy",Locale.ENGLISH);

        String strDate = "";
        try {
            strDate = formatter.format(parser.parse(date));
        }
        catch (ParseException e) {

        }

        return strDate;
    }

    public static Date formatDateToDate(String date) {
        // Starts as the current time, and that is what the caller gets back when parsing fails, so
        // a failure cannot be told apart from a value that is now.
        Date strDate = new Date();
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        try {
            strDate = parser.parse(date);
        }
        catch (ParseException e) {

        }

        return strDate;
    }
    public static String formatDateToDay(String date) {
        // Same parse and output patterns as formatDate2ToString, so the result is month and year,
        // not a day.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("MMM yyyy",Locale.ENGLISH);

        String strDate = "";
        try {
            strDate = formatter.format(parser.parse(date));
        }
        catch (ParseException e) {

        }

        return strDate;
    }
    public static String formatDateToMonthYear(String date) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("MMM yyyy",Locale.ENGLISH);

        String strDate = "";
        try {
            strDate = formatter.format(parser.parse(date));
        }
        catch (ParseException e) {

        }

        return strDate;
    }
    public static String formatTime(String time) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
        // hh with a gives a 12-hour clock with an AM/PM marker, so a parsed 18:05 becomes "06:05
        // PM".
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);

        String eventTime= "";
        try {
            eventTime = formatter.format(parser.parse(time));
        }
        catch (ParseException e) {

        }

        return eventTime;
    }


    public static String formatHour(String time) {
        // Parses only a time of day; the missing date parts default to the formatter's base day,
        // which does not affect the clock text.
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);

        String eventTime= "";
        try {
            eventTime = formatter.format(parser.parse(time));
        }
        catch (ParseException e) {

        }

        return eventTime;
    }
    public static String formatHourSlot(String time,Integer minutesAdd) {
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);

        String eventTime= "";
        try {
            // The parsed time sits on a fixed base day, so adding minutes can run past midnight
            // and the clock wraps: "23:30:00" plus 45 gives "12:15 AM". A negative minutesAdd
            // moves the time back.
            Date eventDate = parser.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(eventDate);
            // minutesAdd is unboxed here, so null throws a NullPointerException, which the
            // ParseException catch does not handle.
            cal.add(Calendar.MINUTE, minutesAdd);
            eventTime = formatter.format(cal.getTime());
        }
        catch (ParseException e) {

        }

        return eventTime;
    }
    public static String formatHourSlotUnformatted(String time,Integer minutesAdd) {
        Log.d("formatHourSlotUnformatted",time);
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);

        String eventTime= "";
        try {
            Date eventDate = parser.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(eventDate);
            cal.add(Calendar.MINUTE, minutesAdd);
            // Formats with the same 24-hour pattern it parsed with, so "23:30:00" plus 45 gives
            // "00:15:00", text that these methods can read again.
            eventTime = parser.format(cal.getTime());
        }
        catch (ParseException e) {
            // Logs the parse error message and still returns the empty string.
            Log.d("formatHourSlotUnformatted",e.getLocalizedMessage());
        }

        return eventTime;
    }

}
