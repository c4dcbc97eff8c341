/*
 * Shows a package-upgrade message screen. It sets up a toolbar whose back arrow acts as the back
 * button, and reads the stored user from default shared preferences as JSON. When the launching
 * intent carries a "membershipType" extra, it appends that user's catalog title to the heading. It
 * then renders two HTML-formatted texts and wires a button that dials the customer care number.
 * attachBaseContext applies the locale before onCreate, so every getString here resolves in the
 * chosen language.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class UpgradePackageMessageActivity extends AppCompatActivity {

    TextView txtViewTitle2;
    TextView txtViewTitle3;
    Button btnDial789;

    private String current_language;
    SharedPreferences preferences;
    User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_package_message);

        // Both branches leave the status bar visible: older releases clear the fullscreen window
        // flag, and newer ones set the visible system UI flag on the decor view.
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran first;
        // swapping these lines would make this call dereference null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        Utility.setPageTitle(toolbar, getString(R.string.package_upgrade_title));


        current_language = User.selectedLanguage(UpgradePackageMessageActivity.this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Gson yields null when the USER preference is missing or empty, so the catalog branch
        // below needs a stored user.
        user = new Gson().fromJson(preferences.getString(getString(R.string.USER), ""), User.class);

        String title2=getString(R.string.PACKAGE_UPGRADE_TITLE2);
        // Only the presence of the extra is tested, never its value. For example, with any extra
        // and English selected, the heading becomes PACKAGE_UPGRADE_TITLE2 plus a space plus
        // catalogTitle.
        if(getIntent().getStringExtra("membershipType")!=null){
            // Any language other than the English resource value falls through to
            // catalogTitleBangali.
            if(current_language.equalsIgnoreCase(getString(R.string.LANGUAGE_ENGLISH)))
                title2=title2 +" "+user.userCatalog.catalogTitle;
            else
                title2=title2 +" "+user.userCatalog.catalogTitleBangali;

        }



        txtViewTitle2 = findViewById(R.id.txtViewTitle2);
        txtViewTitle3 = findViewById(R.id.txtViewTitle3);
        btnDial789 = findViewById(R.id.btnDial789);

        // On N and later the heading uses compact HTML mode, while the second text below uses
        // legacy mode; older releases take the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            txtViewTitle2.setText(Html.fromHtml(title2,  Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtViewTitle2.setText(Html.fromHtml(title2));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            txtViewTitle3.setText(Html.fromHtml(getString(R.string.PACKAGE_UPGRADE_TITLE3),  Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtViewTitle3.setText(Html.fromHtml(getString(R.string.PACKAGE_UPGRADE_TITLE3)));
        }

        // The label is built from the application's customer care number. The click handler
        // rebuilds the same formatted string and passes that whole label text to
        // Utility.callCustomerCare.
        btnDial789.setText(FormatWithLocale.INSTANCE.withString(this,getString(R.string.PACKAGE_DIAL_789), TonicApplication.tonicApplication.getCustomerCareNumber()));
        btnDial789.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradePackageMessageActivity.this.callCustomerCare(FormatWithLocale.INSTANCE.withString(UpgradePackageMessageActivity.this,getString(R.string.PACKAGE_DIAL_789), TonicApplication.tonicApplication.getCustomerCareNumber()));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapper must be applied before super.attachBaseContext, so that resources loaded
        // afterwards use the selected locale.
        Context context = Util.getLocaleContextWrapper(base);
        super.attachBaseContext(context);
    }

    private void callCustomerCare(String cc_number) {
        Utility.callCustomerCare(cc_number, this);
    }


}
