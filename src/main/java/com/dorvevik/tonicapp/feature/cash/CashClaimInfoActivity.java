/*
 * Shows a static information layout under a titled toolbar; the up arrow finishes the screen.
 */
package com.dorvevik.tonicapp.feature.cash;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

/**
 * How cash claims work and the terms a claim is filed under, opened from the claim screens' menu.
 */
public class CashClaimInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_claim_info);
        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        // The title is set on the toolbar through Utility before the toolbar becomes the action
        // bar.
        Utility.setPageTitle(toolbar, getString(R.string.cash_claim_info_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // finish() rather than onBackPressed, so up closes this screen directly.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies Util's locale wrapper before resources are read.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }
}
