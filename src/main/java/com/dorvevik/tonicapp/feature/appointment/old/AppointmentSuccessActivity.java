/*
 * Confirms a booked appointment and offers two ways forward, back to the home screen or to the
 * appointment history. onCreate titles the toolbar and hides its up arrow, then mapControllers
 * looks up the two buttons before onClick attaches their listeners, an order the listeners depend
 * on.
 */
package com.dorvevik.tonicapp.feature.appointment.old;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class AppointmentSuccessActivity extends AppCompatActivity{
    Button button_home,button_history;
    Toolbar toolbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_success);
        // Below Jelly Bean the fullscreen flag is cleared, and otherwise the system UI is made
        // visible, so the status bar appears in both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        toolbar = findViewById(R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar,getString(R.string.appointment_success_page_title));
        setSupportActionBar(toolbar);
        // The up arrow is hidden, leaving the two buttons as the screen's way forward.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);


        mapControllers();
        onClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Locale wrapper so the page text matches the app's chosen language.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {
        button_history = findViewById(R.id.button_appointment_success_history);
        button_home = findViewById(R.id.button_appointment_success_home);

    }

    private void onClick() {

        button_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppointmentSuccessActivity.this, HomeNavActivity.class);
                startActivity(intent);
                // Finishing removes the confirmation from the back stack, so pressing back on the
                // home screen does not return here.
                finish();
            }
        });

        button_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppointmentSuccessActivity.this, AppointmentHistoryActivity.class);
                // This screen is not finished here, so pressing back from the history returns to
                // the confirmation.
                startActivity(intent);
            }
        });
    }
}
