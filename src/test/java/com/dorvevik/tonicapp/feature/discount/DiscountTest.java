/*
 * Robolectric tests check the nearby-discount screen, the category list and the discount detail
 * against the stub server. placeDevice grants fine location and gives the shadow location manager
 * an enabled GPS provider with a last known fix, so the screens get a position without a real
 * device. seeded builds a Discount model from the server's partner seed with Gson. Tests open
 * screens through NavDiscount's intent builders, answer the location picker by hand with
 * receiveResult, and compare the text shown with the requests the server recorded.
 */
package com.dorvevik.tonicapp.feature.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.discount.model.Discount;
import com.dorvevik.tonicapp.feature.discount.supporting.NavDiscount;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.ux.Fragment.AvailDiscountSuccessDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.schibstedspain.leku.LocationPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The nearby offers, the discounts of a category around a place, and a discount's detail. */
public class DiscountTest extends AppTest {


    /** The device's position, as the location providers report it. */
    static void placeDevice(android.content.Context on, double latitude, double longitude) {
        // The permission is granted on the application's shadow, so an activity passed here still
        // goes through getApplicationContext.
        shadowOf((android.app.Application) on.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = on.getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled and then given this fix as its last known location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static Discount seeded(String partnerCode) {
        for (JsonElement p : StubServer.seed("discount").getAsJsonArray("partners")) {
            if (p.getAsJsonObject().get("partner_code").getAsString().equals(partnerCode)) {
                // Gson maps the seed entry's JSON fields onto Discount; an unknown code fails the
                // test with the code as the message.
                return new Gson().fromJson(p, Discount.class);
            }
        }
        throw new AssertionError(partnerCode);
    }

    @Test
    public void nearbyOffersAfterTheFirstFix() {
        signIn("8801700000801");
        placeDevice(app, 23.7461, 90.3742);
        DiscountActivity activity = launch(DiscountActivity.class);
        // The special-offer section becomes visible only after the nearby data has loaded, so the
        // text is read after this wait.
        waitUntil(() -> activity.findViewById(R.id.layoutSpecialOffer).getVisibility() == View.VISIBLE);
        String shown = texts(activity);
        assertTrue(shown, shown.contains("Sunrise Diagnostics") && shown.contains("20% off on all tests"));
        assertFalse(shown, shown.contains("Hill View Lab"));

        RecyclerView offers = activity.findViewById(R.id.recyclerViewTop);
        offers.getChildAt(0).performClick();
        Intent detail = nextStarted();
        assertEquals(DiscountDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the chosen offer as a parcelable Discount under the
        // NavDiscount.discount key.
        assertEquals("Sunrise Diagnostics", detail.<Discount>getParcelableExtra(NavDiscount.discount).getEn().getName());

        activity.findViewById(R.id.layoutHospital).performClick();
        // A category tile passes its partner type in lower case.
        assertEquals("hospital", nextStarted().getStringExtra(NavDiscount.partnerType));
    }

    @Test
    public void discountsOfACategoryAroundThePickedPlace() {
        signIn("8801700000802");
        placeDevice(app, 23.7461, 90.3742);
        // The list for the Hospital type starts a location picker as soon as it opens.
        DiscountListActivity activity = launch(NavDiscount.INSTANCE.showDiscountListActivity(app, KEnum.PartnerType.Hospital));
        Intent picker = nextStarted();
        // The real picker is set up and its result intent is returned unchanged, so the list gets
        // whatever the picker sets by default.
        Activity picked = Robolectric.buildActivity(LocationPickerActivity.class, picker).setup().get();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(picked).getResultIntent());
        TextView result = activity.findViewById(R.id.textViewResult);
        waitUntil(() -> result.getText().toString().equals("Showing 2 results"));
        assertTrue(texts(activity).contains("Lakeview Hospital") && texts(activity).contains("Green Life Hospital"));
        assertTrue(texts(activity).contains("15% off on admission"));   // the offer the detail shows and avails
        // The nearby request names the category as its type parameter.
        assertEquals("hospital", server.last("GET", "/api/v1/navigator/discounts/nearby").p("type"));

        // another place, in Sylhet, where no hospital gives a discount
        activity.findViewById(R.id.textViewChange).performClick();
        // The picker's reply is given by hand with the address, latitude and longitude extras the
        // list reads.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra("location_address", "Zindabazar, Sylhet").putExtra("latitude", 24.8949).putExtra("longitude", 91.8687));
        waitUntil(() -> result.getText().toString().equals("Showing 0 results"));
        // With zero results, the no-data view replaces the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertTrue(texts(activity).contains("Zindabazar, Sylhet"));

        // the session has ended and the server refuses the request: the screen is not left blocked
        server.tokens.values().removeIf("8801700000802"::equals);
        activity.findViewById(R.id.textViewChange).performClick();
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra("location_address", "Dhanmondi, Dhaka").putExtra("latitude", 23.7461).putExtra("longitude", 90.3742));
        // The progress dialog must be dismissed even though the request failed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void availADiscountFromItsDetail() {
        signIn("8801700000803");
        DiscountDetailActivity activity = launch(NavDiscount.INSTANCE.showDiscountDetailActivity(app, seeded("LVH01")));
        String shown = texts(activity);
        // The detail shows the partner, its offer text and the offer code.
        assertTrue(shown, shown.contains("Lakeview Hospital") && shown.contains("15% off on admission") && shown.contains("LVH15"));

        activity.findViewById(R.id.layoutLocation).performClick();
        // The location row opens a maps URL with the partner's coordinates as the destination.
        assertEquals("http://maps.google.com/maps?daddr=23.7526,90.3817", nextStarted().getDataString());

        activity.findViewById(R.id.btnAvail).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AvailDiscountSuccessDialog);
        StubServer.Req avail = server.last("POST", "/core/partnerships/discounts/avails/");
        // The avail request sends the offer code and the signed-in number.
        assertEquals("LVH15", avail.p("partnercode"));
        assertEquals("8801700000803", avail.p("msisdn"));

        // The bn language preference makes the next launch show the Bangla fields.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.APP_LANGUAGE), "bn").commit();
        shown = texts(launch(NavDiscount.INSTANCE.showDiscountDetailActivity(app, seeded("LVH01"))));
        assertTrue(shown, shown.contains("লেকভিউ হাসপাতাল") && shown.contains("ভর্তিতে ১৫% ছাড়"));

        // its offers have no Bangla text: no offer is shown, and the avail button sends none
        Discount english = new Discount(null, null, null, java.util.List.of(new Discount.Offer("LVH15", "15% off on admission", null)), null);
        launch(NavDiscount.INSTANCE.showDiscountDetailActivity(app, english)).findViewById(R.id.btnAvail).performClick();
        // Reference equality shows that no new avail request was recorded after the click.
        assertTrue(avail == server.last("POST", "/core/partnerships/discounts/avails/"));
    }
}
