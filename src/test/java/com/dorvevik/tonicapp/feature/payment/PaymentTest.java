/*
 * Drives the package and payment screens end to end under Robolectric against the stub server.
 * member() plants a member record and signs in, choose() walks the package screen, confirm() opens
 * the confirmation screen directly, and hasPackage() checks the outcome on the status screen. Each
 * member signed in gets a fresh number. The PaymentRoutes paid flag is shared server state: tests
 * that set it reset it in a finally block, so later steps and tests meet unpaid billing again. The
 * null checks on getNextStartedActivity rely on earlier starts having already been taken by
 * nextStarted().
 */
package com.dorvevik.tonicapp.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.feature.payment.Helper.NavPayment;
import com.dorvevik.tonicapp.feature.payment.activity.ConfirmPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.activity.FailedPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.activity.GeneralPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.activity.SuccessPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.activity.VendorPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.model.Order;
import com.dorvevik.tonicapp.feature.payment.model.PaymentPackage;
import com.dorvevik.tonicapp.feature.tonic_package.PackageActivity;
import com.dorvevik.tonicapp.feature.tonic_package.PackageStatusActivity;
import com.dorvevik.tonicapp.ux.Activity.SplashActivity;
import com.dorvevik.tonicapp.ux.Activity.VerificationActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.routes.CoreRoutes;
import stubserver.routes.PaymentRoutes;

/**
 * Choosing a package (terms, ID verification, eligibility, customer care), its status screen, and paying
 * by airtime, bKash and the gateway page: billing answers unpaid unless a test pays.
 */
public class PaymentTest extends AppTest {

    /** Signs in a member of the package, with an ID on file when verified. */
    private JsonObject member(String msisdn, String packageCode, boolean verified) {
        // The record returned is the one the stub answers from, so callers that edit it, even
        // after sign-in, change what the app reads later.
        JsonObject m = server.area(CoreRoutes.class).member(msisdn);
        m.getAsJsonObject("memberInfo").addProperty("membership_type", packageCode);
        // A verified member gets one NID entry in verifications, which lets choose() reach
        // confirmation without the ID screen.
        if (verified) {
            JsonObject id = new JsonObject();
            id.addProperty("id_type", "NID");
            id.addProperty("id_no", "1990123456789");
            m.getAsJsonArray("verifications").add(id);
        }
        signIn(msisdn);
        return m;
    }

    /** Opens the package screen, picks a package and continues, ticking the terms first. */
    private PackageActivity choose(int packageButton) {
        PackageActivity screen = launch(PackageActivity.class);
        screen.findViewById(packageButton).performClick();
        Button proceed = screen.findViewById(R.id.button_package_upgrade);
        // Proceed stays disabled until the terms box is ticked, so the click on it only counts
        // once the checkbox is set.
        assertFalse(proceed.isEnabled());
        screen.findViewById(R.id.checkBox_package_terms_conditions).performClick();
        assertTrue(proceed.isEnabled());
        proceed.performClick();
        return screen;
    }

