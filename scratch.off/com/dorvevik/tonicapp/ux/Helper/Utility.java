package com.dorvevik.tonicapp.ux.Helper;
import android.content.Context; import androidx.appcompat.widget.Toolbar;
public class Utility { public static void setPageTitle(Toolbar t, String s) {} public static void upgradePackageAlert(String s, Context c) {}
  public static String getCurrentDateForAppointmentBooking() { return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()); }
  public static String getCurrentDateDoctorDisplayFormat() { return new java.text.SimpleDateFormat("EEEE, MMMM dd, yyyy", java.util.Locale.ENGLISH).format(new java.util.Date()); }
  public static Boolean writeFile(String f, String c, Context x) { return true; } public static void callForBooking(String m, Context c) {} }
