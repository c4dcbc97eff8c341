/*
 * Provides static helpers for parsing and comparing "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"
 * timestamps, normalising phone numbers, showing dial and upgrade dialogs, converting dp to
 * pixels, and storing text in per-category files under the app's internal files directory. The
 * date methods build a fresh English-locale SimpleDateFormat per call in the default time zone,
 * and several of them fall back from the full timestamp pattern to the date-only one. writeFile,
 * readFile and deleteFile share one path rule, the files directory plus the category plus ".txt",
 * so a category written by one is found by the others. Both dial paths read the number from the
 * shared TonicApplication instance.
 */
package com.dorvevik.tonicapp.shared.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.tonic_package.PackageActivity;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralHelper {

    public static String formatDate(String date) {
        // Starts as the input, so any failure, whether a date-only string or null, returns the
        // argument unchanged instead of an empty string.
        String strDate = date;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
            strDate = formatter.format(parser.parse(date));

        }
        catch (Exception e) {

        }

        return strDate;
    }

    public static String formatPhoneNumber(String phoneNumber) {

        // Accepts an optional "+88" or "88" prefix, then 01, a digit from 3 to 9 and eight more
        // digits; group 1 captures those 11 digits without the prefix.
        String pattern = "^(?:\\+88|88)?(01[3-9]\\d{8})$";

// Create a Pattern object
        Pattern r = Pattern.compile(pattern);

// Now create matcher object.
        Matcher m = r.matcher(phoneNumber);
        Log.d("regex","inside " + phoneNumber);
        // The whole string must match. A matching number, with or without prefix, comes back as
        // "88" plus the 11 digits, 13 digits in all, while anything else, including text with
        // spaces or dashes, is returned as given.
        if (m.matches()) {
            String number = m.group(1);
            return "88"+number;
        }

        return phoneNumber;
    }

    public static Date stringToDate(String dateTime) {

        Date date;
        // Tries the full timestamp first, then the date-only pattern, and gives the current time
        // if both fail, so the result is never null.
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);

            date = parser.parse(dateTime);
        }
        catch (Exception e) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                date = parser.parse(dateTime);
            }
            catch (Exception ex) {
                date = new Date();
            }
        }

        return date;

    }

    public static int dateDifference(String startDate, String endDate) {
        int dayDifference = 0;
        try {
            Date sDate;
            Date eDate;

            // Each endpoint may be a full timestamp or a bare date. If the date-only retry also
            // fails, its ParseException reaches the outer catch and the method returns 0.
            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                sDate = parser.parse(startDate);
            }
            catch (Exception e) {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                sDate = parser.parse(startDate);
            }

            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                eDate = parser.parse(endDate);
            }
            catch (Exception e) {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                eDate = parser.parse(endDate);
            }


            // Positive when endDate is later. Dividing by 86,400,000 ms truncates toward zero, so
            // an end 2 days 5 hours after the start gives 2, and an end 36 hours before it gives
            // -1.
            long different = eDate.getTime() - sDate.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;

            long elapsedSeconds = different / secondsInMilli;

            // The hours, minutes and seconds are only printed to standard output; just the whole
            // days are returned.
            System.out.printf(
                    "%d days, %d hours, %d minutes, %d seconds%n",
                    elapsedDays,
                    elapsedHours, elapsedMinutes, elapsedSeconds);

            dayDifference= (int) elapsedDays;
        }
        catch (Exception ex) {
            dayDifference = 0;
        }

        return dayDifference;
    }

    public static long dateTimeDifference(String startDate, String endDate) {
        long different = 0;
        HashMap<Integer, Integer> s = new HashMap<>();
        try {
            Date sDate;
            Date eDate;

            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                sDate = parser.parse(startDate);
            }
            catch (Exception e) {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                sDate = parser.parse(startDate);
            }

            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                eDate = parser.parse(endDate);
            }
            catch (Exception e) {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                eDate = parser.parse(endDate);
            }


            // Raw milliseconds, end minus start, parsed the same two-pattern way as
            // dateDifference; the value stays 0 when either side cannot be parsed.
            different = eDate.getTime() - sDate.getTime();



        }
        catch (Exception ex) {
            s.put(0,R.string.day);
        }

        return different;
    }

    public static int dateDifferenceForCashClaim(String startDate, String endDate) {
        int dayDifference = 0;
        try {
            Date sDate = null;
            Date eDate = null;

            // Only the date-only pattern is tried, and parsing ignores trailing text, so a full
            // timestamp reads as midnight of its day and the time of day never changes the count.
            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                sDate = parser.parse(startDate);
            } catch (Exception e) {

            }

            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                eDate = parser.parse(endDate);
            } catch (Exception e) {

            }

            // A value that failed to parse is still null here, so this throws NullPointerException
            // and the outer catch returns 0.
            long different = eDate.getTime() - sDate.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;

            long elapsedSeconds = different / secondsInMilli;

            System.out.printf(
                    "%d days, %d hours, %d minutes, %d seconds%n",
                    elapsedDays,
                    elapsedHours, elapsedMinutes, elapsedSeconds);

            dayDifference = (int) elapsedDays;
        } catch (Exception ex) {
            dayDifference = 0;
        }

        return dayDifference;
    }

    public static String getCurrentDateTime() {
        String strDate = "";
        try {
            // Current local time in the pattern the parsing helpers try first, so the result can
            // go straight into dateDifference or stringToDate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
            Calendar cal = Calendar.getInstance();
            strDate = sdf.format(cal.getTime());
        }
        catch (Exception e) {

        }

        return strDate;
    }

    public static String getCurrentDateDoctorDisplayFormat() {
        String strDate = "";
        try {
            // Full English weekday and month names: the weekday, the month, the two-digit day, a
            // comma and the year.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy",Locale.ENGLISH);
            Calendar cal = Calendar.getInstance();
            strDate = sdf.format(cal.getTime());
        }
        catch (Exception e) {

        }

        return strDate;
    }

    public static boolean isOnline() {

        try
        {
            // Resolves a host name and probes it, which is network I/O, so this must run off the
            // main thread. The timeout is 5 milliseconds. True is returned whenever both calls
            // finish without an IOException, and false when either throws one.
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
            ipAddr.isReachable(5);

            return true;

        } catch (IOException  e) {

            return false;
        }
    }

    public static void callCustomerCare(String message, final Context context) {

        // The context must be able to host a dialog, such as an Activity.
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle("");
        alert.setMessage(message);

        alert.setPositiveButton(context.getString(R.string.CALL), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is read when the button is pressed, not when the dialog is built.
                intent.setData(Uri.parse("tel:" + TonicApplication.tonicApplication.getCustomerCareNumber()));
                context.startActivity(intent);
                dialog.dismiss();
            }

        });
        alert.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.create().show();

    }

    public static void callCustomerCareDirect(final Context context) {


        // Opens the dialer at once with the same number as callCustomerCare. No new-task flag is
        // set, so the context needs to be an Activity.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + TonicApplication.tonicApplication.getCustomerCareNumber()));
        context.startActivity(intent);

    }

    public static void setPageTitle(Toolbar toolbar, String title) {
        // The toolbar must contain both views under these ids; showing the text and hiding the
        // image makes the title take the place of the header image.
        TextView txtTitle = toolbar.findViewById(R.id.tool_bar_header_title);
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);

        ImageView imgTitle = toolbar.findViewById(R.id.tool_bar_header_image);
        imgTitle.setVisibility(View.GONE);
    }

    public static String getCurrentDateForAppointmentBooking() {
        String strDate = "";
        try {
            // Today's date in the date-only pattern, the one that stringToDate falls back to and
            // dateDifferenceForCashClaim reads.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            Calendar cal = Calendar.getInstance();
            strDate = sdf.format(cal.getTime());
        }
        catch (Exception e) {

        }

        return strDate;
    }


    public static String getTimeInHours(String dateTime) {
        String timeInHour = null;
        // A null or the literal text "null" gives "N/A", while an unparsable value gives null.
        if (dateTime != null && !dateTime.equalsIgnoreCase("null")) {
            Calendar eventCalendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
            Date eventDate = null;
            try {
                eventDate = fmt.parse(dateTime);
            } catch (ParseException e) {
                return timeInHour;
            }
            eventCalendar.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
            eventCalendar.setTime(eventDate);
            long eventMillis = eventCalendar.getTimeInMillis();
            long currentMillis = currentCalendar.getTimeInMillis();
            // Whole seconds elapsed since the event; the next steps divide this down to whole
            // hours.
            long diff = (currentMillis - eventMillis) / 1000;
            long seconds = diff;
            long minute = seconds / 60;
            long hour = minute / 60;
            long day = hour / 24;
            // Only events under 24 hours old get text: 3 h 40 min ago gives 13200 s, 220 min, 3
            // hours and "3 Hours Ago". Older events return null, and future ones give zero or
            // negative hours, which also pass this check.
            if (hour < 24) {
                timeInHour = String.valueOf(hour) + " Hours Ago";
            }
        } else
            timeInHour = "N/A";
        return timeInHour;
    }
    public static int getPixelsFromDPs(Activity activity, int dps){
        Resources r = activity.getResources();
        // Scales by the screen density and truncates, so 15 dp at density 1.5 is 22.5 and returns
        // 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics());
    }

    public static void upgradePackageAlert(String message, final Context context) {

        // The shown text is built from the two string resources joined by a space.
        String alertMessage = context.getString(R.string.feature_not_available_part_one) + " " + context.getString(R.string.feature_not_available_part_two);

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle("");
        alert.setMessage(alertMessage);

        alert.setPositiveButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(context, PackageActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }

        });
        alert.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.create().show();

    }

    public static Boolean writeFile(String category, String json, Context context) {
        try {

            // Path rule shared with readFile and deleteFile; the category becomes the file name,
            // so it must form a valid file name.
            String filePath = context.getFilesDir().getPath() + "/" + category + ".txt";
            File file = new File(filePath);
            if(!file.exists()) {
                file.createNewFile();
            }
            // FileWriter without append replaces any earlier contents, so each call keeps only the
            // latest text.
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(json);
            bw.close();
        }
        catch (IOException ioe) {
            // An IOException while creating or writing gives false.
            return false;
        }

        return true;
    }

    public static String  readFile(String category,  Context context) {
        StringBuffer jsonData = new StringBuffer();
        try {
            String filePath = context.getFilesDir().getPath() + "/" + category + ".txt";
            // Reads the file written by writeFile for the same category; a missing file raises an
            // IOException and returns an empty string.
            BufferedReader in = new BufferedReader(new FileReader(filePath));
            // Each line is re-joined with "\n", so non-empty content always ends with a newline,
            // even if the stored text did not.
            String line;
            while ((line = in.readLine()) != null) jsonData.append(line + "\n");
        }
        catch (IOException ioe) {
            return "";
        }

        return jsonData.toString();
    }

    public static boolean deleteFile(String category,  Context context) {
        String filePath = context.getFilesDir().getPath() + "/" + category + ".txt";
        File file = new File(filePath);
        // Returns false when the file does not exist or cannot be removed.
        return file.delete();
    }

}
