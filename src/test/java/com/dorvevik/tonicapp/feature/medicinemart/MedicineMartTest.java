/*
 * Tests of the medicine mart: the shop web page, product list adapters, device checkout, medicine
 * delivery orders, payment outcomes and order history. mediMart signs in and opens the mart from
 * the home menu. fill and pick enter the form fields and a search query. Results are checked on
 * screen, in the intent from nextStarted, in the request the server recorded last for a path, or
 * through orderStatus, which reads the server's stored orders.
 */
package com.dorvevik.tonicapp.feature.medicinemart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.medicinemart.activity.BundleDetailActivity;
import com.dorvevik.tonicapp.feature.medicinemart.activity.HealthProductsActivity;
import com.dorvevik.tonicapp.feature.medicinemart.activity.MartCheckoutActivity;
import com.dorvevik.tonicapp.feature.medicinemart.adapter.DiabetesBundleAdapter;
import com.dorvevik.tonicapp.feature.medicinemart.adapter.HealthBundleAdapter;
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct;
import com.dorvevik.tonicapp.feature.medicinemart.ui.HealthMartActivity;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.feature.medicinemart.ui.MediMartActivity;
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.MedicineDeliveryActivity;
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.OrderHistoryActivity;
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.OrderHistoryDetailActivity;
import com.dorvevik.tonicapp.feature.payment.Helper.NavPayment;
import com.dorvevik.tonicapp.feature.payment.activity.GeneralPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.Helper.NavPayment;
import com.dorvevik.tonicapp.feature.payment.model.Order;
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.MedicineSuccessActivity;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import kotlin.Unit;
import stubserver.StubServer;
import stubserver.routes.MartRoutes;
import stubserver.routes.PaymentRoutes;

public class MedicineMartTest extends AppTest {


    /** Signs the member in and opens the health mart from the home menu. */
    private MediMartActivity mediMart(String msisdn) {
        signIn(msisdn);
        HomeNavActivity home = launch(HomeNavActivity.class);
        // Opens the mart through the home menu item, then launches whatever activity that started.
        shadowOf(home).clickMenuItem(R.id.menu_medi_mart);
        return launch(nextStarted());
    }

    /**
     * Only sets the query text. Callers then wait until the dialog's results list has filled.
     */
    private static void pick(Dialog dialog, String query) {
        ((EditText) dialog.findViewById(R.id.txtViewSearch)).setText(query);
    }

    /** Names the buyer, gives the address and accepts the terms. */
    private static void fill(MedicineDeliveryActivity delivery) {
        ((EditText) delivery.findViewById(R.id.edtTextName)).setText("Rahim Uddin");
        ((EditText) delivery.findViewById(R.id.edtTextAddress)).setText("House 5, Road 2");
        ((CheckBox) delivery.findViewById(R.id.checkBoxHealthMartTerms)).setChecked(true);
    }

