/*
 * Checks that the specialist appointment entry screen fills its hospital, doctor and specialty
 * lists from the server, and adds its menu. Picking a city is fed back as an activity result, and
 * the test then confirms that the chosen city and specialty ids go out in the intents the screen
 * starts.
 */
package com.dorvevik.tonicapp.feature.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentBookingActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The entry screen of specialist appointments. */
@Config(qualifiers = "w360dp-h1400dp")
public class AppointmentEntryTest extends AppTest {

    /**
     * The tall screen qualifier lets the lists lay out more rows, since texts() only finds views
     * that exist.
     */
    @Test
    public void entryScreenFillsItsListsAndOpensSpecialtiesForTheChosenCity() {
        signIn("8801700000401");
        AppointmentBookingActivity home = launch(AppointmentBookingActivity.class);
        waitUntil(() -> texts(home).contains("Green Life Hospital") && texts(home).contains("Dr. Kamal Hossain")
                && PreferenceManager.getDefaultSharedPreferences(app).contains(app.getString(R.string.SPECIALTIES_LIST)));
        assertNotNull(shadowOf(home).getOptionsMenu().findItem(R.id.appointment_menu_sub_one));

        Intent city = new Intent().putExtra(home.getString(R.string.SELECTED_CITY), "Chattogram").putExtra(home.getString(R.string.SELECTED_CITY_ID), "2");
        home.findViewById(R.id.appointment_search_city_editText).performClick();
        // The intent returned by nextStarted is the city picker that the click opened. Sending its
        // result back stands in for the member choosing Chattogram.
        shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_OK, city);
        assertTrue(texts(home).contains("Chattogram"));
        home.findViewById(R.id.appointment_see_all).performClick();
        // "See all" must carry the city id from that result.
        assertEquals("2", nextStarted().getStringExtra(home.getString(R.string.SELECTED_CITY_ID)));

        home.findViewById(R.id.appointment_linearlayout_cardiology).performClick();
        // The cardiology tile must pass "29" as the specialty id.
        assertEquals("29", nextStarted().getStringExtra(home.getString(R.string.DOCTOR_SPECIALTY_ID)));
    }
}
