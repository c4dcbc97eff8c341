package com.dorvevik.tonicapp.feature.tonic_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.payment.activity.ConfirmPaymentActivity;
import com.dorvevik.tonicapp.ux.Activity.VerificationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.routes.CoreRoutes;

/** Choosing a package: terms, ID verification, the eligibility check, customer care; the status screen. */
public class PackageTest extends AppTest {

    /** Signs in a member of the package, with an ID on file when verified. */
    static JsonObject member(AppTest test, String msisdn, String packageCode, boolean verified) {
        JsonObject m = test.server.area(CoreRoutes.class).member(msisdn);
        m.getAsJsonObject("memberInfo").addProperty("membership_type", packageCode);
        if (verified) {
            JsonObject id = new JsonObject();
            id.addProperty("id_type", "NID");
            id.addProperty("id_no", "1990123456789");
            m.getAsJsonArray("verifications").add(id);
        }
        test.signIn(msisdn);
        return m;
    }

    /** Opens the package screen, picks a package and continues, ticking the terms first. */
    private PackageActivity choose(int packageButton) {
        PackageActivity screen = launch(PackageActivity.class);
        screen.findViewById(packageButton).performClick();
        Button proceed = screen.findViewById(R.id.button_package_upgrade);
        assertFalse(proceed.isEnabled());
        screen.findViewById(R.id.checkBox_package_terms_conditions).performClick();
        assertTrue(proceed.isEnabled());
        proceed.performClick();
        return screen;
    }

    @Test
    public void memberWithoutIdVerifiesBeforeConfirming() {
        member(this, "8801700000701", "TONIC_BASIC", false);
        choose(R.id.button_package_mass);
        Intent verify = nextStarted();
        assertEquals(VerificationActivity.class.getName(), verify.getComponent().getClassName());

        VerificationActivity screen = launch(verify);
        EditText id = screen.findViewById(R.id.editTextNid), again = screen.findViewById(R.id.editTextNidAgain);
        id.setText("12345678901");
        again.setText("12345678901");
        screen.findViewById(R.id.btnContinue).performClick();
        again.setText("1990123456780");
        id.setText("1990123456789");
        screen.findViewById(R.id.btnContinue).performClick();
        assertNull(server.last("POST", "/core/verificationIds/8801700000701"));

        again.setText("1990123456789");
        screen.findViewById(R.id.btnContinue).performClick();
        Intent confirm = nextStarted();
        assertEquals(ConfirmPaymentActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("TONIC_ASHA", confirm.getStringExtra("PACKAGE"));
        assertEquals("NID", server.last("POST", "/core/verificationIds/8801700000701").p("id_type"));
    }

    @Test
    public void theServerDecidesEligibility() {
        member(this, "8801700000702", "TONIC_BASIC", true);
        choose(R.id.button_package_mass);
        assertEquals(ConfirmPaymentActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(server.last("GET", "/core/activate/isEligible/TONIC_ASHA/8801700000702"));

        member(this, "8801700000709", "TONIC_BASIC", true);
        choose(R.id.button_package_mass);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your account has unpaid charges, so the package cannot be changed now.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downgradeIsLeftToCustomerCare() {
        member(this, "8801700000703", "TONIC_ASTHA", true);
        choose(R.id.button_package_free);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("smaller package"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void statusTurnsAutoRenewalOnAndRenewsInGrace() {
        JsonObject more = member(this, "8801700000704", "TONIC_ASHA", true).getAsJsonObject("memberInfo")
                .getAsJsonObject("details").getAsJsonObject("more_info");
        more.addProperty("tonic_plus_grace_period_start_date", LocalDate.now().minusDays(1).toString());
        more.addProperty("tonic_plus_grace_period_end_date", LocalDate.now().plusDays(1).toString());
        PackageStatusActivity screen = launch(PackageStatusActivity.class);
        TextView autoRenewal = screen.findViewById(R.id.txtViewAutoRenew);
        waitUntil(() -> autoRenewal.getText().length() > 0);
        assertEquals("Off", autoRenewal.getText().toString());

        screen.findViewById(R.id.switchAutoRenew).performClick();
        waitUntil(() -> autoRenewal.getText().toString().equals("On"));
        assertNotNull(server.last("PUT", "/core/members/8801700000704/autoRenewal"));

        screen.findViewById(R.id.btnRenew).performClick();
        Intent renew = nextStarted();
        assertEquals(ConfirmPaymentActivity.class.getName(), renew.getComponent().getClassName());
        assertTrue(renew.getBooleanExtra("RENEW", false));
    }
}