    @Test
    public void homeShowsTheShopPageOfTheMember() throws Exception {
        signIn("8801700000501");
        HomeNavActivity home = launch(HomeNavActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_health_mart_shop);
        // The web view is looked up repeatedly, since the shop page may not exist right after the
        // menu click.
        waitUntil(() -> home.findViewById(R.id.webView) != null);
        String url = shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded URL carries the member's msisdn, the device type and the category as query
        // parameters.
        assertEquals("https://localhost/health-mart?msisdn=8801700000501&accessDeviceType=MLT&category=METONICAPP", url);
        assertTrue(new String(fetch(url)).contains("<li>Glucometer kit: Tk 1450</li>"));   // the page lists the mart's products
        // The same check runs for the web view on home and the one in HealthMartActivity. In each,
        // a link that asks for a new window must start an intent whose data is that link.
        for (WebView page : new WebView[]{home.findViewById(R.id.webView), launch(HealthMartActivity.class).findViewById(R.id.webView)}) {
            shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://localhost/offers"));
            shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, Message.obtain());   // a link for a new window opens in the browser
            assertEquals("https://localhost/offers", nextStarted().getDataString());
        }
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnProduct() {
        // Two products: the first has a slashed price and a fixed discount; the second has
        // neither.
        ArrayList<VasProduct> products = new Gson().fromJson("[{\"product_name\":\"Glucometer kit\",\"price\":1450,\"images\":{\"icon\":\"https://localhost/images/bp.png\"},"
                + "\"product_details\":[\"Glucometer\"],\"additional_info\":{\"slashed_price\":1800,\"discount_type\":\"FixedAmount\",\"discount_amount\":350}},"
                + "{\"product_name\":\"BP monitor\",\"price\":2600,\"images\":{\"icon\":\"https://localhost/images/bp.png\"},\"product_details\":[\"Monitor\"]}]",
                new TypeToken<ArrayList<VasProduct>>() {}.getType());
        DiabetesBundleAdapter rows = new DiabetesBundleAdapter(app, p -> Unit.INSTANCE);
        HealthBundleAdapter bundles = new HealthBundleAdapter(app, p -> Unit.INSTANCE);
        rows.setData(products, KEnum.VasType.MEDICAL_DEVICE);
        bundles.setData(products, KEnum.VasType.HOME_DIAGNOSTICS);
        DiabetesBundleAdapter.ViewHolder row = rows.onCreateViewHolder(new FrameLayout(app), 0);
        HealthBundleAdapter.ViewHolder bundle = bundles.onCreateViewHolder(new FrameLayout(app), 0);
        // Binds each holder to product 0 and then product 1, as when a row is recycled. The texts
        // asserted below must hold none of the first product's prices.
        for (int position = 0; position < 2; position++) {   // the row scrolled away is bound to the next product
            rows.onBindViewHolder(row, position);
            bundles.onBindViewHolder(bundle, position);
        }
        assertEquals("BP monitor\n৳2600\n", texts(row.itemView));
        assertEquals("BP monitor\nMonitor \n৳2600\nBuy now\n", texts(bundle.itemView));
    }

    @Test
    public void aProductIsShownWithItsPricesAndOrderedOnToPayment() {
        mediMart("8801700000502").findViewById(R.id.cardviewProducts).performClick();
        HealthProductsActivity products = launch(nextStarted());
        RecyclerView list = products.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 2);
        // The product row shows the slashed 1800 above the 1450 price, which is 1800 minus the 350
        // discount.
        assertTrue(texts(products).contains("Glucometer kit\n৳1800\n৳1450"));

        list.getChildAt(0).performClick();
        BundleDetailActivity detail = launch(nextStarted());
        assertTrue(texts(detail).contains("A glucometer with 25 test strips and lancets."));
        detail.findViewById(R.id.btnProceed).performClick();

        MartCheckoutActivity checkout = launch(nextStarted());
        ((EditText) checkout.findViewById(R.id.edtTextName)).setText("Rahim Uddin");
        // Checkout without an address is refused, and the address field's error is set to its hint
        // text.
        checkout.findViewById(R.id.btnCheckout).performClick();
        assertEquals(app.getString(R.string.medicine_delivery_address_hint), ((EditText) checkout.findViewById(R.id.edtTextAddress)).getError());
        ((EditText) checkout.findViewById(R.id.edtTextAddress)).setText("House 5, Road 2, Dhanmondi");
        checkout.findViewById(R.id.btnCheckout).performClick();

        Intent pay = nextStarted();
        assertEquals(GeneralPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The checkout request carries the device type and the product code, and the payment URL
        // carries the 1450 amount.
        StubServer.Req order = server.last("POST", "/api/v1/vas/checkout");
        assertEquals("MEDICAL_DEVICE", order.p("type"));
        assertTrue(order.p("products").contains("DEV-GLUCO"));
        assertTrue(pay.getStringExtra(NavPayment.URL).contains("paid_amount=1450"));
    }

