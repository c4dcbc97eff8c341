/*
 * Robolectric tests walk the discount hub's screens against the stub server. Each test signs in
 * its own number, launches a screen and follows the intents it starts with nextStarted and launch.
 * Results from child screens, such as the city picker and the filters, are delivered to the parent
 * by hand with receiveResult. Helpers tap list rows with real touch events, build the exact
 * result-count text, read a partner's seed JSON and read the activity log the server keeps per
 * member. Together these let tests check both what is shown and what reached the server.
 */
package com.dorvevik.tonicapp.feature.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentChamberMapActivity;
import com.dorvevik.tonicapp.feature.discount.old.DiscountClaimActivity;
import com.dorvevik.tonicapp.feature.discount.old.DiscountHistoryActivity;
import com.dorvevik.tonicapp.feature.discount.old.DiscountHistoryDetailActivity;
import com.dorvevik.tonicapp.feature.discount.old.DiscountHubActivity;
import com.dorvevik.tonicapp.feature.discount.old.DiscountHubFilterActivity;
import com.dorvevik.tonicapp.feature.discount.old.DiscountHubSearchActivity;
import com.dorvevik.tonicapp.feature.discount.old.DiscountHubSearchResultActivity;
import com.dorvevik.tonicapp.feature.discount.old.DiscountInfoActivity;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.ux.Fragment.AvailDiscountSuccessDialog;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer;
import stubserver.routes.CoreRoutes;

/** The discount hub: search, results and filters, claiming a partner's offer, the history and the info page. */
public class DiscountHubTest extends AppTest {


    /** A finger's tap on a row of the list. */
    static void tap(RecyclerView list, int position) {
        // findViewByPosition returns only a row that is laid out, so the position must already be
        // visible; the down and up 50 ms apart at the row's centre form one tap.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    String found(int count) {
        // For example, found(3) gives "3 " plus the localized result suffix, which is the whole
        // text of the count view.
        return count + " " + app.getString(R.string.appointment_search_result);
    }

    /** The member's activity log as the server keeps it. */
    String logged(String msisdn) {
        // String.valueOf turns a missing log into "null", so a contains check fails instead of
        // throwing.
        return String.valueOf(server.area(CoreRoutes.class).activities.get(msisdn));
    }

    static String partner(String code) {
        // Searches the seed's partners for a matching partner_code and returns that partner's raw
        // JSON, the form the claim screen's extra takes; an unknown code fails the test with the
        // code as the message.
        for (JsonElement p : StubServer.seed("discount").getAsJsonArray("partners")) {
            if (p.getAsJsonObject().get("partner_code").getAsString().equals(code)) return p.toString();
        }
        throw new AssertionError(code);
    }

