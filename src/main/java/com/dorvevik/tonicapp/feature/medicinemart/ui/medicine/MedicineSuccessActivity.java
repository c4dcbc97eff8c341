/*
 * Shows the confirmation screen after a medicine order. It displays the id from the launching
 * intent's "orderId" extra and the customer-care number, and offers four ways out. The call card
 * dials customer care. The home button and the back action both restart HomeNavActivity as a fresh
 * task. The order-history link opens OrderHistoryActivity on top of this screen, and the partner
 * image opens an external web page. onCreate must set the layout before setView runs, because
 * setView looks up every view from that layout.
 */
package com.dorvevik.tonicapp.feature.medicinemart.ui.medicine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class MedicineSuccessActivity extends AppCompatActivity {

    /**
     * These view references are filled by setView and stay null until onCreate has called it.
     */
    CardView cardViewCall;
    Button btnHome;
    TextView txtViewOrderId,txtViewSeeOrderHistory;
    ImageView imageViewEpharma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_success);

        // Keep the system bars visible
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // TONIC TOOLBAR
        Toolbar toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow goes through onBackPressed, so it also lands on a fresh home
        // screen instead of the previous screen.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        Utility.setPageTitle(toolbar, getString(R.string.appointment_success_page_title));

        setView();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through Util.getLocaleContextWrapper before the activity resolves
        // any resources or strings from it.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first. The flags then clear the whole task
        // before HomeNavActivity starts, so the order screens behind this one are dropped rather
        // than returned to.
        super.onBackPressed();
        // Go to HomeNavActivity
        Intent intent = new Intent(MedicineSuccessActivity.this, HomeNavActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void setView() {

        // Initialize UI Component
        cardViewCall = findViewById(R.id.cardViewCall);
        btnHome = findViewById(R.id.btnHome);
        txtViewOrderId = findViewById(R.id.txtViewOrderId);
        txtViewSeeOrderHistory = findViewById(R.id.txtViewSeeOrderHistory);
        imageViewEpharma = findViewById(R.id.imageViewEpharma);

        String orderID = getIntent().getStringExtra("orderId");

        TextView txtViewCall = findViewById(R.id.txtViewCall);
        // The label is built from the localized CALL_789 format and the application's
        // customer-care number, the same number the call card dials.
        txtViewCall.setText(FormatWithLocale.INSTANCE.withString(this,getString(R.string.CALL_789), TonicApplication.tonicApplication.getCustomerCareNumber()));

        // Any id whose text contains "null" shows the not-set placeholder. An id such as "A123" is
        // shown as is.
        if(orderID.contains("null")){
            txtViewOrderId.setText(getString(R.string.profile_not_set));
        }
        else{
            txtViewOrderId.setText(orderID);
        }

        cardViewCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial string is built from the localized PACKAGE_DIAL_789 format and the
                // customer-care number, then handed to Utility.callCustomerCare with this
                // activity.
                Utility.callCustomerCare(FormatWithLocale.INSTANCE.withString(MedicineSuccessActivity.this,getString(R.string.PACKAGE_DIAL_789), TonicApplication.tonicApplication.getCustomerCareNumber()),
                        MedicineSuccessActivity.this);
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to HomeNavActivity
                Intent intent = new Intent(MedicineSuccessActivity.this, HomeNavActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        txtViewSeeOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No task-clearing flags are set here, so going back from the history returns to
                // this success screen.
                Intent intent = new Intent(MedicineSuccessActivity.this,OrderHistoryActivity.class);
                startActivity(intent);
            }
        });

        imageViewEpharma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that handles ACTION_VIEW for this web address opens it, usually a
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://medicine-partner.example"));
                startActivity(intent);
            }
        });
    }


}
