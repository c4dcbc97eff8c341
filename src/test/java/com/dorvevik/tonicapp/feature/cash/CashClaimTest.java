/*
 * Exercises cash claims from the claim screen to its history and details, against the stub
 * server's CashRoutes, whose stored claims and documents the tests read back. Most tests sign in a
 * member of the premium membership type and open the claim screen from home's menu with health
 * wallet and today picked. They then tick claim types, fill in the patient, attach photos through
 * the document screen and submit. Claims needed only as setup are filed straight through
 * TonicAPICall in the same shape the screen sends, so limits and history start from a known count.
 * The helpers run in order: sign in, open the screen, tick types, and only then attach photos,
 * because the documents offered follow the ticked types.
 */
package com.dorvevik.tonicapp.feature.cash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.cash.wizard.UploadMultipleDocumentActivity;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.routes.CashRoutes;
import stubserver.routes.CoreRoutes;

public class CashClaimTest extends AppTest {
    /**
     * Today as ISO text (yyyy-MM-dd), taken once when the class loads; claims are filed on this
     * date and the details screen must show it.
     */
    private static final String TODAY = LocalDate.now().toString();

    @Test
    public void filesAHealthWalletClaimWithItsDocuments() throws Exception {
        TonicCashActivity a = openHealthWallet("8801700000601");
        check(a, 1);     // lab first, then changed for a doctor visit: only the visit's documents are asked
        check(a, 1);
        check(a, 0);
        // With only the doctor visit ticked, the remaining count reads 6.
        assertEquals("6 left", a.cash_claim_left_session.getText().toString());
        fillPatient(a);
        // Each document the adapter asks for gets a photo; how many there are depends on the types
        // ticked above.
        for (int i = 0; i < a.documentsAdapter.getCount(); i++) attachPhoto(a, i);
        a.checkBox_terms_conditions.setChecked(true);
        a.button_cash_claim_submit.performClick();

        // started skips earlier intents until it reaches the success screen's intent.
        Intent success = started(CashClaimSuccessActivity.class);
        assertTrue(success.getBooleanExtra("isHealthWallet", false));
        // The stub server keeps filed claims per msisdn; index 0 is this member's only claim.
        JsonObject claim = routes().claims.get("8801700000601").get(0);
        assertEquals("HW_DOCTOR_VISIT", claim.getAsJsonArray("sub_claims").get(0).getAsJsonObject()
                .getAsJsonObject("type").get("code").getAsString());
        assertEquals("Dr. Karim", claim.getAsJsonArray("sub_claims").get(0).getAsJsonObject()
                .getAsJsonObject("properties").get("doctor_name").getAsString());
        // The document types are sorted so the check does not depend on upload order.
        List<String> types = new ArrayList<>();
        routes().documents.get(claim.get("id").getAsString()).forEach(d -> types.add(d.getAsJsonObject().get("document_type").getAsString()));
        types.sort(null);
        assertEquals(List.of("MONEY_RECEIPT", "PRESCRIPTION"), types);
    }