    @Test
    public void searchPartnersAsYouType() {
        signIn("8801700000811");
        DiscountHubActivity hub = launch(DiscountHubActivity.class);
        hub.findViewById(R.id.appointment_search_button_search).performClick();
        DiscountHubSearchActivity search = launch(nextStarted());
        // Typing starts only after the partner list the screen fetched is stored under the
        // Partners preference.
        waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.Partners), null) != null);
        EditText query = search.findViewById(R.id.tool_bar_textview_search);
        search.findViewById(R.id.linear_layout_search_food).performClick();
        // A category tile opens results with its partner type, here "food".
        assertEquals("food", nextStarted().getStringExtra(app.getString(R.string.PARTNER_TYPE)));

        query.setText("zzz");
        // A query that matches nothing shows the not-found line quoting it.
        waitUntil(() -> texts(search).contains("No partner found for \"zzz\""));

        query.setText("lake");
        waitUntil(() -> texts(search).contains("Lakeview Hospital"));
        assertTrue(texts(search).contains("See all results for \"lake\""));
        // Row 0 is the Lakeview match, and tapping it opens the claim screen with that partner's
        // JSON.
        tap(search.findViewById(R.id.discount_search_recycleView), 0);
        Intent claim = nextStarted();
        assertEquals(DiscountClaimActivity.class.getName(), claim.getComponent().getClassName());
        assertTrue(claim.getStringExtra(app.getString(R.string.DISCOUNT_PARTNER)).contains("\"LVH01\""));
        // The search is logged on the server after the tap, so this check waits for it.
        waitUntil(() -> logged("8801700000811").contains("\"discount_search\""));
    }

    @Test
    public void resultsOfATypeNarrowedByCityAndFilters() {
        signIn("8801700000812");
        DiscountHubActivity hub = launch(DiscountHubActivity.class);
        hub.findViewById(R.id.linear_layout_search_hospital).performClick();
        DiscountHubSearchResultActivity results = launch(nextStarted());
        TextView count = results.findViewById(R.id.search_result_count_textview);
        // The hospital search first counts 3 partners, and the hospital filter indicator is
        // visible.
        waitUntil(() -> count.getText().toString().equals(found(3)));
        assertEquals(View.VISIBLE, results.findViewById(R.id.discount_hub_filter_hospital_linear_layout).getVisibility());

        results.findViewById(R.id.discount_hub_search_city_change).performClick();
        // Stands in for the city picker's answer, with the city name and id extras the results
        // screen reads.
        shadowOf(results).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra(app.getString(R.string.SELECTED_CITY), "Dhaka").putExtra(app.getString(R.string.SELECTED_CITY_ID), "DHK"));
        waitUntil(() -> count.getText().toString().equals(found(2)));
        // The request after the city change carries the chosen city id.
        assertEquals("DHK", server.last("GET", "/api/v1/navigator/partners").p("city"));

        Toolbar toolbar = results.findViewById(R.id.tonic_toolbar);
        // The filter item is selected through onOptionsItemSelected with the toolbar's own menu
        // item.
        results.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.filter));
        Intent filterIntent = nextStarted();
        DiscountHubFilterActivity filter = launch(filterIntent);
        ((CheckBox) filter.findViewById(R.id.checkbox_hospital)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.checkbox_special_offers)).setChecked(true);
        filter.findViewById(R.id.discount_filters_apply_filter_button).performClick();
        // Forwards the filter screen's own result code and intent, so the results screen gets
        // exactly what Apply set.
        shadowOf(results).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // With hospital unchecked and only special offers checked, no partner here is counted.
        assertEquals(found(0), count.getText().toString());
        assertEquals(View.VISIBLE, results.findViewById(R.id.discount_hub_filter_special_offer_linear_layout).getVisibility());

        results.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.filter));   // food alone: no partner here is one
        filter = launch(filterIntent = nextStarted());
        ((CheckBox) filter.findViewById(R.id.checkbox_special_offers)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.checkbox_food)).setChecked(true);
        filter.findViewById(R.id.discount_filters_apply_filter_button).performClick();
        shadowOf(results).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals(found(0), count.getText().toString());
        // The indicator row for the checked category becomes visible even when nothing matches.
        assertEquals(View.VISIBLE, results.findViewById(R.id.discount_hub_filter_food_linear_layout).getVisibility());

        // the hub's health check-up launch (no city): its key meets the one the results read
        launch(new Intent(app, DiscountHubSearchResultActivity.class).putExtra("HEALTH_CHECK_UP", true));
        waitUntil(() -> server.last("GET", "/api/v1/navigator/partners/health-checkup") != null);
    }

    @Test
    public void claimAnOfferAndFindItInTheHistory() {
        signIn("8801700000813");
        DiscountClaimActivity claim = launch(new Intent(app, DiscountClaimActivity.class)
                .putExtra(app.getString(R.string.DISCOUNT_PARTNER), partner("LVH01")));
        RecyclerView rows = claim.findViewById(R.id.avail_discount_recycleView);
        // Waiting for position 3 guarantees that rows 0 to 3 are laid out for tap.
        waitUntil(() -> rows.getLayoutManager().findViewByPosition(3) != null);

        tap(rows, 0);  // the partner itself: no offer is chosen
        // No dialog has been shown at all in this test so far.
        assertNull(ShadowDialog.getLatestDialog());

        // Row 2 is an offer; tapping it asks for confirmation before anything is sent.
        tap(rows, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AvailDiscountSuccessDialog);
        // The avail request carries the offer's code LVH15, not the partner's LVH01.
        assertEquals("LVH15", server.last("POST", "/core/partnerships/discounts/avails/").p("partnercode"));
        waitUntil(() -> logged("8801700000813").contains("\"discount_availed\""));
        // The SMS request entry is already logged by the time the availed entry is seen.
        assertTrue(logged("8801700000813").contains("\"sms_discount_request\""));

        tap(rows, 3);
        Intent map = nextStarted();
        assertEquals(AppointmentChamberMapActivity.class.getName(), map.getComponent().getClassName());
        // Row 3 opens the chamber map with the partner flag set.
        assertTrue(map.getBooleanExtra("IS_PARTNER", false));

        DiscountHistoryActivity history = launch(DiscountHistoryActivity.class);
        waitUntil(() -> texts(history).contains("Lakeview Hospital"));
        // The history shows the claim's date as day, short English month and four-digit year, so
        // today's date is formatted the same way.
        String today = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date());
        assertTrue(texts(history).contains(today));
        ((RecyclerView) history.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent entry = nextStarted();
        assertEquals(DiscountHistoryDetailActivity.class.getName(), entry.getComponent().getClassName());
        String shown = texts(launch(entry));
        assertTrue(shown, shown.contains("Lakeview Hospital") && shown.contains(today));
    }

    @Test
    public void homeLeadsToTheHubWhoseMenuOpensHistoryAndInfo() {
        signIn("8801700000814");
        HomeNavActivity home = launch(new Intent(app, HomeNavActivity.class));
        home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.tonic_toolbar)).getMenu().findItem(R.id.menu_discount_hub));
        // The activity is built without setup so the device position can be placed before its
        // lifecycle reads the location.
        ActivityController<DiscountHubActivity> opened = Robolectric.buildActivity(DiscountHubActivity.class, nextStarted());
        DiscountTest.placeDevice(opened.get(), 23.7461, 90.3742);   // the location service the hub reads
        // setup() now runs the lifecycle, so the hub starts reading location and calling the
        // server.
        DiscountHubActivity hub = opened.setup().get();
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.AGGR_TOKEN), "");
        // The nearby request must be sent and must carry the token saved in preferences.
        waitUntil(() -> server.last("GET", "/api/v1/navigator/discounts/nearby") != null && token.equals(server.last("GET", "/api/v1/navigator/discounts/nearby").token));
        assertEquals(View.GONE, hub.findViewById(R.id.recycleview_discount_hub_discount_near_you).getVisibility());   // this build's channel hides it
        Toolbar toolbar = hub.findViewById(R.id.tonic_toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.discount_hub_menu_sub_one));
        // The first sub-item of the hub menu opens the history screen.
        hub.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.discount_hub_menu_sub_one));
        assertEquals(DiscountHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        hub.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.discount_hub_menu_info));
        Intent info = nextStarted();
        assertEquals(DiscountInfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(texts(launch(info)).contains("How Discounts Work"));
    }
}
