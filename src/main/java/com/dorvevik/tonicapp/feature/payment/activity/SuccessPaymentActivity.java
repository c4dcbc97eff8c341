/*
 * Confirms a completed payment and sends the user on to the home screen. onCreate lays out the
 * screen, reads the FROM_HOME extra and the stored user, then wires the home button. Both that
 * button and the back key go through loadHomeIntent, which either closes this screen or starts
 * HomeNavActivity in a new task.
 */
package com.dorvevik.tonicapp.feature.payment.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;

public class SuccessPaymentActivity extends AppCompatActivity {
    private Button button_home;
    boolean isFromHome;

    //shared pref
    SharedPreferences preferences;
    User user;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_success);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        // Up navigation is hidden, so leaving this screen depends on the home button or the back
        // key, and both are routed to loadHomeIntent.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        TextView textView_info_two = findViewById(R.id.payment_success_info_two);
        TextView textView_info_one = findViewById(R.id.payment_success_info_one);
        User.selectedLanguage(this);

        // VendorPaymentActivity's success path puts only PACKAGENAME, so when this screen is
        // opened from there the flag stays false and a new home screen is started.
        isFromHome = getIntent().getBooleanExtra("FROM_HOME", false);
        button_home = findViewById(R.id.button_payment_success_home);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

       // The user is stored as a JSON string under the USER preference key, and the empty-string
       // default is used when nothing has been saved.
       user = new Gson().fromJson(preferences.getString(getString(R.string.USER), ""), User.class);

        onButtonClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    /**
     * Replaces the default back behaviour with the same routing the home button uses.
     */
    @Override
    public void onBackPressed() {
        loadHomeIntent();
    }

    private void onButtonClick() {
        button_home.setOnClickListener(v -> loadHomeIntent());
    }

    /**
     * When opened from home, finishing shows the existing screen below this one. Otherwise a new
     * HomeNavActivity starts with FLAG_ACTIVITY_NEW_TASK and this screen finishes, so back cannot
     * return to it.
     */
    private void loadHomeIntent() {
        if (isFromHome) {
            finish();
        } else {
            Intent intent = new Intent(this, HomeNavActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows msg in an info alert with an empty title, using the Material alert theme on Lollipop
     * and later. The positive button's listener is empty, so pressing it only dismisses the
     * dialog.
     */
    private void showMessage(String msg){

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("")
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();

    }
}
