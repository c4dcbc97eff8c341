package com.dorvevik.tonicapp.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.Activity.FAQDetail;
import com.dorvevik.tonicapp.ux.Activity.SettingsActivity;
import com.dorvevik.tonicapp.ux.Activity.SupportActivity;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.StubServer;
import stubserver.routes.CoreRoutes;

public class SettingsSupportTest extends UxTest {

    @Test
    public void eachSettingIsSentAsAProfileUpdateAndKept() {
        String msisdn = "8801700000301";
        SettingsActivity settings = openFromHome(msisdn, R.id.menu_settings);
        Switch sms = settings.findViewById(R.id.settings_switch_sms);
        assertTrue(sms.isChecked());

        sms.performClick();
        String path = "/core/members/" + msisdn + "/profile";
        waitUntil(() -> server.last("PUT", path) != null && !storedUser().isPromotionalSMS);
        JsonObject sent = server.last("PUT", path).body();
        assertEquals("No", sent.getAsJsonObject("notifications").get("promotional_SMS").getAsString());
        assertEquals("Yes", sent.getAsJsonObject("notifications").get("push_notification").getAsString());
        assertEquals("No", server.area(CoreRoutes.class).member(msisdn).getAsJsonObject("notifications").get("promotional_SMS").getAsString());

        ((RadioButton) settings.findViewById(R.id.settings_radioButton_bangla)).performClick();
        waitUntil(() -> "bn".equals(storedUser().lang));
        assertEquals("bn", server.last("PUT", path).body().getAsJsonObject("preferences").get("lang").getAsString());
        assertEquals("bn", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.APP_LANGUAGE), ""));
    }

    @Test
    public void supportOpensEachAnswerAndDialsCustomerCare() {
        SupportActivity support = openFromHome("8801700000302", R.id.menu_support);
        support.findViewById(R.id.faq_textView_question_three).performClick();
        Intent faq = nextStarted();
        assertEquals(3, faq.getIntExtra("QUESTION", 0));
        FAQDetail detail = launch(faq);
        assertEquals(app.getString(R.string.supoort_question_three),
                ((TextView) detail.findViewById(R.id.faq_details_textView_question)).getText().toString());

        support.findViewById(R.id.linear_layout_support_call_now).performClick();
        assertEquals(TonicApplication.tonicApplication.getCustomerCareNumber(), dialed(nextStarted()));
    }

    @Test
    public void billingAnswersAreLeftOutForOtherOperators() {
        TonicApplication.tonicApplication.setOperator("NON_GP");
        FAQDetail detail = launch(new Intent(app, FAQDetail.class).putExtra("QUESTION", 6));
        assertEquals("", ((TextView) detail.findViewById(R.id.faq_details_textView_question)).getText().toString());
    }
}
