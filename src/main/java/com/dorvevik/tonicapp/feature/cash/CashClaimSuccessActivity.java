/*
 * Shows a screen with a home button, a history button and a toolbar menu, carrying the wallet flag
 * from its isHealthWallet extra into any history screen it opens. Home starts HomeNavActivity and
 * closes the activities below this one in the task, while the history button and the history menu
 * entry open CashClaimHistoryActivity on top. The remaining menu entries open an info screen or
 * show report-problem and feedback dialogs.
 */
package com.dorvevik.tonicapp.feature.cash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Fragment.FeedbackFragmentDialogue;
import com.dorvevik.tonicapp.ux.Fragment.ReportProblemDialog;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class CashClaimSuccessActivity extends AppCompatActivity {

    Button button_history;
    Button button_home;

    boolean isHealthWallet;

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cash_claim_success);

        // Same window setup as the history screen: below Jelly Bean the fullscreen flag is
        // cleared, otherwise the system bars are made visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        toolbar = findViewById(R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, getString(R.string.cash_claim_page_title));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A missing extra yields false, so the history screen opened from here starts on the
        // Regular wallet.
        isHealthWallet = getIntent().getBooleanExtra("isHealthWallet", false);

        mapControllers();
        onClick();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the wrapper from Util.getLocaleContextWrapper before
        // onCreate, so the title string is resolved through it.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.cash_claim_tool_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){

        switch (menuItem.getItemId()) {

            case R.id.cash_claim_menu_info:

                startActivity(new Intent(CashClaimSuccessActivity.this, CashClaimInfoActivity.class));
                break;

            case R.id.cash_claim_menu_sub_one:

                Intent intent = new Intent(CashClaimSuccessActivity.this, CashClaimHistoryActivity.class);
                intent.putExtra("isHealthWallet", isHealthWallet);
                startActivity(intent);
                break;

            case R.id.cash_claim_menu_sub_two:

                ReportProblemDialog reportProblemDialog = new ReportProblemDialog(CashClaimSuccessActivity.this);
                reportProblemDialog.show();
                break;

            case R.id.cash_claim_menu_sub_three:

                FeedbackFragmentDialogue feedbackDialog = new FeedbackFragmentDialogue(CashClaimSuccessActivity.this);
                feedbackDialog.show();
                break;

        }

        return true;
    }

    private void mapControllers(){
        button_history = findViewById(R.id.button_appointment_success_history);
        button_home = findViewById(R.id.button_cash_claims_success_home);
    }

    private void onClick(){
        button_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashClaimSuccessActivity.this, HomeNavActivity.class);
                startActivity(intent);
                // Finishes this activity and those below it in the same task with the same
                // affinity, so back from the new home screen cannot return to this flow.
                finishAffinity();
            }
        });

        button_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike home, this keeps the current screen in the back stack, so back from
                // history returns here.
                Intent intent = new Intent(CashClaimSuccessActivity.this, CashClaimHistoryActivity.class);
                intent.putExtra("isHealthWallet", isHealthWallet);
                startActivity(intent);
            }
        });
    }
}
