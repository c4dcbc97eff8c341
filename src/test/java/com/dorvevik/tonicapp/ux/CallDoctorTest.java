package com.dorvevik.tonicapp.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.activity.SpecialityAppointmentSelectActivity;
import com.dorvevik.tonicapp.feature.chat.ChatHomeActivity;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.feature.home.activity.AboutWebviewActivity;
import com.dorvevik.tonicapp.ux.Activity.CallDoctorActivity;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CallDoctorTest extends UxTest {

    @Test
    public void callDoctorDialsAndOpensWhatTheCatalogAllows() {
        signIn("8801700000351");
        CallDoctorActivity screen = launch(CallDoctorActivity.class);
        screen.findViewById(R.id.call_doctor_linear_layout_call).performClick();
        assertEquals(TonicApplication.tonicApplication.getCustomerCareNumber(), dialed(nextStarted()));
        screen.findViewById(R.id.call_doctor_linear_layout_chat).performClick();
        assertEquals(ChatHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.call_doctor_linear_layout_appointment).performClick();
        assertEquals(SpecialityAppointmentSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aServiceOutsideThePackageIsRefused() {
        signIn("8801700000352");
        User user = storedUser();
        user.userCatalog.isActiveChat = false;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.USER), new Gson().toJson(user)).commit();
        CallDoctorActivity screen = launch(CallDoctorActivity.class);
        screen.findViewById(R.id.call_doctor_linear_layout_chat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theAboutPageLoadsItsPageAndHidesTheProgressWhenDone() {
        AboutWebviewActivity about = openFromHome("8801700000354", R.id.menu_about);
        WebView page = about.findViewById(R.id.webview);
        assertEquals(app.getString(R.string.about_url), shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, about.findViewById(R.id.progress_bar).getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, app.getString(R.string.about_url));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, about.findViewById(R.id.progress_bar).getVisibility());
    }
}
