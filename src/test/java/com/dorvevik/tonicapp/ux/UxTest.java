package com.dorvevik.tonicapp.ux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.shared.model.User;
import com.google.gson.Gson;

/** Home's own screens are reached from home's menu; rows of their lists are tapped as a finger does. */
abstract class UxTest extends AppTest {

    /** Signs in, opens home and picks the menu item; returns the screen it starts. */
    protected <T extends Activity> T openFromHome(String msisdn, int menuItem) {
        signIn(msisdn);
        HomeNavActivity home = launch(HomeNavActivity.class);
        shadowOf(home).clickMenuItem(menuItem);
        return launch(nextStarted());
    }

    protected User storedUser() {
        String json = PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.USER), "");
        return new Gson().fromJson(json, User.class);
    }

    /** A tap (down, then up) on the row at the adapter position. */
    protected static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static String dialed(Intent intent) {
        return Intent.ACTION_DIAL.equals(intent.getAction()) ? intent.getData().getSchemeSpecificPart() : null;
    }
}