    @Test
    public void medicinesAreSearchedAndOrderedForDeliveryAndTheOrderShowsInHistory() throws Exception {
        mediMart("8801700000503").findViewById(R.id.cardviewMedicine).performClick();
        MedicineDeliveryActivity delivery = launch(nextStarted());
        Spinner district = delivery.findViewById(R.id.spinnerDistrict), area = delivery.findViewById(R.id.spinnerArea);
        // The form is only used once the districts have loaded and the product list has been
        // requested.
        waitUntil(() -> district.getCount() == 4 && server.last("GET", "/core/vasProducts") != null);
        district.setSelection(1);   // choosing the district loads its areas
        waitUntil(() -> area.getCount() == 4);
        // Area index 2 is sent as billing_area 102 and district index 1 as district 1, as asserted
        // below.
        area.setSelection(2);
        ((EditText) delivery.findViewById(R.id.edtTextName)).setText("Rahim Uddin");
        ((EditText) delivery.findViewById(R.id.edtTextAddress)).setText("House 5, Road 2");
        ((EditText) delivery.findViewById(R.id.edtTextDob)).setText("1990-05-04");
        delivery.findViewById(R.id.radioButtonGenderFemale).performClick();
        ((CheckBox) delivery.findViewById(R.id.checkBoxHealthMartTerms)).setChecked(true);
        View order = delivery.findViewById(R.id.btnOrder);
        // Ordering with an empty cart shows the add-medicine error.
        order.performClick();
        assertTrue(texts(delivery).contains(app.getString(R.string.medicine_add_error)));

        delivery.findViewById(R.id.btnAddMedicine).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        pick(search, "napa");
        RecyclerView found = search.findViewById(R.id.recyclerView);
        waitUntil(() -> found.getChildCount() == 2);   // the syrup is out of stock
        found.getChildAt(0).performClick();
        order.performClick();
        // A single NAPA line is below the minimum order amount.
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.textViewMinAmountError).getVisibility());

        delivery.findViewById(R.id.btnAddMedicine).performClick();
        search = ShadowDialog.getLatestDialog();
        pick(search, "insulin");
        RecyclerView insulin = search.findViewById(R.id.recyclerView);
        waitUntil(() -> insulin.getChildCount() == 1);
        insulin.getChildAt(0).performClick();
        RecyclerView cart = delivery.findViewById(R.id.rvMedicine);
        waitUntil(() -> cart.getChildCount() == 2);
        // The plus button raises the first cart line, NAPA, to quantity 2.
        cart.getChildAt(0).findViewById(R.id.btnPlus).performClick();
        order.performClick();

        Intent pay = nextStarted();
        assertEquals(GeneralPaymentActivity.class.getName(), pay.getComponent().getClassName());
        StubServer.Req placed = server.last("POST", "/api/v1/epharma/checkout");
        assertEquals("1", placed.p("billing_district"));
        assertEquals("102", placed.p("billing_area"));
        assertEquals("1990-05-04", placed.p("dob"));
        assertEquals("female", placed.p("gender"));
        // cart_total 952.4 is the NAPA line's 2.4 (quantity 2) plus 950.0 for the insulin line.
        assertEquals("952.4", placed.p("cart_total"));
        assertEquals("982", placed.p("payable_value"));   // with the Dhaka delivery fee
        JSONArray lines = new JSONArray(placed.p("products"));
        assertEquals("NAPA500 2 2.4", lines.getJSONObject(0).getString("sku") + " " + lines.getJSONObject(0).getString("qty") + " " + lines.getJSONObject(0).getString("subtotal"));
        assertEquals("INSPEN", lines.getJSONObject(1).getString("sku"));

        // The history lists the new order by its TM- number as Pending, with the option to cancel.
        shadowOf(delivery).clickMenuItem(R.id.history);
        OrderHistoryActivity history = launch(nextStarted());
        waitUntil(() -> texts(history).contains("TM-"));
        assertTrue(texts(history).contains("Pending\n" + app.getString(R.string.medicine_cancel_order)));

        // the app's word that the page accepted does not make the order paid while billing is unpaid
        this.<GeneralPaymentActivity>launch(pay).tonicPayPaymentCallback("{\"status\":\"ACCEPTED\",\"payment_method\":\"card\",\"invoice_number\":\"INV9\"}");
        Intent success = nextStarted();
        assertEquals(MedicineSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success screen shows the payment order's id. The stored order stays Pending, because
        // billing was unpaid.
        String orderId = ((Order) pay.getParcelableExtra(NavPayment.order)).getOrderId();
        MedicineSuccessActivity done = launch(success);
        assertTrue(texts(done).contains(orderId));
        done.findViewById(R.id.btnHome).performClick();   // home starts afresh: back does not return to the order's screens
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, nextStarted().getFlags());
        assertEquals("Pending", orderStatus(null, orderId));

        // paid on the page: the order history shows it paid
        server.area(PaymentRoutes.class).paid = true;
        try {
            payOnPage(pay);
        } finally {
            server.area(PaymentRoutes.class).paid = false;
        }
        Intent paidSuccess = nextStarted();
        assertEquals(MedicineSuccessActivity.class.getName(), paidSuccess.getComponent().getClassName());
        // Going back from the success screen also starts home in a cleared task.
        this.<MedicineSuccessActivity>launch(paidSuccess).onBackPressed();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, nextStarted().getFlags());
        OrderHistoryActivity paid = launch(OrderHistoryActivity.class);
        waitUntil(() -> texts(paid).contains("Order Successful"));
    }

    @Test
    public void aChatPrescriptionIsAttachedOnceHoweverOftenOrderIsTapped() {
        signIn("8801700000505");
        // Opens the delivery screen as a chat prescription would, with the doctor and message
        // passed as extras.
        MedicineDeliveryActivity delivery = launch(new Intent(app, MedicineDeliveryActivity.class).putExtra("PRESCRIPTION", true)
                .putExtra("doctor_name", "Dr. Karim").putExtra("message_text", "Napa 500mg 1+0+1"));
        Spinner district = delivery.findViewById(R.id.spinnerDistrict);
        waitUntil(() -> district.getCount() == 4);
        district.setSelection(1);
        fill(delivery);
        // Four order taps with an empty cart must not bring up the image-attachment error; only
        // the add-medicine error shows.
        for (int i = 0; i < 4; i++) delivery.findViewById(R.id.btnOrder).performClick();   // the cart is still empty
        assertEquals(View.GONE, delivery.findViewById(R.id.textViewAttachImageError).getVisibility());
        assertTrue(texts(delivery).contains(app.getString(R.string.medicine_add_error)));
    }

    @Test
    public void anOrderWaitsForTheDistrictsAndTheProductThatFailedToLoad() {
        mediMart("8801700000506").findViewById(R.id.cardviewMedicine).performClick();
        Intent open = nextStarted();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The member's token is read here so it can be restored after each lapse.
        String token = prefs.getString(app.getString(R.string.AGGR_TOKEN), null);
        // The first pass has no district data at all. The second keeps districts in preferences
        // and gives the member the district Dhaka.
        for (boolean cached : new boolean[]{false, true}) {
            if (cached) {   // districts kept from an earlier visit, the member's own among them
                JsonObject user = JsonParser.parseString(prefs.getString(app.getString(R.string.USER), "")).getAsJsonObject();
                user.addProperty("district", "Dhaka");
                prefs.edit().putString(app.getString(R.string.USER), user.toString())
                        .putString(app.getString(R.string.DISTRICT_BANGLAMEDS), "[{\"name\":\"Dhaka\",\"meta\":{\"bm_id\":1}}]").commit();
            }
            // The last request recorded before launch. The wait below compares references, so it
            // ends only when a new products request is recorded.
            StubServer.Req seen = server.last("GET", "/core/vasProducts");
            server.tokens.remove(token);   // the session lapses while the screen loads: its lists come back without data
            MedicineDeliveryActivity delivery = launch(open);
            waitUntil(() -> server.last("GET", "/core/vasProducts") != seen);
            // The token is restored once loading has failed, so the search and the order requests
            // that follow succeed.
            server.tokens.put(token, "8801700000506");
            fill(delivery);
            delivery.findViewById(R.id.btnAddMedicine).performClick();
            Dialog search = ShadowDialog.getLatestDialog();
            pick(search, "insulin");
            RecyclerView found = search.findViewById(R.id.recyclerView);
            waitUntil(() -> found.getChildCount() == 1);
            found.getChildAt(0).performClick();
            delivery.findViewById(R.id.btnOrder).performClick();
            // Without stored districts the order asks for a district. With them, the failed
            // product list alone blocks it, with the generic error.
            assertEquals(app.getString(cached ? R.string.something_went_wrong : R.string.district_missing), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aPendingOrderIsCancelledFromItsDetail() throws Exception {
        String msisdn = "8801700000504";
        signIn(msisdn);
        // Places the order straight through the API with a 20 by 10 bitmap as the prescription.
        // The new order id is read from data.id.
        String id = new TonicAPICall(app).martCheckout("Rahim Uddin", "", "Road 2", "", "", "MEDICINE", "", "BMD", "1", "101",
                msisdn, "950.0", "", new JSONArray("[{\"id\":\"BM-1006\",\"name\":\"Insulin pen\",\"qty\":\"1\",\"subtotal\":\"950\"}]"),
                "0", "980", "0.0", "30", "FixedAmount", new ArrayList<>(java.util.List.of(android.graphics.Bitmap.createBitmap(20, 10,
                        android.graphics.Bitmap.Config.ARGB_8888)))).getJSONObject("data").getString("id");

        OrderHistoryActivity history = launch(OrderHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        OrderHistoryDetailActivity detail = launch(nextStarted());
        waitUntil(() -> texts(detail).contains("Insulin pen\n1\n950"));
        assertTrue(texts(detail).contains("1010.0"));   // payable and delivery fee
        // The image bytes the server received must equal the bytes fetched from the first
        // prescription URL in the detail grid.
        assertArrayEquals(server.last("POST", "/api/v1/epharma/checkout").files.get("image"),   // the prescription photo, as sent
                fetch(((org.json.JSONObject) ((android.widget.GridView) detail.findViewById(R.id.gridViewPrescription)).getAdapter().getItem(0)).getString("image")));

        // Cancelling hides the cancel control and sets the stored status to Order Cancelled.
        detail.findViewById(R.id.layoutCancel).performClick();
        waitUntil(() -> detail.findViewById(R.id.layoutCancel).getVisibility() == View.GONE);
        assertEquals("Order Cancelled", orderStatus(msisdn, id));

        // Refreshing shows the cancelled status in red, and the cancel control stays hidden.
        detail.findViewById(R.id.btnUpdateStatus).performClick();
        waitUntil(() -> texts(detail).contains("Order Cancelled"));
        assertEquals(View.GONE, detail.findViewById(R.id.layoutCancel).getVisibility());
        assertEquals(app.getColor(R.color.colorTonicRed), ((TextView) detail.findViewById(R.id.txtViewMedicineStatus)).getCurrentTextColor());
    }

    /**
     * Scans the server's mart orders for a matching id and returns its status, or null if no order
     * has that id.
     */
    private String orderStatus(String msisdn, String id) {
        for (com.google.gson.JsonObject o : server.area(MartRoutes.class).orders) {
            if (o.get("id").getAsString().equals(id)) return o.get("status").getAsString();
        }
        return null;
    }
}
