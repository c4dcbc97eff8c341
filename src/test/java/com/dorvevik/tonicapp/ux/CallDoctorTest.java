/*
 * Drives the call-doctor and upgrade-message screens, each launched directly after signing in a
 * distinct member. The test clicks views and inspects the intents the app starts. A call must
 * become a dial intent carrying the customer care number held by the application object. Chat and
 * appointment clicks must start their own screens. When the stored user's catalog turns chat off,
 * the chat click must raise a dialog and start nothing.
 */
package com.dorvevik.tonicapp.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.activity.SpecialityAppointmentSelectActivity;
import com.dorvevik.tonicapp.feature.chat.ChatHomeActivity;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.ux.Activity.CallDoctorActivity;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Activity.UpgradePackageMessageActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CallDoctorTest extends UxTest {

    @Test
    public void callDoctorDialsAndOpensWhatTheCatalogAllows() {
        signIn("8801700000351");
        CallDoctorActivity screen = launch(CallDoctorActivity.class);
        screen.findViewById(R.id.call_doctor_linear_layout_call).performClick();
        // dialed yields the number part of the dial URI, or null when the action is not
        // ACTION_DIAL, so a wrong action also fails this equality.
        assertEquals(TonicApplication.tonicApplication.getCustomerCareNumber(), dialed(nextStarted()));
        screen.findViewById(R.id.call_doctor_linear_layout_chat).performClick();
        assertEquals(ChatHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.call_doctor_linear_layout_appointment).performClick();
        assertEquals(SpecialityAppointmentSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aServiceOutsideThePackageIsRefused() {
        signIn("8801700000352");
        // The signed-in user is read back from default preferences as JSON, edited and written
        // again.
        User user = storedUser();
        user.userCatalog.isActiveChat = false;
        // commit writes synchronously, so the screen launched on the next line already reads chat
        // as inactive.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.USER), new Gson().toJson(user)).commit();
        CallDoctorActivity screen = launch(CallDoctorActivity.class);
        screen.findViewById(R.id.call_doctor_linear_layout_chat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A null next-started activity proves the refused service opened no screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theUpgradeMessageNamesThePackageAndDialsCareAfterConfirming() {
        signIn("8801700000353");
        // The membershipType extra TONIC_BASIC is expected to appear in the title as the readable
        // name "Tonic Basic".
        UpgradePackageMessageActivity screen = launch(new Intent(app, UpgradePackageMessageActivity.class).putExtra("membershipType", "TONIC_BASIC"));
        assertTrue(((TextView) screen.findViewById(R.id.txtViewTitle2)).getText().toString().contains("Tonic Basic"));
        // The dial button asks first; only the confirm dialog's positive button leads to the dial
        // intent checked below.
        screen.findViewById(R.id.btnDial789).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TonicApplication.tonicApplication.getCustomerCareNumber(), dialed(nextStarted()));
    }
}
