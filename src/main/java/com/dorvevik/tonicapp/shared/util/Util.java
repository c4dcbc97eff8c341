package com.dorvevik.tonicapp.shared.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Small helpers the screens share: locale, dialogs, bitmaps, input checks. */
public class Util {

    /** Wraps the context in the language saved under APP_LANGUAGE (English when none is saved). */
    public static Context getLocaleContextWrapper(Context context) {
        String lang = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.APP_LANGUAGE), context.getString(R.string.LANGUAGE_ENGLISH));
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static boolean isStringInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.OK), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** Tells the member that the service is not part of their package. */
    public static void showNoGo(Context context) {
        Utility.upgradePackageAlert(null, context);
    }

    /** Scales the bitmap down so its longer side is at most maxSize; a smaller one is returned as it is. */
    public static Bitmap scaleDown(Bitmap image, float maxSize, boolean filter) {
        float ratio = Math.min(maxSize / image.getWidth(), maxSize / image.getHeight());
        if (ratio >= 1) {
            return image;
        }
        int width = Math.round(ratio * image.getWidth());
        int height = Math.round(ratio * image.getHeight());
        return Bitmap.createScaledBitmap(image, width, height, filter);
    }

    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /** The time from d2 to d1 in the given unit. */
    public static long getDateDiff(Date d1, Date d2, TimeUnit timeUnit) {
        return timeUnit.convert(d1.getTime() - d2.getTime(), TimeUnit.MILLISECONDS);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean isValidEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Draws the view into a new bitmap of its laid-out size. */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
