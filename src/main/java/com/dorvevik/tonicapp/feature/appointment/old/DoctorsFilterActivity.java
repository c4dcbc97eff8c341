/*
 * Shows the gender and renowned filters prefilled from the default shared preferences. On Apply it
 * writes the new choice back to the same keys and returns it to the caller. The radio buttons map
 * to the stored codes in both directions, and any unknown value is treated as all.
 */
package com.dorvevik.tonicapp.feature.appointment.old;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

/**
 * Filters for the doctor list: gender ("a", "f" or "m") and renowned only. Apply saves them under
 * the preference keys DoctorSearchResultActivity reads and returns them as "gender" and "renowned".
 */
public class DoctorsFilterActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_filter);
        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        Utility.setPageTitle(toolbar, getString(R.string.doctor_filter_page_title));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        RadioGroup radioGroup_gender = findViewById(R.id.doctor_filter_gender);
        CheckBox checkBox_renowned = findViewById(R.id.doctor_filter_renowned);
        // Defaults to "a" (all) when nothing was saved yet; any stored value other than "f" or "m"
        // also checks the all button.
        String gender = preferences.getString("gender", "a");
        radioGroup_gender.check(gender.equals("f") ? R.id.doctor_filter_female : gender.equals("m") ? R.id.doctor_filter_male : R.id.doctor_filter_all);
        checkBox_renowned.setChecked(preferences.getBoolean("renowned", false));

        findViewById(R.id.doctor_filter_apply).setOnClickListener(v -> {
            int checked = radioGroup_gender.getCheckedRadioButtonId();
            // When no button is checked the id is -1, which falls to "a" just like the all button.
            String selected = checked == R.id.doctor_filter_female ? "f" : checked == R.id.doctor_filter_male ? "m" : "a";
            // Saved before finishing, so the next time this screen opens it shows the choice even
            // if the caller ignores the result.
            preferences.edit().putString("gender", selected).putBoolean("renowned", checkBox_renowned.isChecked()).apply();
            // The result carries the same two values that were just stored.
            setResult(RESULT_OK, new Intent().putExtra("gender", selected).putExtra("renowned", checkBox_renowned.isChecked()));
            finish();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }
}
