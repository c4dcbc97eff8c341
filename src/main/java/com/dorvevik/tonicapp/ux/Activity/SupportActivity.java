/*
 * Support screen listing ten FAQ questions, with rows for calling customer care, reporting a
 * problem and leaving feedback. onCreate sets up the toolbar, then creates a single FAQDetail
 * intent. mapController looks up the views and fills in the customer care number. onQuestionClick
 * then attaches the click handlers. Each question click writes its number, 1 to 10, into the
 * shared intent as the "QUESTION" extra and starts FAQDetail. The number comes from
 * TonicApplication.tonicApplication and is used in three places: the call row's text, the second
 * question's text and the dial action.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Fragment.FeedbackFragmentDialogue;
import com.dorvevik.tonicapp.ux.Fragment.ReportProblemDialog;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class SupportActivity extends AppCompatActivity {


    TextView textView_question_one;
    TextView textView_question_two;
    TextView textView_question_three;
    TextView textView_question_four;
    TextView textView_question_five;
    TextView textView_question_six;
    TextView textView_question_seven;
    TextView textView_question_eight;
    TextView textView_question_nine;
    TextView textView_question_ten;
    TextView txtChargeApplay;
    LinearLayout linearLayout_call;
    LinearLayout linearLayout_report;
    LinearLayout linearLayout_feedback;
    /**
     * Made once and reused by all ten question handlers; each putExtra overwrites "QUESTION", so a
     * started FAQDetail receives only the number of the last click.
     */
    Intent FAQDetailIntent;
    private Toolbar toolbar;
    LinearLayout hrFive, hrSix;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_faq);
        // Below Jelly Bean the fullscreen flag is cleared; from Jelly Bean on,
        // SYSTEM_UI_FLAG_VISIBLE asks for the system bars to be shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the line above, so these calls act
        // on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Utility.setPageTitle(toolbar, getString(R.string.home_support));
        // The toolbar's up arrow acts as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Created before onQuestionClick, because every question listener uses this one intent.
        FAQDetailIntent = new Intent(SupportActivity.this, FAQDetail.class);
        mapController();
        onQuestionClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Strings on this screen resolve through the context returned by
        // Util.getLocaleContextWrapper.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapController() {
        textView_question_one = findViewById(R.id.faq_textView_question_one);
        textView_question_two = findViewById(R.id.faq_textView_question_two);
        textView_question_three = findViewById(R.id.faq_textView_question_three);
        textView_question_four = findViewById(R.id.faq_textView_question_four);
        textView_question_five = findViewById(R.id.faq_textView_question_five);
        textView_question_six = findViewById(R.id.faq_textView_question_six);
        textView_question_seven = findViewById(R.id.faq_textView_question_seven);
        textView_question_eight = findViewById(R.id.faq_textView_question_eight);
        textView_question_nine = findViewById(R.id.faq_textView_question_nine);
        textView_question_ten = findViewById(R.id.faq_textView_question_ten);
        txtChargeApplay = findViewById(R.id.txtChargeApplay);
        linearLayout_call = findViewById(R.id.linear_layout_support_call_now);
        linearLayout_report = findViewById(R.id.linear_layout_support_reporter_problem);
        linearLayout_feedback = findViewById(R.id.linear_layout_support_feedback);
        hrFive = findViewById(R.id.hrFive);
        hrSix = findViewById(R.id.hrSix);
        TextView txtViewCall = findViewById(R.id.txtViewCall);
        // CALL_789 is used as a format template, and the customer care number is inserted by
        // FormatWithLocale.INSTANCE.withString.
        txtViewCall.setText(FormatWithLocale.INSTANCE.withString(this, getString(R.string.CALL_789), TonicApplication.tonicApplication.getCustomerCareNumber()));

        // The charge notice is hidden when the METONIC channel value equals "METONICAPP";
        // otherwise it stays as the layout defines it.
        if ("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())) {
            txtChargeApplay.setVisibility(View.GONE);
        }
    }

    /**
     * Also fills question two's text, because that question needs the customer care number
     * inserted at runtime.
     */
    private void onQuestionClick() {
        textView_question_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailIntent.putExtra("QUESTION", 1);
                // FAQDetail reads 1 to 10 from "QUESTION" to choose its content; a click on
                // question four sends 4.
                startActivity(FAQDetailIntent);
            }
        });
        // Formats the support_question_two template with the same number the call row and the dial
        // action use.
        textView_question_two.setText(FormatWithLocale.INSTANCE.withString(this, getString(R.string.support_question_two), TonicApplication.tonicApplication.getCustomerCareNumber()));
        textView_question_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailIntent.putExtra("QUESTION", 2);
                startActivity(FAQDetailIntent);
            }
        });
        textView_question_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailIntent.putExtra("QUESTION", 3);
                startActivity(FAQDetailIntent);
            }
        });
        textView_question_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailIntent.putExtra("QUESTION", 4);
                startActivity(FAQDetailIntent);
            }
        });
        textView_question_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailIntent.putExtra("QUESTION", 5);
                startActivity(FAQDetailIntent);
            }
        });
        textView_question_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailIntent.putExtra("QUESTION", 6);
                startActivity(FAQDetailIntent);
            }
        });
        textView_question_seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailIntent.putExtra("QUESTION", 7);
                startActivity(FAQDetailIntent);
            }
        });
        textView_question_eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailIntent.putExtra("QUESTION", 8);
                startActivity(FAQDetailIntent);
            }
        });
        textView_question_nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailIntent.putExtra("QUESTION", 9);
                startActivity(FAQDetailIntent);
            }
        });
        textView_question_ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailIntent.putExtra("QUESTION", 10);
                startActivity(FAQDetailIntent);
            }
        });
        linearLayout_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so the user confirms it.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The "tel:" scheme is needed for the dialer to treat the data as a phone number.
                intent.setData(Uri.parse("tel:" + TonicApplication.tonicApplication.getCustomerCareNumber()));
                startActivity(intent);
            }
        });
        linearLayout_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog with this activity as its context and shows it.
                new ReportProblemDialog(SupportActivity.this).show();
            }
        });
        linearLayout_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the report row, each click shows a fresh feedback dialog tied to this
                // activity.
                new FeedbackFragmentDialogue(SupportActivity.this).show();
            }
        });
    }
}
