/*
 * Lets the user choose discount categories with eight checkboxes and saves each choice as a
 * boolean in the default SharedPreferences. onCreate sets up the toolbar, then maps the views,
 * attaches the listeners and loads the stored values into the checkboxes. Six categories are
 * mirrored into boolean fields by their checkbox listeners, while food and medicine are read
 * straight from their checkboxes. Pressing apply writes all eight keys, returns RESULT_OK with an
 * empty Intent and finishes, so the caller gets the new choices only by reading the preferences
 * again. Leaving through the toolbar close icon writes nothing.
 */
package com.dorvevik.tonicapp.feature.discount.old;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class DiscountHubFilterActivity extends AppCompatActivity {

    CheckBox checkBox_special_offers, checkBox_health_check, checkBox_hospital, checkBox_diagnostic, checkBox_pharmacies, checkBox_lifestyle, checkBox_medicine, checkBox_food;
    Button button_apply_filter;
    LinearLayout linearlayout_health_check;
    /**
     * Working copies of six of the filters, set in loadFilters and by the checkbox listeners, and
     * saved only when apply is pressed; food and medicine have no field.
     */
    boolean filter_special_offer, filter_health_check, filter_hospital, filter_diagnostic_center, filter_pharmacies, filter_lifestyle;
    SharedPreferences preferences;
    /**
     * Created once in mapControllers and reused by the apply click, so mapControllers must run
     * before that button can be pressed.
     */
    SharedPreferences.Editor sh_editor;
    Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_filters);
        // Before Jelly Bean the fullscreen window flag is cleared; on later versions the decor
        // view's system UI visibility is set to visible instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Utility.setPageTitle(toolbar, getString(R.string.doctors_filters_page_title));
        // Closing goes through onBackPressed, which finishes without touching preferences, so
        // unsaved checkbox changes are dropped and the result stays at the default canceled value.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.close_icon);
        // Order matters: mapControllers assigns the views, preferences and editor that onClick and
        // loadFilters both dereference.
        mapControllers();
        onClick();
        loadFilters();
    }


    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with Util.getLocaleContextWrapper before the activity uses it, so
        // the layout and strings loaded later go through the wrapped context.
        super.attachBaseContext(Util.getLocaleContextWrapper(context));
    }

    private void mapControllers(){

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        checkBox_special_offers = findViewById(R.id.checkbox_special_offers);
        checkBox_health_check  = findViewById(R.id.checkbox_health_check);
        checkBox_hospital  = findViewById(R.id.checkbox_hospital);
        checkBox_diagnostic = findViewById(R.id.checkbox_diagnostic);
        checkBox_pharmacies  = findViewById(R.id.checkbox_pharmacies);
        checkBox_lifestyle = findViewById(R.id.checkbox_lifestyle);
        checkBox_food = findViewById(R.id.checkbox_food);
        checkBox_medicine = findViewById(R.id.checkbox_medicines);
        linearlayout_health_check  = findViewById(R.id.linearlayout_health_check);
        button_apply_filter  = findViewById(R.id.discount_filters_apply_filter_button);
        // The health check filter is hidden on the METONIC channel
        if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())){
            linearlayout_health_check.setVisibility(View.GONE);
        }
    }

    private void loadFilters(){

        // Each missing key reads as false, so on first use every box starts unchecked. The field
        // is assigned before setChecked, and the listener already attached by onClick writes the
        // same value if the state changes, so field and checkbox agree.
        filter_special_offer = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_SPECIAL_OFFER), false);
        checkBox_special_offers.setChecked(filter_special_offer);
        filter_health_check = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_HEALTH_CHECK), false);
        checkBox_health_check.setChecked(filter_health_check);
        filter_hospital = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_HOSPITAL), false);
        checkBox_hospital.setChecked(filter_hospital);
        filter_diagnostic_center = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_DIAGNOSTICS), false);
        checkBox_diagnostic.setChecked(filter_diagnostic_center);
        filter_pharmacies = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_PHARMACIES), false);
        checkBox_pharmacies.setChecked(filter_pharmacies);
        filter_lifestyle = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_LIFESTYLE), false);
        checkBox_lifestyle.setChecked(filter_lifestyle);
        // Food and medicine are only restored to their checkboxes, because the apply click reads
        // those two boxes directly.
        checkBox_food.setChecked(preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_FOOD), false));
        checkBox_medicine.setChecked(preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_MEDICINE), false));
    }
    private void onClick(){

        // Each listener copies the new state into its field; for example, ticking the hospital box
        // sets filter_hospital to true, but nothing is stored until apply is pressed.
        checkBox_special_offers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter_special_offer = isChecked;
            }
        });

        checkBox_health_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter_health_check = isChecked;
            }
        });

        checkBox_hospital.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter_hospital = isChecked;
            }
        });

        checkBox_diagnostic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter_diagnostic_center = isChecked;
            }
        });

        checkBox_pharmacies.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter_pharmacies = isChecked;
            }
        });

        checkBox_lifestyle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter_lifestyle = isChecked;
            }
        });

        button_apply_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_SPECIAL_OFFER),filter_special_offer);
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_HEALTH_CHECK),filter_health_check);
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_HOSPITAL),filter_hospital);
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_DIAGNOSTICS),filter_diagnostic_center);
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_PHARMACIES),filter_pharmacies);
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_LIFESTYLE),filter_lifestyle);
                // These two values come from the checkbox state at the moment of the click, not
                // from a field.
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_FOOD),checkBox_food.isChecked());
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_MEDICINE),checkBox_medicine.isChecked());
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the caller can read the new values as soon as it receives the
                // result.
                sh_editor.apply();
                // The Intent carries no extras; RESULT_OK alone tells the caller that the filters
                // were saved.
                Intent intent  = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
