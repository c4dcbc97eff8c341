/*
 * Static helpers shared by screens. Date strings in the "yyyy-MM-dd HH:mm:ss" shape are parsed,
 * reformatted or subtracted, and the current time is formatted in several ways. Alert dialogs
 * offer a call to customer care or open PackageActivity. Other helpers set toolbar titles, convert
 * dp sizes, and keep small text files in the app's files directory. The class holds no fields, and
 * every date pattern is built fresh per call with an English locale so month and weekday names do
 * not follow the device language. The date, network and file read/write helpers catch their parse,
 * network or I/O exceptions and return a fallback instead of throwing.
 */
package com.dorvevik.tonicapp.ux.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.tonic_package.PackageActivity;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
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
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" string and rewrites it as two-digit day, three-letter English
     * month and four-digit year. If parsing fails, including for a null argument, the original
     * string is returned unchanged, so null stays null.
     */
    public static String formatDate(String strDate) {
        String formatedDate = strDate;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = sdf.parse(strDate);
            sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            formatedDate = sdf.format(date);

        } catch (Exception e) {
        }
        return formatedDate;
    }

    /**
     * Same parse as formatDate, but the output puts the month first and adds a comma after the
     * day. It falls back to the unchanged input on failure in the same way.
     */
    public static String formatChatHistoryDate(String strDate) {
        String formatedDate = strDate;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = sdf.parse(strDate);
            sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            formatedDate = sdf.format(date);

        } catch (Exception e) {
        }
        return formatedDate;
    }

    /**
     * Falls back to the current time on any parse failure, so a caller cannot tell a bad string
     * from a timestamp of right now.
     */
    public static Date stringToDate(String strDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            return sdf.parse(strDate);
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Counts whole days from strDate1 to strDate2. Each string is tried first as a full timestamp
     * and then as a bare "yyyy-MM-dd" date. Division truncates toward zero, so a 47-hour gap gives
     * 1, and a strDate2 earlier than strDate1 gives a negative count. If either string fails both
     * patterns, 0 is returned, which looks the same as a same-day result.
     */
    public static int dateDifference(String strDate1, String strDate2) {
        long diff = 0;
        long days = 0;
        Date date1;
        Date date2;
        try {

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                date1 = sdf.parse(strDate1);
            } catch (Exception e) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                date1 = sdf.parse(strDate1);
            }

            try {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                date2 = sdf2.parse(strDate2);
            } catch (Exception e) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                date2 = sdf2.parse(strDate2);
            }
            diff = date2.getTime() - date1.getTime();
            // One day is 86,400,000 ms. The hours, minutes and seconds derived below only feed the
            // console print and do not change the returned day count.
            days = (diff / (24 * 60 * 60 * 1000));
            diff -= days * (24 * 60 * 60 * 1000);
            long hours = (diff / (60 * 60 * 1000));
            diff -= hours * (60 * 60 * 1000);
            long minutes = (diff / (60 * 1000));
            diff -= minutes * (60 * 1000);
            long seconds = (diff / 1000);


            System.out.printf("%d days, %d hours, %d minutes, %d seconds%n",
                    days, hours, minutes, seconds);

        } catch (Exception e1) {
            return 0;
        }
        return (int) days;
    }

    /**
     * Day count from admission to discharge, both as "yyyy-MM-dd" dates. A parse failure leaves
     * that date null, so the subtraction below throws a NullPointerException, which the catch
     * turns into 0.
     */
    public static int dateDifferenceForCashClaim(String str_admission, String str_discharge) {
        Date admission = null, discharge = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            admission = sdf.parse(str_admission);
        } catch (Exception e) {

        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            discharge = sdf.parse(str_discharge);
        } catch (Exception e) {

        }

        long diff = 0;
        long days = 0;
        try {
            diff = discharge.getTime() - admission.getTime();
            days = (diff / (24 * 60 * 60 * 1000));
            diff -= days * (24 * 60 * 60 * 1000);
            long hours = (diff / (60 * 60 * 1000));
            diff -= hours * (60 * 60 * 1000);
            long minutes = (diff / (60 * 1000));
            diff -= minutes * (60 * 1000);
            long seconds = (diff / 1000);
            System.out.printf("%d days, %d hours, %d minutes, %d seconds%n",
                    days, hours, minutes, seconds);
        } catch (Exception e1) {
            return 0;
        }
        return (int) days;
    }

    /**
     * The hh field is the 12-hour clock hour and the pattern has no AM/PM marker, so 15:00 and
     * 03:00 both format with hour 03.
     */
    public static String getCurrentDateTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
            return dateFormat.format(calendar.getTime());

        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Spells out the full English weekday and month names for display.
     */
    public static String getCurrentDateDoctorDisplayFormat() {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH);
            return dateFormat.format(calendar.getTime());

        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Resolves a fixed public host name. A failed lookup throws UnknownHostException, which is an
     * IOException, so it yields false.
     */
    public static boolean isOnline() {
        try {
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
            // Online as long as the lookup and probe do not throw
            ipAddr.isReachable(5);
            return true;

        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows a titleless dialog with the given message. CALL opens the dialer prefilled with the
     * customer care number from TonicApplication; this uses ACTION_DIAL, which only prefills the
     * number and does not place the call.
     */
    public static void callCustomerCare(String message, Context context) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage(message);

        builder.setPositiveButton(context.getString(R.string.CALL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + TonicApplication.tonicApplication.getCustomerCareNumber()));
                context.startActivity(callIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Shows the two-part feature-not-available text joined by a space, with CANCEL and CALL
     * buttons.
     */
    public static void callForBooking(String message, Context context) {

        String  detailMsg=context.getString(R.string.feature_not_available_part_one)+" "+context.getString(R.string.feature_not_available_part_two);
        AlertDialog.Builder builder;

       builder = new AlertDialog.Builder(context);
        builder.setTitle("");

         builder.setMessage(detailMsg);

        // The upgrade button, which opens PackageActivity, is added only when the TONIC channel
        // value equals "METONICAPP".
        if ("METONICAPP".equals(KEnum.ChannelType.TONIC.getValue()))
        {
            builder.setPositiveButton(context.getString(R.string.upgrade), (dialog, which) -> {

                context.startActivity(new Intent(context, PackageActivity.class));
                dialog.dismiss();
            });
        }

        builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A builder keeps a single positive button, so this CALL button replaces any upgrade
        // button set above. The dialog ends with CANCEL and CALL.
        builder.setPositiveButton(context.getString(R.string.CALL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Utility.callCustomerCareDirect(context);

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Opens the dialer with the customer care number straight away, with no confirmation dialog.
     * The CALL buttons in callForBooking and upgradePackageAlert use it.
     */
    public static void callCustomerCareDirect(Context context) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + TonicApplication.tonicApplication.getCustomerCareNumber()));
        context.startActivity(callIntent);
    }

    /**
     * Expects the toolbar layout to contain both tool_bar_header_title and tool_bar_header_image.
     * It shows the text title and hides the image.
     */
    public static void setPageTitle(Toolbar toolbar, String title) {
        TextView txtTitle;
        ImageView imgTitle;
        txtTitle = toolbar.findViewById(R.id.tool_bar_header_title);
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        imgTitle = toolbar.findViewById(R.id.tool_bar_header_image);
        imgTitle.setVisibility(View.GONE);

    }

    /**
     * Today's date as "yyyy-MM-dd", taken from the default calendar and time zone.
     */
    public static String getCurrentDateForAppointmentBooking() {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            return dateFormat.format(calendar.getTime());

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "N/A" for null or the literal text "null". Returns null when the string does not
     * parse or the time is 24 or more hours old. Otherwise it returns whole elapsed hours, such as
     * "5 Hours Ago" for 5.5 hours. A time later than now gives a negative count, which is still
     * below 24.
     */
    public static String getTimeInHours(String dateCreated) {
        String time = null;
        if (dateCreated != null && !dateCreated.equalsIgnoreCase("null")) {
            Calendar cal = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = null;
            try {
                date = sdf.parse(dateCreated);
            } catch (ParseException e) {
                return time;
            }
            cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
            cal.setTime(date);
            long millis1 = cal.getTimeInMillis();
            long millis2 = cal2.getTimeInMillis();
            long diff = millis2 - millis1;
            long diffHours = diff / (60 * 60 * 1000);
            long diffDays = diffHours / 24;

            if (diffHours < 24) {
                time = diffHours + " Hours Ago";
            }
        } else {
            time = "N/A";
        }
        return time;
    }
    /**
     * Multiplies dp by the display density and truncates. For example, 10 dp at density 2.75 is
     * 27.5, returned as 27.
     */
    public static int getPixelsFromDPs(Activity activity, int dps){
        Resources r = activity.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics());
    }


    /**
     * Shows the same message as callForBooking, but the buttons depend on the simple class name of
     * the calling context.
     */
    public static void upgradePackageAlert(String message, Context context) {

        String  detailMsg=context.getString(R.string.feature_not_available_part_one)+" "+context.getString(R.string.feature_not_available_part_two);
        AlertDialog.Builder builder;

       builder = new AlertDialog.Builder(context);
        builder.setTitle("");

         builder.setMessage(detailMsg);

        if ("METONICAPP".equals(KEnum.ChannelType.TONIC.getValue()))
        {
            builder.setPositiveButton(context.getString(R.string.upgrade), (dialog, which) -> {

                context.startActivity(new Intent(context, PackageActivity.class));
                dialog.dismiss();
            });
        }

        // The three named screens get CANCEL and CALL, with CALL replacing any upgrade button.
        // Every other context gets CANCEL, plus the upgrade button only when the channel check
        // above passes.
        if (context.getClass().getSimpleName().equals("DoctorSearchResultActivity") ||
             context.getClass().getSimpleName().equals("DiscountHubActivity") ||
              context.getClass().getSimpleName().equals("AppointmentBookingActivity"))
        {
            builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(context.getString(R.string.CALL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Utility.callCustomerCareDirect(context);

                }
            });

        }
        else {
            builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
        AlertDialog dialog = builder.create();
        dialog.show();

    }



    /**
     * Writes content to <files dir>/<fileName>.txt and returns false on an I/O failure.
     */
    public static Boolean writeFile(String fileName, String content, Context context) {
        try {
            File file = null;
            String filePath = context.getFilesDir().getPath() + "/" + fileName + ".txt";

            file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter opened without the append flag truncates the file, so earlier content is
            // replaced, not extended.
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();

            return true;
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Reads the file writeFile produces for the same name. Each line, including the last, gets a
     * trailing newline, so content written without one comes back with one extra. A missing file
     * ends in the catch and gives an empty string.
     */
    public static String readFile(String fileName, Context context) {
        try {
            StringBuffer fileContent = new StringBuffer();
            String filePath = context.getFilesDir().getPath() + "/" + fileName + ".txt";
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line = "";
            while ((line = reader.readLine()) != null) {
                fileContent.append(line + "\n");
            }
            return fileContent.toString();
        } catch (IOException e) {
            return "";
        }
    }
    /**
     * Returns false when the file does not exist or could not be removed.
     */
    public static boolean deleteFile(String fileName, Context context) {
        String filePath = context.getFilesDir().getPath() + "/" + fileName + ".txt";
        File file = new File(filePath);
        return file.delete();
    }

}
