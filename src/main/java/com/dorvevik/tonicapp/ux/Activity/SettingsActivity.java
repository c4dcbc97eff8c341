/*
 * Lets the user turn promotional SMS and push notifications on or off and choose English or
 * Bangla, then sends each change to the server. The stored user, a JSON User under the USER key,
 * sets the widgets' starting state. A change listener builds a request body from the current state
 * of every widget and sends it in a background task. When that task ends, the same widget state is
 * copied into the user and saved. If the language was changed, the locale is applied and the
 * activity is rebuilt.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    Switch switch_sms;
    Switch switch_notification;
    RadioButton radioButton_bangla;
    RadioButton radioButton_english;
    RadioGroup radioGroup_language;
    LinearLayout layoutLanguage, layoutLinearBottom;
    /**
     * Parsed from preferences in onCreate; mapControllers reads it, so a user must already be
     * saved under USER.
     */
    User mUser;
    Gson gson;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    private String current_language;
    TonicAPICall tonicAPICall;
    /**
     * Set only by the language radio group, so a switch change never triggers recreate. A
     * recreated activity is a new instance and starts with this false again.
     */
    boolean langChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        toolbar = findViewById(R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, getString(R.string.settings_page_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        gson = new Gson();
        String mUserStr = preferences.getString(getString(R.string.USER), "");
        mUser = gson.fromJson(mUserStr, User.class);
        // Held as a field; mapControllers compares it with the English resource string to choose
        // which radio button starts checked.
        current_language = User.selectedLanguage(this);
        mapControllers();
        // Listeners are attached after mapControllers has set the starting checked states, so
        // filling the widgets sends no update.
        handleSelections();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {
        tonicAPICall = new TonicAPICall(this);
        switch_sms = findViewById(R.id.settings_switch_sms);
        switch_notification = findViewById(R.id.settings_switch_notifications);
        radioButton_bangla = findViewById(R.id.settings_radioButton_bangla);
        radioButton_english = findViewById(R.id.settings_radioButton_english);
        radioGroup_language = findViewById(R.id.settings_radiogroup);
        layoutLanguage = findViewById(R.id.layoutLanguage);
        layoutLinearBottom = findViewById(R.id.layoutLinearBottom);

        // A null flag leaves the switch as the layout defines it; only a stored true or false sets
        // it.
        if (mUser.isPromotionalSMS != null) {
            if (mUser.isPromotionalSMS) {
                switch_sms.setChecked(true);
            } else {
                switch_sms.setChecked(false);
            }
        }

        if (mUser.isAppNotifications != null) {
            if (mUser.isAppNotifications)
                switch_notification.setChecked(true);
            else
                switch_notification.setChecked(false);
        }

        // Any language other than the English string, including an unknown one, starts with Bangla
        // selected.
        if (current_language.equalsIgnoreCase(getString(R.string.LANGUAGE_ENGLISH))) {
            radioButton_english.setChecked(true);
            radioButton_bangla.setChecked(false);
        } else {
            radioButton_english.setChecked(false);
            radioButton_bangla.setChecked(true);
        }

    }

    private void handleSelections() {
        switch_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every listener sends the full state of all widgets, not only the one that
                // changed.
                String body = createUpdateJson();
                updateSettings(body, mUser.msisdn);
            }
        });

        switch_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String body = createUpdateJson();
                updateSettings(body, mUser.msisdn);
            }
        });

        radioGroup_language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                langChanged = true;
                String body = createUpdateJson();
                updateSettings(body, mUser.msisdn);
            }
        });

        // The language section and the bottom layout are hidden when the METONIC channel value
        // equals "METONICAPP".
        if ("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())) {
            layoutLanguage.setVisibility(View.GONE);
            layoutLinearBottom.setVisibility(View.GONE);
        }
    }

    /**
     * With English selected, SMS on and notifications off, this gives preferences with lang and
     * sms_lang set to the English string, and notifications with promotional_SMS "Yes" and
     * push_notification "No". If a JSONException is thrown, the body is "".
     */
    private String createUpdateJson() {
        String body = "";
        try {
            JSONObject mJSon = new JSONObject();
            JSONObject prefJson = new JSONObject();
            prefJson.put("lang", radioButton_english.isChecked() ? getString(R.string.LANGUAGE_ENGLISH)
                    : getString(R.string.LANGUAGE_BANGLA));
            prefJson.put("sms_lang", radioButton_english.isChecked() ? getString(R.string.LANGUAGE_ENGLISH)
                    : getString(R.string.LANGUAGE_BANGLA));

            JSONObject notJson = new JSONObject();
            notJson.put("promotional_SMS", switch_sms.isChecked() ? "Yes" : "No");
            notJson.put("push_notification", switch_notification.isChecked() ? "Yes" : "No");
            mJSon.put("preferences", prefJson);
            mJSon.put("notifications", notJson);
            body = mJSon.toString();
        } catch (JSONException e) {
        }
        return body;
    }

    private void updateSettings(final String json_body, final String msisdn) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the request, so the progress indicator covers the
                // whole network call.
                BaseAPICall.showProgress(SettingsActivity.this);
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // An IOException becomes a null result instead of an exception leaving the
                    // background thread.
                    return tonicAPICall.updateProfile(json_body, msisdn);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final JSONObject res) {
                super.onPostExecute(res);
                // A response, a null result and an exception all lead to updateUserPreferences, so
                // the saved user always follows the widgets whatever the server returned.
                try {
                    if (res != null) {
                        updateUserPreferences();
                        BaseAPICall.hideProgress();
                    } else {
                        BaseAPICall.hideProgress();
                        updateUserPreferences();
                    }
                } catch (Exception e) {
                    BaseAPICall.hideProgress();
                    updateUserPreferences();
                }
                // Runs after every branch, so the progress indicator is hidden whichever path ran.
                BaseAPICall.hideProgress();
            }
        }.execute();

    }

    /**
     * Runs on the UI thread from onPostExecute, because it reads widgets and may call recreate.
     */
    private void updateUserPreferences() {
        mUser.isPromotionalSMS = switch_sms.isChecked();
        mUser.isAppNotifications = switch_notification.isChecked();
        mUser.lang = radioButton_english.isChecked() ? getString(R.string.LANGUAGE_ENGLISH)
                : getString(R.string.LANGUAGE_BANGLA);
        mUser.sms_lang = radioButton_english.isChecked() ? getString(R.string.LANGUAGE_ENGLISH)
                : getString(R.string.LANGUAGE_BANGLA);
        String mUserStr = gson.toJson(mUser);
        sh_editor.putString(getString(R.string.USER), mUserStr);
        // APP_LANGUAGE is written separately from the user JSON and holds the same language value.
        sh_editor.putString(getString(R.string.APP_LANGUAGE), mUser.lang);
        // commit writes synchronously, so both values are stored before recreate rebuilds the
        // screen.
        sh_editor.commit();
        Locale myLocale = new Locale(mUser.lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Sets the locale on the live Resources so strings resolve in the new language before the
        // rebuild.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        if (langChanged) {
            recreate();
            Intent intent = new Intent("BROADCAST_PROFILE_UPDATE");
            // The broadcast is sent after recreate is requested; receivers registered for
            // "BROADCAST_PROFILE_UPDATE" can refresh for the new language.
            LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);
        }
    }
}
