package com.dorvevik.tonicapp.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import com.dorvevik.tonicapp.feature.tonic_package.PackageTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.routes.CoreRoutes;
import stubserver.routes.PaymentRoutes;

/** Paying for a package by airtime, bKash and the gateway page; billing answers unpaid unless a test pays. */
public class PaymentTest extends AppTest {

    /** The confirmation screen as the package screen opens it, once the campaigns are shown. */
    private ConfirmPaymentActivity confirm(String msisdn, String packageCode) {
        PackageTest.member(this, msisdn, "TONIC_BASIC", true);
        PaymentPackage pack = new PaymentPackage();
        pack.setSelected_package_code(packageCode);
        pack.setMsisdn(msisdn);
        ConfirmPaymentActivity screen = launch(new Intent(app, ConfirmPaymentActivity.class)
                .putExtra("PACKAGE", packageCode).putExtra("PAYMENT", new Gson().toJson(pack)).putExtra("RENEW", false));
        RadioGroup durations = screen.findViewById(R.id.radioGroupValidity);
        waitUntil(() -> durations.getChildCount() > 0);
        return screen;
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void airtimeFailsUnpaidAndActivatesWhenPaid() {
        ConfirmPaymentActivity screen = confirm("8801700000711", "TONIC_ASTHA");
        RadioGroup family = screen.findViewById(R.id.radioGroupFamily);
        waitUntil(() -> family.getChildCount() == 1);
        assertEquals(1, ((RadioGroup) screen.findViewById(R.id.radioGroupValidity)).getChildCount());

        screen.findViewById(R.id.layoutAirTime).performClick();
        Intent failed = nextStarted();
        assertEquals(FailedPaymentActivity.class.getName(), started(failed));
        assertTrue(texts(launch(failed)).contains("There is not enough balance to pay for the package."));

        PaymentRoutes billing = server.area(PaymentRoutes.class);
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
    public void bkashPaymentNotReceivedShowsTheServersMessage() {
        PackageTest.member(this, "8801700000712", "TONIC_BASIC", true);
        PaymentPackage pack = new PaymentPackage();
        pack.setCampaignCode("ASHA_1M");
        pack.setPrice("30");
        VendorPaymentActivity screen = launch(new Intent(app, VendorPaymentActivity.class)
                .putExtra("payment", new Gson().toJson(pack)).putExtra("paymentFrom", "bkash"));
        screen.paymentBkashSuccess("{\"paymentID\":\"TRX42\"}");
        Intent failed = nextStarted();
        assertEquals(FailedPaymentActivity.class.getName(), started(failed));
        assertEquals("Payment TRX42 was not received.", failed.getStringExtra("FAILED_MESSAGE"));
        assertEquals("ASHA_1M", server.last("POST", "/api/v1/pay/activate").p("campaign"));
    }

    @Test
    public void gatewayAnswersLeadWhereTheCodeSays() {
        ConfirmPaymentActivity screen = confirm("8801700000713", "TONIC_ASHA");
        screen.findViewById(R.id.btnOrder).performClick();
        Intent pay = nextStarted();
        assertEquals(GeneralPaymentActivity.class.getName(), started(pay));
        Uri page = Uri.parse(pay.getStringExtra(NavPayment.URL));
        assertEquals("ASHA_1M", page.getQueryParameter("campaign_code"));
        assertEquals("30", page.getQueryParameter("paid_amount"));

        launch(pay).tonicPayPaymentCallback("{\"status\":\"ACCEPTED\"}");
        Dialog accepted = ShadowDialog.getLatestDialog();
        assertEquals("Payment successful", ((TextView) accepted.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) accepted).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(HomeNavActivity.class.getName(), started(nextStarted()));

        Intent order = NavPayment.Companion.showGeneralPaymentActivity(app, "500", page.toString(), null, new Order("77"), null, null);
        launch(order).tonicPayPaymentCallback("{\"status\":\"REJECTED\",\"payment_method\":\"card\",\"invoice_number\":\"INV7\"}");
        waitUntil(() -> server.last("POST", "/api/v1/vas/update-order/77") != null);
        assertEquals("INV7", server.last("POST", "/api/v1/vas/update-order/77").p("payment_invoice"));

        GeneralPaymentActivity cancelled = launch(order);
        cancelled.tonicPayPaymentCallback("{\"status\":\"CANCELLED\"}");
        assertTrue(cancelled.isFinishing());
    }
}
