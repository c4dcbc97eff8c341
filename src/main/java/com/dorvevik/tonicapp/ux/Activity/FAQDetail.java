/*
 * Shows one support question and its HTML answer, chosen by the int "QUESTION" intent extra.
 * onCreate sets up the toolbar with the support title and back navigation, reads the extra, and
 * then configureUI fills the question TextView and loads the answer into a WebView. Questions 5 to
 * 10 appear only when the current operator equals the text of KEnum.Operator.GP.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class FAQDetail extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * In this class only setupAnswer writes this view; configureUI puts the answers in the WebView
     * instead.
     */
    TextView textView_question;
    TextView textView_answer;
    /**
     * This is 0 when the caller leaves out the extra. 0, or any value outside 1 to 10, matches no
     * case, so the views keep their layout content.
     */
    int question_number;
    WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_details);

        // Keeps the status bar visible on every API level, the same way as in the city list
        // screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar,getString(R.string.home_support));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must be read before configureUI, which switches on it.
        question_number = getIntent().getIntExtra("QUESTION", 0);
        configureUI();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }
    private void configureUI() {
        textView_question = findViewById(R.id.faq_details_textView_question);
        textView_answer = findViewById(R.id.faq_details_textView_answer);

        // Answers go into the WebView because they are HTML resources. loadDataWithBaseURL with a
        // null base and UTF-8 encoding renders each one as text/html.
        webview = findViewById(com.dorvevik.tonicapp.metlife.R.id.webview);
        switch (question_number) {
            case 1:
                textView_question.setText(getString(R.string.sunpport_question_one));
                // Questions 1 and 2 build their text with FormatWithLocale.withString, passing the
                // app's customer care number. For question 2 this is done for the question as well
                // as the answer.
                webview.loadDataWithBaseURL(null, FormatWithLocale.INSTANCE.withString(this, getString(R.string.support_answer_one), TonicApplication.tonicApplication.getCustomerCareNumber()), "text/html", "UTF-8", null);
                break;
            case 2:
                textView_question.setText(FormatWithLocale.INSTANCE.withString(this, getString(R.string.support_question_two), TonicApplication.tonicApplication.getCustomerCareNumber()));
                webview.loadDataWithBaseURL(null, FormatWithLocale.INSTANCE.withString(this, getString(R.string.support_answer_two), TonicApplication.tonicApplication.getCustomerCareNumber()), "text/html", "UTF-8", null);
                break;
            case 3:
                textView_question.setText(getString(R.string.supoort_question_three));
                // Questions 3 and 4 load their answer strings unchanged.
                webview.loadDataWithBaseURL(null, getString(R.string.support_answer_three), "text/html", "UTF-8", null);
                break;
            case 4:
                textView_question.setText(getString(R.string.support_question_four));
                webview.loadDataWithBaseURL(null, getString(R.string.support_answer_four), "text/html", "UTF-8", null);
                break;
            case 5:
                // Operator gate: for any other operator, cases 5 to 10 set nothing and leave the
                // views as laid out.
                if (TonicApplication.tonicApplication.getOperator().equals(KEnum.Operator.GP.getText())) {
                    textView_question.setText(getString(R.string.support_question_five));
                    webview.loadDataWithBaseURL(null, getString(R.string.support_answer_five), "text/html", "UTF-8", null);
                }
                break;
            case 6:
                if (TonicApplication.tonicApplication.getOperator().equals(KEnum.Operator.GP.getText())) {
                    textView_question.setText(getString(R.string.support_question_six));
                    webview.loadDataWithBaseURL(null, getString(R.string.support_answer_six), "text/html", "UTF-8", null);
                }
                break;
            case 7:
                if (TonicApplication.tonicApplication.getOperator().equals(KEnum.Operator.GP.getText())) {
                    textView_question.setText(getString(R.string.support_question_seven));
                    webview.loadDataWithBaseURL(null, getString(R.string.support_answer_seven), "text/html", "UTF-8", null);
                }
                break;
            case 8:
                if (TonicApplication.tonicApplication.getOperator().equals(KEnum.Operator.GP.getText())) {
                    textView_question.setText(getString(R.string.support_question_eight));
                    webview.loadDataWithBaseURL(null, getString(R.string.support_answer_eight), "text/html", "UTF-8", null);
                }
                break;
            case 9:
                if (TonicApplication.tonicApplication.getOperator().equals(KEnum.Operator.GP.getText())) {
                    textView_question.setText(getString(R.string.support_question_nine));
                    webview.loadDataWithBaseURL(null, getString(R.string.support_answer_nine), "text/html", "UTF-8", null);
                }
                break;
            case 10:
                if (TonicApplication.tonicApplication.getOperator().equals(KEnum.Operator.GP.getText())) {
                    textView_question.setText(getString(R.string.support_question_ten));
                    webview.loadDataWithBaseURL(null, getString(R.string.support_answer_ten), "text/html", "UTF-8", null);
                }
                break;
        }
    }

    /**
     * Renders HTML into textView_answer. On API 24 and up it uses fromHtml with compact mode,
     * which separates block elements with single line breaks; older versions use the one-argument
     * form.
     */
    private void setupAnswer(String answer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_answer.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView_answer.setText(Html.fromHtml(answer));
        }
    }
}
