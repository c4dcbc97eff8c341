/*
 * Tests the city picker with a Robolectric shadow in place of the platform Geocoder, so reverse
 * geocoding any point yields one chosen locality. Each test opens the picker in navigator mode
 * with the all-of-Bangladesh option and waits for seven rows. It then either filters by typing and
 * taps a city, or grants location permissions, simulates a fix and taps row 0. The picked id is
 * read from the result intent. A locality not in the list must bring up a not-found alert while
 * the picker stays open.
 */
package com.dorvevik.tonicapp.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.Activity.CityListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registering the shadow at class level makes every Geocoder the screen creates in these tests
 * answer through KnownLocality.
 */
@Config(shadows = CityListTest.KnownLocality.class)
public class CityListTest extends UxTest {

    /** A geocoder that knows one locality for every point (the screen makes its own Geocoder). */
    @Implements(Geocoder.class)
    public static class KnownLocality {
        /**
         * Static because Robolectric creates the shadow instances itself. locateIn sets this
         * before row 0 is tapped, and the value stays set from one test to the next.
         */
        static String locality;

        /**
         * Coordinates and maxResults are ignored; the result is always one address, whose locality
         * is null until locateIn has run.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    /** The picker as the discount screens open it: navigator cities, with "all cities" first. */
    private CityListActivity openNavigatorPicker() {
        signIn("8801700000341");
        CityListActivity picker = launch(new Intent(app, CityListActivity.class)
                .putExtra(app.getString(R.string.INCLUDE_ALL_OF_BANGLADESH), true)
                .putExtra(app.getString(R.string.IS_NAVIGATOR_API_CALLS), true));
        RecyclerView list = picker.findViewById(R.id.city_list_recycleview);
        // Rows arrive asynchronously, so the tests touch the list only once all seven are present.
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        return picker;
    }

    /**
     * Asserts the picker is finishing with RESULT_OK before reading SELECTED_CITY_ID. A picker
     * that stayed open therefore fails here rather than producing a null id.
     */
    private static String pickedId(Activity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringExtra(picker.getString(R.string.SELECTED_CITY_ID));
    }

    @Test
    public void typingFiltersTheCitiesAndATapReturnsTheCity() {
        CityListActivity picker = openNavigatorPicker();
        RecyclerView list = picker.findViewById(R.id.city_list_recycleview);
        EditText search = picker.findViewById(R.id.tool_bar_textview_search);
        search.setText("xyz");
        // A query matching no city still leaves two rows, so those rows stay whatever the filter.
        assertEquals(2, list.getAdapter().getItemCount());
        search.setText("ch");
        // With "ch", one more row matches; position 2 is that match.
        assertEquals(3, list.getAdapter().getItemCount());
        tap(list, 2);
        // The id (CTG) and the display name (Chattogram) come back as separate extras.
        assertEquals("CTG", pickedId(picker));
        assertEquals("Chattogram", shadowOf(picker).getResultIntent().getStringExtra(app.getString(R.string.SELECTED_CITY)));
    }

    @Test
    public void myLocationReturnsTheSameIdAsATap() {
        CityListActivity picker = openNavigatorPicker();
        // The fix and the locality are set before the tap, so the lookup started by row 0 finds
        // both.
        locateIn("Khulna");
        tap(picker.findViewById(R.id.city_list_recycleview), 0);
        // The location lookup finishes asynchronously; only after it does is a result set.
        waitUntil(picker::isFinishing);
        assertEquals("KHL", pickedId(picker));
    }

    @Test
    public void aLocationOutsideTheListIsReported() {
        CityListActivity picker = openNavigatorPicker();
        locateIn("Rangpur");
        tap(picker.findViewById(R.id.city_list_recycleview), 0);
        // ProgressDialog is a subclass of AlertDialog, so the wait skips the in-progress dialog
        // and waits for the next alert.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(app.getString(R.string.city_list_city_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The not-found case must leave the picker open with no result.
        assertFalse(picker.isFinishing());
    }

    private void locateIn(String city) {
        // Both fine and coarse permissions are granted so the screen's location request is not
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.8);
        fix.setLongitude(89.55);
        fix.setTime(System.currentTimeMillis());
        // The fix reaches the screen through the shadow LocationManager. The coordinates matter
        // little because the shadow geocoder ignores them.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        KnownLocality.locality = city;
    }
}
