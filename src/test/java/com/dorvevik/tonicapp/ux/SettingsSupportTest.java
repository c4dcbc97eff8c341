/*
 * Exercises the settings, support, FAQ and about screens against the stub server. Each settings
 * change must go out as a PUT to the member's profile and be kept in the server's member record
 * and in the stored user. Support items must open an FAQ answer by question number, dial customer
 * care, and submit a problem report and feedback through dialogs. The FAQ screen is also launched
 * directly to check a Bangla answer and an operator with the billing answer left out. The about
 * page must hide its progress bar once its page finishes.
 */
package com.dorvevik.tonicapp.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.AboutWebviewActivity;
import com.dorvevik.tonicapp.ux.Activity.FAQDetail;
import com.dorvevik.tonicapp.ux.Activity.SettingsActivity;
import com.dorvevik.tonicapp.ux.Activity.SupportActivity;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.routes.CoreRoutes;
import stubserver.routes.PaymentRoutes;

public class SettingsSupportTest extends UxTest {

    @Test
    public void eachSettingIsSentAsAProfileUpdateAndKept() {
        String msisdn = "8801700000301";
        SettingsActivity settings = openFromHome(msisdn, R.id.menu_settings);
        Switch sms = settings.findViewById(R.id.settings_switch_sms);
        // Promotional SMS starts switched on for a new member.
        assertTrue(sms.isChecked());

        sms.performClick();
        String path = "/core/members/" + msisdn + "/profile";
        // Waits until a PUT was recorded and the stored user shows promotional SMS off.
        waitUntil(() -> server.last("PUT", path) != null && !storedUser().isPromotionalSMS);
        JsonObject sent = server.last("PUT", path).body();
        // The whole notifications object is sent: the toggled promotional_SMS becomes "No" while
        // push_notification goes out unchanged as "Yes".
        assertEquals("No", sent.getAsJsonObject("notifications").get("promotional_SMS").getAsString());
        assertEquals("Yes", sent.getAsJsonObject("notifications").get("push_notification").getAsString());
        // The server's member record must hold the change too, not only the request body.
        assertEquals("No", server.area(CoreRoutes.class).member(msisdn).getAsJsonObject("notifications").get("promotional_SMS").getAsString());

        ((RadioButton) settings.findViewById(R.id.settings_radioButton_bangla)).performClick();
        // Bangla is kept as "bn" in three places: the stored user, the PUT's preferences.lang and
        // the APP_LANGUAGE preference.
        waitUntil(() -> "bn".equals(storedUser().lang));
        assertEquals("bn", server.last("PUT", path).body().getAsJsonObject("preferences").get("lang").getAsString());
        assertEquals("bn", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.APP_LANGUAGE), ""));
    }

    @Test
    public void supportOpensEachAnswerAndDialsCustomerCare() {
        SupportActivity support = openFromHome("8801700000302", R.id.menu_support);
        support.findViewById(R.id.faq_textView_question_three).performClick();
        // The third question passes QUESTION as the int 3; the default 0 would mean the extra is
        // missing.
        Intent faq = nextStarted();
        assertEquals(3, faq.getIntExtra("QUESTION", 0));
        // Launching the captured intent shows the question text from the matching string resource.
        FAQDetail detail = launch(faq);
        assertEquals(app.getString(R.string.supoort_question_three),
                ((TextView) detail.findViewById(R.id.faq_details_textView_question)).getText().toString());

        support.findViewById(R.id.linear_layout_support_call_now).performClick();
        assertEquals(TonicApplication.tonicApplication.getCustomerCareNumber(), dialed(nextStarted()));
    }

    @Test
    public void aProblemReportNeedsADescriptionAndFeedbackIsSent() {
        String msisdn = "8801700000303";
        SupportActivity support = openFromHome(msisdn, R.id.menu_support);
        support.findViewById(R.id.linear_layout_support_reporter_problem).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        Spinner types = report.findViewById(R.id.spinnerReportType);
        // The report-type spinner fills asynchronously; three types are expected before
        // submitting.
        waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        EditText details = report.findViewById(R.id.editTextReport);
        report.findViewById(R.id.btnReportSubmit).performClick();
        // Submitting with an empty description must set an error on the field.
        assertNotNull(details.getError());
        // Spinner position 2 is expected to go out as type_id 3.
        types.setSelection(2);
        details.setText("The app closes on the card page");
        report.findViewById(R.id.btnReportSubmit).performClick();
        waitUntil(() -> !report.isShowing());
        // Reads the newest complaint the stub payment routes recorded, the last element of their
        // list.
        JsonObject sent = server.area(PaymentRoutes.class).complaints.get(server.area(PaymentRoutes.class).complaints.size() - 1);
        assertEquals(msisdn, sent.get("msisdn").getAsString());
        assertEquals(3, sent.get("type_id").getAsInt());
        assertEquals("The app closes on the card page", sent.get("details").getAsString());

        support.findViewById(R.id.linear_layout_support_feedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RatingBar) feedback.findViewById(R.id.ratingBarFeedback)).setRating(4);
        ((EditText) feedback.findViewById(R.id.editTextFeedback)).setText("Quick doctor calls");
        feedback.findViewById(R.id.btnFeedbackSubmit).performClick();
        waitUntil(() -> !feedback.isShowing());
        // Feedback is POSTed to the CRM feedback endpoint with the typed text as comment.
        assertEquals("Quick doctor calls", server.last("POST", "/api/v1/crm/feedback").body().get("comment").getAsString());
    }

    @Test
    public void aBanglaAnswerReachesThePageWhole() {
        // The language is stored before launch so the screen reads Bangla when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.APP_LANGUAGE), "bn").commit();
        FAQDetail detail = launch(new Intent(app, FAQDetail.class).putExtra("QUESTION", 3));
        WebView answer = detail.findViewById(R.id.webview);
        // The data passed to loadDataWithBaseURL must equal the entire resource string, so no part
        // of the answer is cut or altered.
        assertEquals(detail.getString(R.string.support_answer_three), shadowOf(answer).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void billingAnswersAreLeftOutForOtherOperators() {
        // The operator is set on the shared application object before the FAQ screen reads it.
        TonicApplication.tonicApplication.setOperator("NON_GP");
        FAQDetail detail = launch(new Intent(app, FAQDetail.class).putExtra("QUESTION", 6));
        // For NON_GP, question 6 is expected to show an empty question text.
        assertEquals("", ((TextView) detail.findViewById(R.id.faq_details_textView_question)).getText().toString());
    }

    @Test
    public void theAboutPageLoadsItsPageAndHidesTheProgressWhenDone() {
        AboutWebviewActivity about = openFromHome("8801700000354", R.id.menu_about);
        WebView page = about.findViewById(R.id.webview);
        assertEquals(app.getString(R.string.about_url), shadowOf(page).getLastLoadedUrl());
        // The progress bar shows while the page loads.
        assertEquals(View.VISIBLE, about.findViewById(R.id.progress_bar).getVisibility());
        // Robolectric's WebView never finishes a page on its own, so the client's callback is
        // called directly; idling then runs the hide it posts.
        shadowOf(page).getWebViewClient().onPageFinished(page, app.getString(R.string.about_url));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, about.findViewById(R.id.progress_bar).getVisibility());
    }
}