    @Test
    public void theFormsChecksStopTheClaim() {
        TonicCashActivity a = openHealthWallet("8801700000602");
        check(a, 1);
        fillPatient(a);
        a.editFromSpecialist.setText("");
        a.editWhichPartner.setText("A centre not in the list");
        // Submitting with the terms unchecked, no photo, no specialist and a partner not in the
        // list must show all four errors at once.
        a.button_cash_claim_submit.performClick();
        assertEquals(View.VISIBLE, a.textView_terms_error.getVisibility());
        assertEquals(View.VISIBLE, a.textView_attach_image_error.getVisibility());
        assertEquals(View.VISIBLE, a.txtViewFromSpecialistError.getVisibility());
        assertEquals(View.VISIBLE, a.txtViewWhichPartnerError.getVisibility());

        a.checkBox_terms_conditions.setChecked(true);
        a.editFromSpecialist.setText("Dr. Karim");
        a.editWhichPartner.setText("City Diagnostic Centre");
        // Item 0 of the partner suggestions is picked through the field's item-click listener, as
        // a tap in the dropdown would.
        a.editWhichPartner.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Only the first document gets a photo, so the attach error stays while the other three
        // clear and nothing is filed.
        attachPhoto(a, 0);
        a.button_cash_claim_submit.performClick();
        assertEquals(View.GONE, a.textView_terms_error.getVisibility());
        assertEquals(View.GONE, a.txtViewFromSpecialistError.getVisibility());
        assertEquals(View.GONE, a.txtViewWhichPartnerError.getVisibility());
        assertEquals(View.VISIBLE, a.textView_attach_image_error.getVisibility());
        assertNull(routes().claims.get("8801700000602"));   // nothing was filed

        attachPhoto(a, 1);   // the form is complete, but the session has ended: the member is told the claim was not filed
        // The token is dropped only after the form is complete, so the only thing that fails is
        // the server call.
        server.tokens.values().removeIf("8801700000602"::equals);
        a.button_cash_claim_submit.performClick();
        waitUntil(() -> app.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(routes().claims.get("8801700000602"));
    }

    @Test
    public void aTypeOverItsLimitCannotBeChosen() throws Exception {
        signInPremium("8801700000603");
        // Two lab claims filed today reach that type's limit, so the lab checkbox (child 1) comes
        // up disabled and struck through.
        fileClaim("HW_LAB_TEST", "lab", TODAY, null);
        fileClaim("HW_LAB_TEST", "lab", TODAY, null);
        // null skips a second sign-in; the premium member from the line above stays signed in.
        TonicCashActivity a = openHealthWallet(null);
        CheckBox lab = (CheckBox) a.layoutClaimTypeCheckBox.getChildAt(1);
        assertFalse(lab.isEnabled());
        assertTrue((lab.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The doctor-visit type is still open and shows 6 left.
        check(a, 0);
        assertEquals("6 left", a.cash_claim_left_session.getText().toString());
    }

    @Test
    public void historyListsTheClaimsNewestFirstAndOpensOne() throws Exception {
        signInPremium("8801700000604");
        fileClaim("HW_DOCTOR_VISIT", "doctor_visit", TODAY, null);
        // This claim carries a partner code, so its row shows the partner's name; it is filed last
        // and must be listed first.
        fileClaim("HW_LAB_TEST", "lab", TODAY, "P-LAB-001");
        CashClaimHistoryActivity h = launch(new Intent(app, CashClaimHistoryActivity.class).putExtra("isHealthWallet", true));
        RecyclerView list = h.findViewById(R.id.cash_claim_history_list);
        // The list fills only after its fetch, so the test waits for both rows, the partner name
        // and the count of 8 left.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && texts(list).contains("City Diagnostic Centre") && texts(h).contains("8 left"));
        assertTrue(texts(list.getChildAt(0)).contains("City Diagnostic Centre"));

        // The top row is tapped with touch events; started then skips intents until the details
        // screen.
        tap(list, list.getChildAt(0));
        Intent open = started(CashClaimDetailsActivity.class);
        CashClaimDetailsActivity d = launch(open);
        ListView subClaims = d.findViewById(R.id.listViewSubClaimStatus);
        waitUntil(() -> subClaims.getCount() == 1);
        String shown = texts(d);
        assertTrue(shown, shown.contains("Processing") && shown.contains(TODAY) && shown.contains("City Diagnostic Centre"));
        // The single sub-claim row is built straight from the adapter and must name the lab test
        // type.
        assertTrue(texts(subClaims.getAdapter().getView(0, null, subClaims)).contains("Lab test"));
    }

    @Test
    public void aUsedUpCategoryShowsNothingLeftAndAClaimWithoutSubClaimsOpens() throws Exception {
        signInPremium("8801700000607");
        // Three hospital-cash claims use up that category for this member.
        for (int i = 0; i < 3; i++) fileClaim("HC_ADMISSION", "hospital_cash", TODAY, null);
        CashClaimHistoryActivity h = launch(new Intent(app, CashClaimHistoryActivity.class).putExtra("isHealthWallet", true));
        // Before switching, the health wallet shows 10 left; the hospital-cash button changes this
        // to 0 left against 3 a year.
        waitUntil(() -> h.textView_remain_cash_claims.getText().toString().equals("10 left"));
        h.btnHospiCash.performClick();
        waitUntil(() -> h.textView_remain_cash_claims.getText().toString().equals("0 left"));
        assertEquals("3 available this year", h.textView_annual_cash_claims.getText().toString());

        // A history item is fetched through the API and its sub_claims emptied, so the details
        // screen opens a claim without sub-claims and shows the na text for admission.
        JSONObject item = new TonicAPICall(app).getClaimHistoryNew("Regular", "1").getJSONObject("data").getJSONArray("results").getJSONObject(0);
        item.put("sub_claims", new org.json.JSONArray());
        CashClaimDetailsActivity d = launch(new Intent(app, CashClaimDetailsActivity.class).putExtra(app.getString(R.string.CASH_HISTORY_ITEM), item.toString()));
        assertEquals(app.getString(R.string.na), d.textView_claim_admission.getText().toString());
    }

    @Test
    public void moreDocumentsAreUploadedToAnOpenClaim() throws Exception {
        signInPremium("8801700000605");
        String id = fileClaim("HW_DOCTOR_VISIT", "doctor_visit", TODAY, null);
        // One more document is sent to the open claim through the API before the details screen is
        // opened.
        new TonicAPICall(app).submitMoreAttachment(id, document());
        JSONObject item = new TonicAPICall(app).getClaimHistoryNew("HealthWallet", "1").getJSONObject("data").getJSONArray("results").getJSONObject(0);
        CashClaimDetailsActivity d = launch(new Intent(app, CashClaimDetailsActivity.class)
                .putExtra(app.getString(R.string.CASH_HISTORY_ITEM), item.toString()).putExtra("isHealthWallet", true));
        GridView onServer = d.findViewById(R.id.cash_claim_attachments_gridview);
        waitUntil(() -> onServer.getCount() == 1);
        onServer.performItemClick(null, 0, 0);   // "View" opens the document as it was uploaded
        d.findViewById(R.id.button_cash_calim_image_view).performClick();
        // The bytes behind the URI in the view intent must match the image part the stub server
        // received for that upload.
        assertArrayEquals(server.last("POST", "/api/v1/tims/claims/" + id + "/document").files.get("image"), fetch(nextStarted().getDataString()));

        // A new photo is fed back through the chooser and then saved; the grid grows to 2 and the
        // save button hides.
        d.findViewById(R.id.button_cash_claim_attach).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(d).getNextStartedActivityForResult();
        shadowOf(d).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        d.findViewById(R.id.button_cash_claim_save_changes).performClick();
        waitUntil(() -> onServer.getCount() == 2);
        assertEquals(View.GONE, d.findViewById(R.id.button_cash_claim_save_changes).getVisibility());
    }

    @Test
    public void aBasicMemberIsToldThePackageHasNoCashClaims() throws Exception {
        signIn("8801700000606");
        // Without premium, the claim screen shows the no-package panel with the customer care
        // number in its text.
        TonicCashActivity a = openOnToday();
        waitUntil(() -> a.layoutNoPackage.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.cash_claim_message, com.dorvevik.tonicapp.ux.Activity.TonicApplication.tonicApplication.getCustomerCareNumber()),
                a.txtViewNoPackage.getText().toString());
        // A claim sent straight to the API for this basic member comes back with status false.
        assertFalse(new TonicAPICall(app).submitClaims("", "MALE", "Rahim Uddin", "1990-01-15",
                "[{\"starts_on\":\"" + TODAY + "\",\"type\":{\"code\":\"HW_LAB_TEST\"}}]", "BKASH", "").getBoolean("status"));
    }

    private CashRoutes routes() {
        return server.area(CashRoutes.class);
    }

    /** Signs in a member on a package whose cash claims include the health wallet. */
    private void signInPremium(String msisdn) {
        // The member record on the stub server is switched to premium before signing in, so the
        // session starts on that package.
        server.area(CoreRoutes.class).member(msisdn).getAsJsonObject("memberInfo").addProperty("membership_type", "TONIC_PREMIUM");
        signIn(msisdn);
    }

    /** Signs in on Premium (unless already), opens the claim screen on health wallet and today, waits for its types. */
    private TonicCashActivity openHealthWallet(String msisdn) {
        if (msisdn != null) signInPremium(msisdn);
        TonicCashActivity a = openOnToday();
        // The two claim-type checkboxes and the partner list arrive after the screen opens; tests
        // touch them only after this wait.
        waitUntil(() -> a.layoutClaimTypeCheckBox.getChildCount() == 2 && a.partnerList != null);
        return a;
    }

    /** Opens the claim screen from home's menu, picks health wallet and today. */
    private TonicCashActivity openOnToday() {
        // Camera and storage permissions are granted before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(launch(HomeNavActivity.class)).clickMenuItem(R.id.menu_cash_claim);
        TonicCashActivity a = launch(started(TonicCashActivity.class));
        a.btnHealthWallet.performClick();
        LocalDate today = LocalDate.now();
        // onDateSet takes a zero-based month, so one is subtracted from LocalDate's month; in
        // March, for example, it receives 2.
        a.onDateSet(a.when_datePickerDialog, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        return a;
    }

    private void check(TonicCashActivity a, int type) {
        a.layoutClaimTypeCheckBox.getChildAt(type).performClick();
        // The wait ends once the balance has loaded and the image map is empty exactly when no
        // type is ticked, so the documents match the ticks.
        waitUntil(() -> a.claimBalance != null && a.selectedImageMap.isEmpty() == a.selectedClaimTypes.isEmpty());
    }

    private void fillPatient(TonicCashActivity a) {
        a.editTextName.setText("Rahim Uddin");
        // Month 0 is January, so the birthday is 1990-01-15, the same date fileClaim sends.
        a.onDateSet(a.birthday_datePickerDialog, 1990, 0, 15);
        a.editFromSpecialist.setText("Dr. Karim");
    }

    /** Taps a document, picks a photo in the document screen and brings its result back. */
    private void attachPhoto(TonicCashActivity a, int document) {
        // Clicking the document cell starts the upload screen for a result. A photo is picked
        // there through its own chooser, and its result is handed back to the claim screen by
        // hand.
        a.documentsAdapter.getView(document, null, a.gridViewDocuments).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        UploadMultipleDocumentActivity u = launch(pick.intent);
        u.findViewById(R.id.btnAddImage).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(u).getNextStartedActivityForResult();
        shadowOf(u).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        u.findViewById(R.id.btnDone).performClick();
        shadowOf(a).receiveResult(pick.intent, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
    }

    /**
     * Writes a 40x30 JPEG at quality 90 into the cache directory; an I/O error becomes an
     * AssertionError, so the test fails at this point.
     */
    private File photo() {
        try {
            File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A 40x30 bitmap document named prescription, sent as the extra attachment.
     */
    private com.dorvevik.tonicapp.shared.model.claim.ClaimDocument document() {
        com.dorvevik.tonicapp.shared.model.claim.ClaimDocument doc = new com.dorvevik.tonicapp.shared.model.claim.ClaimDocument();
        doc.setName("prescription");
        doc.setImage(android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888));
        return doc;
    }

    /** Files a claim the way the claim screen sends it; returns its id. */
    private String fileClaim(String code, String claimFor, String date, String partnerCode) throws Exception {
        // Builds one sub-claim whose start and end are the same date, with the type code and
        // claim_for; a provider is added only when a partner code is given.
        JsonObject sub = new JsonObject();
        sub.addProperty("starts_on", date);
        sub.addProperty("ends_on", date);
        JsonObject type = new JsonObject();
        type.addProperty("code", code);
        sub.add("type", type);
        sub.addProperty("claim_for", claimFor);
        if (partnerCode != null) {
            JsonObject provider = new JsonObject();
            provider.addProperty("navigator_code", partnerCode);
            sub.add("provider", provider);
        }
        JsonArray subs = new JsonArray();
        subs.add(sub);
        JSONObject res = new TonicAPICall(app).submitClaims("", "MALE", "Rahim Uddin", "1990-01-15", subs.toString(), "BKASH", "");
        // The new claim's id is read from claim.data.id of the response.
        return res.getJSONObject("claim").getJSONObject("data").getString("id");
    }

    /**
     * Takes started intents in turn until one targets the given class, skipping those without a
     * component.
     */
    private Intent started(Class<?> type) {
        Intent intent;
        do {
            intent = nextStarted();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /**
     * Unlike the tap helpers in the appointment tests, this one takes the row view itself and does
     * not wait for layout.
     */
    private void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
