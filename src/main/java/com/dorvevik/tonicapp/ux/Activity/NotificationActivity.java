/*
 * Shows the notifications saved as a JSON list under the "Notifications" key of the default shared
 * preferences, and lets the user delete one entry or clear them all. onCreate wires the views and
 * adapter, loads the stored list through getNotifications, then registers a local broadcast
 * receiver so that a "com.tonic.notification" broadcast reloads the list while the screen is open.
 * Deletions and clearing change the in-memory list, push it to the adapter, then write the whole
 * list back with setNotifications, so memory and storage stay in step.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.Notification;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.NotificationAdapter;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the first getNotifications call, which relies on it to parse the
     * stored JSON.
     */
    Gson gson;

    /**
     * The list the adapter shows and setNotifications saves; replaced, not edited, each time
     * getNotifications reads storage.
     */
    ArrayList<Notification> notifications;
    RecyclerView recyclerView;
    Button btnClearAll;
    LinearLayout txtViewEmptyNotification;

    private NotificationAdapter notificationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Below Jelly Bean the fullscreen window flag is cleared; from Jelly Bean on,
        // SYSTEM_UI_FLAG_VISIBLE asks for the system bars to be shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Utility.setPageTitle(toolbar, getString(R.string.notifications_title));

        gson = new Gson();
        // setView must run first, because getNotifications sets the visibility of the views it
        // finds and hands data to its adapter.
        setView();
        getNotifications();
        setNotificationBroadcast();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this screen come from the context returned by
        // Util.getLocaleContextWrapper, not from newBase directly.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in setNotificationBroadcast, so the receiver does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void setNotificationBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.tonic.notification"));
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rereads storage rather than taking data from the intent, so the newly saved list is
            // shown.
            getNotifications();
        }
    };

    private void setView() {
        btnClearAll = findViewById(R.id.btnClearAll);
        txtViewEmptyNotification = findViewById(R.id.txtViewEmptyNotification);
        recyclerView = findViewById(R.id.recyclerView);
        notificationAdapter = new NotificationAdapter(this);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(notificationAdapter);

        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving an empty list stores "[]" rather than removing the key, and the next load
                // reads it as zero items.
                notifications = new ArrayList<>();
                notificationAdapter.setData(notifications);
                setNotifications();
            }
        });
    }

    /**
     * position must lie in 0..size-1 or remove throws IndexOutOfBoundsException; with three items,
     * deleting 1 keeps the old 0 and 2, which become 0 and 1.
     */
    public void deleteNotification(int position) {
        notifications.remove(position);
        notificationAdapter.setData(notifications);
        setNotifications();
    }

    private void getNotifications() {
        Log.d("NotificationActivityGET", "json");
        // get preferences
        SharedPreferences prefs = PreferenceManager.
                getDefaultSharedPreferences(this);
        String json = prefs.getString("Notifications", "");
        Log.d("NotificationActivityGET", json);

        // An empty string is the default when nothing was ever saved; it gives an empty list
        // instead of being handed to Gson.
        if (json.isEmpty()) {
            notifications = new ArrayList<>();
        } else {
            // The TypeToken keeps the generic element type, so Gson builds Notification objects
            // rather than untyped maps.
            Type type = new TypeToken<List<Notification>>() {
            }.getType();
            notifications = gson.fromJson(json, type);
        }

        // With zero items the empty-state layout replaces the list; otherwise the list is shown
        // and given the fresh data.
        if (notifications.size() == 0) {
            txtViewEmptyNotification.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            txtViewEmptyNotification.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            notificationAdapter.setData(notifications);
        }

    }

    private void setNotifications() {
        Gson gson = new Gson();

        // The application context reads the same default preferences file that getNotifications
        // reads through the activity.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String json = gson.toJson(notifications);

        prefsEditor.putString("Notifications", json);
        // apply writes to disk in the background, while the in-memory preferences update at once
        // for the next read.
        prefsEditor.apply();
    }

}
