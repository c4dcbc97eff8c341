/*
 * Shows the screen for a failed payment and fills its text from the launching intent. onCreate
 * sets up the toolbar, then mapControllers binds the views and picks the message from the
 * FAILED_MESSAGE extra. It also hides the continue-as-free option unless IS_FROM_REGISTRATION is
 * true. The click handlers go back to retry, open HomeNavActivity, dial customer care or open a
 * ReportProblemDialog.
 */
package com.dorvevik.tonicapp.feature.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Fragment.ReportProblemDialog;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class FailedPaymentActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView textView_info, textView_or;
    private Button button_try_again, button_continue_as_free;
    private LinearLayout linearLayout_call_now, linearLayout_report ;

    private boolean isFromRegisration;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_failed);

        // Below Jelly Bean the fullscreen window flag is cleared; on later versions the decor
        // view's system UI flags are reset to visible, so the status bar shows either way.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        toolbar = findViewById(R.id.tonic_toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is called on
        // the next lines.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Utility.setPageTitle(toolbar, getString(R.string.payment_failed_page_title));

        mapControllers();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by Util.getLocaleContextWrapper becomes the base, so later resource
        // lookups such as getString go through it.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {
        button_try_again = findViewById(R.id.button_payment_failed_try_again);
        button_continue_as_free = findViewById(R.id.button_payment_failed_continue);

        linearLayout_call_now = findViewById(R.id.linear_layout_payment_failed_call_now);
        linearLayout_report = findViewById(R.id.linear_layout_payment_failed_reporter_problem);

        textView_info = findViewById(R.id.payment_failed_info);
        textView_or = findViewById(R.id.payment_failed_or);

        Intent intent = getIntent();
        // An empty FAILED_MESSAGE falls back to the page title text. VendorPaymentActivity sends
        // an empty string on iPay failure and when a bKash failure has no errorMessage.
        if (getIntent().getStringExtra("FAILED_MESSAGE").equalsIgnoreCase("")) {
            textView_info.setText(getString(R.string.payment_failed_page_title));
        } else {
            textView_info.setText(getIntent().getStringExtra("FAILED_MESSAGE"));
        }


        // Defaults to false when the extra is absent, and VendorPaymentActivity does not set it,
        // so screens opened from there hide the continue button and the "or" label.
        isFromRegisration = intent.getBooleanExtra("IS_FROM_REGISTRATION", false);
        if (!isFromRegisration) {
            button_continue_as_free.setVisibility(View.GONE);
            textView_or.setVisibility(View.GONE);

        }

        // Retrying is just going back: VendorPaymentActivity finishes itself right after starting
        // this screen, so back does not land on the web payment page.
        button_try_again.setOnClickListener(view -> onBackPressed());

        button_continue_as_free.setOnClickListener(v -> {
            // This screen is not finished here, so it stays below HomeNavActivity in the back
            // stack.
            startActivity(new Intent(this, HomeNavActivity.class));
        });

        linearLayout_call_now.setOnClickListener(view -> {
            // The dial string is built from the CALL_789 format and the application's customer
            // care number, the same text that is set on txtViewCall below.
            callCustomerCare(FormatWithLocale.INSTANCE.withString(this, getString(R.string.CALL_789), TonicApplication.tonicApplication.getCustomerCareNumber()));
        });

        linearLayout_report.setOnClickListener(view -> {
            new ReportProblemDialog(this).show();
        });
        TextView call = findViewById(R.id.txtViewCall);
        call.setText (FormatWithLocale.INSTANCE.withString(this, getString(R.string.CALL_789),TonicApplication.tonicApplication.getCustomerCareNumber() ));


    }

    private void callCustomerCare(String phoneNumber) {
        Utility.callCustomerCare(phoneNumber, this);
    }
}
