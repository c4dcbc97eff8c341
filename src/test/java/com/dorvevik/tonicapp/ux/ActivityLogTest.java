/*
 * Checks the activity log screen against entries seeded into the stub server's per-member activity
 * list. The test opens the screen from home's menu, waits for the entries to render and reads
 * every text on the screen as one string. The booking and the discount request must show under
 * month headings in date order, with details taken from each entry's JSON info string. The
 * package-page click entry must not appear.
 */
package com.dorvevik.tonicapp.ux;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.Activity.ActivityLogActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.routes.CoreRoutes;

public class ActivityLogTest extends UxTest {

    /**
     * Builds one entry in the shape the stub core routes return; activityinfo is itself a JSON
     * string, not a nested object.
     */
    private static JsonObject entry(String code, String info, String time) {
        JsonObject e = new JsonObject();
        e.addProperty("activity", "TONIC_APP");
        e.addProperty("activitycode", code);
        e.addProperty("activityinfo", info);
        e.addProperty("created_at", time);
        return e;
    }

    @Test
    public void theMembersBookingsAndDiscountRequestsShowByMonth() {
        String msisdn = "8801700000321";
        JsonArray log = new JsonArray();
        log.add(entry("appoint_confirm_booking", "{\"title\":\"Dr. Rahim\",\"degree\":\"MBBS\",\"address\":\"Dhanmondi\"}", "2026-03-02T10:00:00.000Z"));
        log.add(entry("sms_discount_request", "{\"title\":\"City Hospital\",\"subTitle\":\"10% off\"}", "2026-04-11T09:30:00.000Z"));
        log.add(entry("packages_app_click", "{\"title\":\"Package page\"}", "2026-04-12T09:30:00.000Z"));
        // The list is keyed by msisdn, so only the member opened below sees these entries.
        server.area(CoreRoutes.class).activities.put(msisdn, log);

        ActivityLogActivity screen = openFromHome(msisdn, R.id.menu_activity_log);
        // Loading is asynchronous, so the test waits until the discount entry's title appears
        // before asserting anything.
        waitUntil(() -> texts(screen).contains("City Hospital"));
        String shown = texts(screen);
        // indexOf returns -1 for a missing heading, so this also fails if "Apr 2026" is absent.
        // The March booking (2026-03-02) must be headed before the April request (2026-04-11).
        assertTrue(shown, shown.contains("Mar 2026") && shown.indexOf("Mar 2026") < shown.indexOf("Apr 2026"));
        assertTrue(shown, shown.contains("Dr. Rahim") && shown.contains("Dhanmondi") && shown.contains("10% off"));
        // The packages_app_click entry is expected to be left out of the log.
        assertFalse(shown.contains("Package page"));
    }
}
