/*
 * Drives the doctor-appointment screens under Robolectric against the stub server that AppTest
 * provides. Each test signs in a different member number and launches an activity with the intent
 * extras it reads. It then waits for the stub server's data to show, clicks views and follows the
 * next started intent to the next screen. The booking test opens two booking screens from one
 * intent, so a slot taken on the first is still offered on the second and must be refused there.
 * The advice test seeds the default shared preferences before launch and reads them back after a
 * delete.
 */
package com.dorvevik.tonicapp.feature.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentBookNowActivity;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentChamberMapActivity;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentHistoryActivity;
import com.dorvevik.tonicapp.feature.appointment.old.DoctorAdviceListActivity;
import com.dorvevik.tonicapp.feature.appointment.old.DoctorDetailActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.routes.AppointmentRoutes;

/** A doctor's page and its map, booking a slot, the booking history and the doctor's advice. */
@Config(qualifiers = "w360dp-h1400dp")
public class AppointmentTest extends AppTest {

    /**
     * The doctor record as a JSON string, the form the detail screen takes in its DOCTOR extra;
     * both tests that open that screen pass this same record.
     */
    private static final String FARHANA = "{\"id\":\"101\",\"name\":\"Dr. Farhana Rahman\",\"degree\":\"MBBS\",\"gender\":\"f\","
            + "\"tonic_rockstar\":true,\"specialty_id\":\"29\",\"city_id\":\"1\",\"loc_id\":\"11\",\"image\":\"https://localhost/images/doctor-101.png\"}";

    /** Taps a list row the way a finger does, so the screen's RecyclerTouchListener sees it. */
    private void tap(RecyclerView list, int position) {
        // Rows appear only after the data arrives and the list lays out, so the tap waits for the
        // view holder; without the wait the next line would throw on a null holder.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre in the list's own coordinates, since getLeft and getTop are relative to
        // the RecyclerView; a row with top 200 and height 100 is hit at y 250.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, which the list's touch handling reads as
        // one tap rather than a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The row at adapter position 1 opens its chamber's map, and the row at position 2 books at
     * its chamber; for position 2 the booking intent carries CHAMBER_INDEX 1.
     */
    @Test
    public void doctorDetailShowsChambersAndOneOnTheMap() {
        signIn("8801700000403");
        DoctorDetailActivity detail = launch(new Intent(app, DoctorDetailActivity.class).putExtra("DOCTOR", FARHANA));
        // Both texts must be on screen before the list is indexed below, because the chamber rows
        // exist only once the chambers have loaded.
        waitUntil(() -> texts(detail).contains("Green Heart Clinic") && texts(detail).contains("Plot 3, Gulshan Avenue, Dhaka"));

        RecyclerView list = detail.findViewById(R.id.doctor_detail_recycleView);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chamber_view_map_button).performClick();
        AppointmentChamberMapActivity map = launch(nextStarted());
        assertTrue(texts(map).contains("House 12, Road 5, Dhanmondi, Dhaka"));
        // A one-element array lets the lambda hand out the map it receives; getMapAsync delivers
        // the map later, hence the wait on the next line.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        waitUntil(() -> shown[0] != null);
        // The first marker carries the chamber's name, and the camera sits at zoom 16, compared
        // with zero tolerance.
        assertEquals("Green Heart Clinic", shown[0].markers.get(0).getTitle());
        assertEquals(16f, shown[0].camera.zoom, 0);

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chamber_book_now_button).performClick();
        Intent book = nextStarted();
        assertEquals(AppointmentBookNowActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(1, book.getIntExtra("CHAMBER_INDEX", -1));
    }

    @Test
    public void bookASlotAndSeeItInHistory() throws Exception {
        signIn("8801700000404");
        DoctorDetailActivity detail = launch(new Intent(app, DoctorDetailActivity.class).putExtra("DOCTOR", FARHANA));
        RecyclerView chambers = detail.findViewById(R.id.doctor_detail_recycleView);
        waitUntil(() -> chambers.findViewHolderForAdapterPosition(1) != null);
        chambers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chamber_book_now_button).performClick();
        Intent bookNow = nextStarted();
        // Both booking screens come from the same intent, so they list the same slots; the second
        // stays open, unchanged, while the first books.
        AppointmentBookNowActivity book = launch(bookNow), late = launch(bookNow);
        GridView slots = book.findViewById(R.id.gridView_appointment_book_now_slots), lateSlots = late.findViewById(R.id.gridView_appointment_book_now_slots);
        // Both grids must hold their 4 slots before getChildAt(1) is used; before that the child
        // could still be null.
        waitUntil(() -> slots.getCount() == 4 && lateSlots.getCount() == 4);
        assertTrue(texts(book).contains("1000 TK"));