    @Test
    public void memberWithoutIdVerifiesBeforeConfirming() {
        member("8801700000701", "TONIC_BASIC", false);
        choose(R.id.button_package_mass);
        // With no ID on file, the package screen sends the member to verification rather than
        // confirmation.
        Intent verify = nextStarted();
        assertEquals(VerificationActivity.class.getName(), verify.getComponent().getClassName());

        VerificationActivity screen = launch(verify);
        EditText id = screen.findViewById(R.id.editTextNid), again = screen.findViewById(R.id.editTextNidAgain);
        // First try: matching 11-digit numbers. Second try: 13 digits that differ in the last
        // place. The assertNull below shows that neither try reached the server.
        id.setText("12345678901");
        again.setText("12345678901");
        screen.findViewById(R.id.btnContinue).performClick();
        again.setText("1990123456780");
        id.setText("1990123456789");
        screen.findViewById(R.id.btnContinue).performClick();
        assertNull(server.last("POST", "/core/verificationIds/8801700000701"));

        // Once both fields hold the same 13-digit number, the ID is posted and confirmation opens
        // for TONIC_ASHA, the code behind button_package_mass.
        again.setText("1990123456789");
        screen.findViewById(R.id.btnContinue).performClick();
        Intent confirm = nextStarted();
        assertEquals(ConfirmPaymentActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("TONIC_ASHA", confirm.getStringExtra("PACKAGE"));
        assertEquals("NID", server.last("POST", "/core/verificationIds/8801700000701").p("id_type"));
    }

    @Test
    public void memberWhoseIdsCannotBeReadIsAskedForOne() {
        // A missing list is handled like no ID on file, so the member still goes to verification.
        member("8801700000705", "TONIC_BASIC", false).remove("verifications");   // the answer carries no list of IDs
        choose(R.id.button_package_mass);
        assertEquals(VerificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theServerDecidesEligibility() {
        member("8801700000702", "TONIC_BASIC", true);
        choose(R.id.button_package_mass);
        assertEquals(ConfirmPaymentActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The eligibility GET carries the package code and the number, so the app asks the server
        // rather than deciding locally.
        assertNotNull(server.last("GET", "/core/activate/isEligible/TONIC_ASHA/8801700000702"));

        // For this second number the stub answers not eligible, so the app shows the toast and
        // starts nothing.
        member("8801700000709", "TONIC_BASIC", true);
        choose(R.id.button_package_mass);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your account has unpaid charges, so the package cannot be changed now.", ShadowToast.getTextOfLatestToast());
        // Null here relies on the earlier confirmation start having already been taken by
        // nextStarted().
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downgradeIsLeftToCustomerCare() {
        member("8801700000703", "TONIC_ASTHA", true);
        // Choosing the free package from TONIC_ASTHA is a downgrade, so a dialog naming a smaller
        // package appears and no screen opens.
        choose(R.id.button_package_free);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("smaller package"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void statusTurnsAutoRenewalOnAndRenewsInGrace() {
        JsonObject more = member("8801700000704", "TONIC_ASHA", true).getAsJsonObject("memberInfo")
                .getAsJsonObject("details").getAsJsonObject("more_info");
        // A grace period from yesterday to tomorrow puts today inside it, the case in which this
        // test renews.
        more.addProperty("tonic_plus_grace_period_start_date", LocalDate.now().minusDays(1).toString());
        more.addProperty("tonic_plus_grace_period_end_date", LocalDate.now().plusDays(1).toString());
        PackageStatusActivity screen = launch(PackageStatusActivity.class);
        TextView autoRenewal = screen.findViewById(R.id.txtViewAutoRenew);
        waitUntil(() -> autoRenewal.getText().length() > 0);
        // Auto-renewal starts Off for this record. After the switch is tapped, a PUT reaches the
        // server and the label is awaited rather than read at once.
        assertEquals("Off", autoRenewal.getText().toString());

        screen.findViewById(R.id.switchAutoRenew).performClick();
        waitUntil(() -> autoRenewal.getText().toString().equals("On"));
        assertNotNull(server.last("PUT", "/core/members/8801700000704/autoRenewal"));

        screen.findViewById(R.id.btnRenew).performClick();
        Intent renew = nextStarted();
        assertEquals(ConfirmPaymentActivity.class.getName(), renew.getComponent().getClassName());
        // RENEW true marks the confirmation as a renewal, unlike the false that confirm() passes.
        assertTrue(renew.getBooleanExtra("RENEW", false));
    }


    /** The confirmation screen as the package screen opens it, once the campaigns are shown. */
    private ConfirmPaymentActivity confirm(String msisdn, String packageCode) {
        // The member is always signed in on TONIC_BASIC with an ID, so only the payment path is
        // under test.
        member(msisdn, "TONIC_BASIC", true);
        PaymentPackage pack = new PaymentPackage();
        pack.setSelected_package_code(packageCode);
        pack.setMsisdn(msisdn);
        // The package code travels twice: as PACKAGE, and inside the PaymentPackage JSON under
        // PAYMENT.
        ConfirmPaymentActivity screen = launch(new Intent(app, ConfirmPaymentActivity.class)
                .putExtra("PACKAGE", packageCode).putExtra("PAYMENT", new Gson().toJson(pack)).putExtra("RENEW", false));
        RadioGroup durations = screen.findViewById(R.id.radioGroupValidity);
        // The validity group gains children only once the package's campaigns have loaded, so
        // returning earlier would leave nothing to pay for.
        waitUntil(() -> durations.getChildCount() > 0);
        return screen;
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Reads the stub's stored membership_type, so it reflects a change only after the server has
     * applied a payment.
     */
    private String membership(String msisdn) {
        return server.area(CoreRoutes.class).member(msisdn).getAsJsonObject("memberInfo").get("membership_type").getAsString();
    }

    /** The bought package is the member's: the app starts into home (signIn checks it) and the package screen shows it and its dates. */
    private void hasPackage(String msisdn, String title, int months) {
        signIn(msisdn);
        PackageStatusActivity screen = launch(PackageStatusActivity.class);
        TextView until = screen.findViewById(R.id.txtViewCurrentPackage);
        waitUntil(() -> until.getText().length() > 0);
        // Dates are compared as the screen prints them: English month abbreviation, day, year.
        // With months 3, the package must end three months from today, and both the start and
        // joined dates must be today.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH);
        assertEquals(LocalDate.now().plusMonths(months).format(shown), until.getText().toString());
        assertEquals(LocalDate.now().format(shown), ((TextView) screen.findViewById(R.id.txtViewPackageStarted)).getText().toString());
        assertEquals(LocalDate.now().format(shown), ((TextView) screen.findViewById(R.id.txtViewJoined)).getText().toString());
        assertEquals(title, ((TextView) screen.findViewById(R.id.currentPackage)).getText().toString());
    }

    @Test
    public void airtimeFailsUnpaidAndActivatesWhenPaid() {
        ConfirmPaymentActivity screen = confirm("8801700000711", "TONIC_ASTHA");
        RadioGroup family = screen.findViewById(R.id.radioGroupFamily);
        // TONIC_ASTHA offers exactly one family option and one validity option.
        waitUntil(() -> family.getChildCount() == 1);
        assertEquals(1, ((RadioGroup) screen.findViewById(R.id.radioGroupValidity)).getChildCount());

        // With billing unpaid, the airtime tap leads to the failure screen, whose text names the
        // balance problem.
        screen.findViewById(R.id.layoutAirTime).performClick();
        Intent failed = nextStarted();
        assertEquals(FailedPaymentActivity.class.getName(), started(failed));
        assertTrue(texts(launch(failed)).contains("There is not enough balance to pay for the package."));

        PaymentRoutes billing = server.area(PaymentRoutes.class);
        // The flag lives on the shared stub, so finally resets it even when an assertion fails.
        billing.paid = true;
        try {
            screen.findViewById(R.id.layoutAirTime).performClick();
            assertEquals(SuccessPaymentActivity.class.getName(), started(nextStarted()));
        } finally {
            billing.paid = false;
        }
        assertEquals("TONIC_ASTHA", server.area(CoreRoutes.class).member("8801700000711")
                .getAsJsonObject("memberInfo").get("membership_type").getAsString());
    }

    @Test
    public void bkashPaymentNotReceivedShowsTheServersMessageAndActivatesWhenPaid() {
        member("8801700000712", "TONIC_BASIC", true);
        PaymentPackage pack = new PaymentPackage();
        pack.setCampaignCode("ASHA_3M");
        pack.setPrice("85");
        Intent bkash = new Intent(app, VendorPaymentActivity.class).putExtra("payment", new Gson().toJson(pack)).putExtra("paymentFrom", "bkash");
        // The bKash JSON is fed to paymentBkashSuccess directly. The explicit type argument is
        // needed because a generic result used as a call receiver gets no target type.
        this.<VendorPaymentActivity>launch(bkash).paymentBkashSuccess("{\"paymentID\":\"TRX42\"}");
        Intent failed = nextStarted();
        assertEquals(FailedPaymentActivity.class.getName(), started(failed));
        // The failure message quotes the paymentID from the JSON, here TRX42. The activation POST
        // carries the campaign code set on the PaymentPackage.
        assertEquals("Payment TRX42 was not received.", failed.getStringExtra("FAILED_MESSAGE"));
        assertEquals("ASHA_3M", server.last("POST", "/api/v1/pay/activate").p("campaign"));

        PaymentRoutes billing = server.area(PaymentRoutes.class);
        billing.paid = true;
        try {
            // A fresh launch with a new paymentID, TRX43, now meets paid billing.
            this.<VendorPaymentActivity>launch(bkash).paymentBkashSuccess("{\"paymentID\":\"TRX43\"}");
            assertEquals(SuccessPaymentActivity.class.getName(), started(nextStarted()));
        } finally {
            billing.paid = false;
        }
        // The same payment with paymentFrom set to ipay loads the wallet page in a WebView
        // instead, with the amount 85 taken from the package price.
        VendorPaymentActivity ipay = launch(new Intent(bkash).putExtra("paymentFrom", "ipay"));
        WebView wallet = ipay.findViewById(R.id.ipayWebView);
        waitUntil(() -> shadowOf(wallet).getLastLoadedUrl() != null);   // the wallet's page opens
        assertEquals("https://localhost/api/v1/pay/ipay/checkout?amount=85", shadowOf(wallet).getLastLoadedUrl());
        // Three months matches the ASHA_3M campaign bought above.
        hasPackage("8801700000712", "Tonic Asha", 3);
    }

    /** Home's membership card, its Upgrade tapped: the app restarts from the splash either way. */
    private void upgradeFromHome() {
        RecyclerView list = launch(HomeNavActivity.class).findViewById(R.id.vertical_home_list);
        // The first card's view holder exists only after the list is laid out, so the wait comes
        // before the click.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_button_upgrade).performClick();
        assertEquals(SplashActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void homeCardUpgradeChangesThePackageOnlyWhenPaid() {
        member("8801700000714", "TONIC_BASIC", true);
        upgradeFromHome();
        // The unpaid attempt leaves the member on TONIC_BASIC even though the splash still opens.
        assertEquals("TONIC_BASIC", membership("8801700000714"));
        PaymentRoutes billing = server.area(PaymentRoutes.class);
        billing.paid = true;
        try {
            upgradeFromHome();
        } finally {
            billing.paid = false;
        }
        // The upgrade from BASIC asks billing for TONIC_ADVANCE, which then shows on the status
        // screen for one month.
        assertEquals("TONIC_ADVANCE", server.last("POST", "/api/v1/billing/upgrade").p("productCode"));
        hasPackage("8801700000714", "Tonic Advance", 1);
    }

    @Test
    public void gatewayAnswersLeadWhereTheCodeSays() throws IOException {
        ConfirmPaymentActivity screen = confirm("8801700000713", "TONIC_ASHA");
        // The order button opens the gateway page with the chosen campaign in its query, here
        // ASHA_1M at 30.
        screen.findViewById(R.id.btnOrder).performClick();
        Intent pay = nextStarted();
        assertEquals(GeneralPaymentActivity.class.getName(), started(pay));
        Uri page = Uri.parse(pay.getStringExtra(NavPayment.URL));
        assertEquals("ASHA_1M", page.getQueryParameter("campaign_code"));
        assertEquals("30", page.getQueryParameter("paid_amount"));

        payOnPage(pay);   // billing unpaid: the page rejects
        // The rejected page leaves the membership unchanged.
        assertEquals("TONIC_BASIC", membership("8801700000713"));
        PaymentRoutes billing = server.area(PaymentRoutes.class);
        billing.paid = true;
        try {
            payOnPage(pay);
        } finally {
            billing.paid = false;
        }
        // The accepted payment shows a dialog. Its negative button goes home, and the package then
        // holds for one month.
        Dialog accepted = ShadowDialog.getLatestDialog();
        assertEquals("Payment successful", ((TextView) accepted.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) accepted).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(HomeNavActivity.class.getName(), started(nextStarted()));
        hasPackage("8801700000713", "Tonic Asha", 1);

        // An order intent is built outside the confirmation screen, for amount 500 and order 77.
        // That id then appears in the update-order path.
        Intent order = NavPayment.Companion.showGeneralPaymentActivity(app, "500", page.toString(), null, new Order("77"), null, null);
        // A REJECTED callback still reports the invoice number against the order, so INV7 reaches
        // the server.
        this.<GeneralPaymentActivity>launch(order).tonicPayPaymentCallback("{\"status\":\"REJECTED\",\"payment_method\":\"card\",\"invoice_number\":\"INV7\"}");
        waitUntil(() -> server.last("POST", "/api/v1/vas/update-order/77") != null);
        assertEquals("INV7", server.last("POST", "/api/v1/vas/update-order/77").p("payment_invoice"));

        GeneralPaymentActivity cancelled = launch(order);
        // A CANCELLED status closes the screen.
        cancelled.tonicPayPaymentCallback("{\"status\":\"CANCELLED\"}");
        assertTrue(cancelled.isFinishing());

        GeneralPaymentActivity open = launch(order);
        WebView web = open.findViewById(R.id.webView);
        // The hit test result supplies the link that onCreateWindow reads, so the started intent
        // carries it as its data.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://localhost/terms"));
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, Message.obtain());   // a link for a new window opens in the browser
        assertEquals("https://localhost/terms", nextStarted().getDataString());
        // The shadow's canGoBack is set by hand to choose which branch the back press takes.
        shadowOf(web).setCanGoBack(true);
        open.onBackPressed();   // back walks the page's history first, and leaves for home from its first page
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        open.onBackPressed();
        assertEquals(HomeNavActivity.class.getName(), started(nextStarted()));
    }
}