        // With no slot chosen, the book button only opens a dialog asking for a time and starts
        // nothing, so the dialog is closed before a slot is picked.
        book.findViewById(R.id.button_book_now).performClick();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Choose a time"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Position 1 with id 1 selects the second slot, as a tap on that cell would.
        slots.performItemClick(slots.getChildAt(1), 1, 1);
        book.findViewById(R.id.button_book_now).performClick();
        Intent success = nextStarted();
        assertEquals("com.dorvevik.tonicapp.feature.appointment.old.AppointmentSuccessActivity", success.getComponent().getClassName());
        // The stub server keeps each booking it received, so one carrying this member's msisdn
        // shows the request reached it.
        assertTrue(server.area(AppointmentRoutes.class).bookings.stream().anyMatch(b -> b.get("msisdn").getAsString().equals("8801700000404")));
        // the same slot, booked meanwhile, is refused on the screen that still shows it
        lateSlots.performItemClick(lateSlots.getChildAt(1), 1, 1);
        late.findViewById(R.id.button_book_now).performClick();
        // The refused booking surfaces only as the booking-failed toast; the next line checks that
        // no screen was started.
        waitUntil(() -> app.getString(R.string.appointment_book_now_booking_failed_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        ((Spinner) late.findViewById(R.id.spinner_book_now_chambers)).setSelection(1);   // the fee follows the chamber
        waitUntil(() -> texts(late).contains("1200 TK"));

        // The success screen is launched from the intent captured earlier, and its history button
        // leads to the list that must show the doctor and the booked time.
        launch(success).findViewById(R.id.button_appointment_success_history).performClick();
        Activity history = launch(nextStarted());
        waitUntil(() -> texts(history).contains("Dr. Farhana Rahman"));
        assertTrue(texts(history).contains("05:30 PM"));
    }

    /**
     * The member's token is taken off the stub server after sign-in, so the history fetch is
     * rejected and the screen reports it with the generic error toast.
     */
    @Test
    public void aFailedHistoryRequestSaysSo() {
        signIn("8801700000408");
        server.tokens.values().removeIf("8801700000408"::equals);   // each request of the member fails from here on
        launch(AppointmentHistoryActivity.class);
        waitUntil(() -> app.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteOneDoctorAdvice() throws Exception {
        signIn("8801700000405");
        String key = app.getString(R.string.DOCTOR_ADVICE_LIST);
        // Two advice entries are stored under the DOCTOR_ADVICE_LIST key; commit writes them at
        // once, so the screen finds them when it launches.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(key, "[{\"title\":\"Drink water\",\"body\":\"Two litres a day\"},{\"title\":\"Walk daily\",\"body\":\"Thirty minutes\"}]").commit();
        // The same key is also passed as a boolean extra set to true.
        DoctorAdviceListActivity advice = launch(new Intent(app, DoctorAdviceListActivity.class).putExtra(key, true));
        assertTrue(texts(advice).contains("Walk daily"));

        RecyclerView list = advice.findViewById(R.id.doctor_advice_list);
        // The row is tapped with real touch events, which the screen's touch listener sees, before
        // the delete view inside it is clicked.
        tap(list, 1);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_text_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming with the positive button removes the entry; the wait ends once its title has
        // left the screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(advice).contains("Walk daily"));

        // Reading the stored list back shows the delete reached preferences: one entry is left,
        // the one that was not deleted.
        JSONArray kept = new JSONArray(PreferenceManager.getDefaultSharedPreferences(app).getString(key, ""));
        assertEquals(1, kept.length());
        assertEquals("Drink water", kept.getJSONObject(0).getString("title"));
    }
}
