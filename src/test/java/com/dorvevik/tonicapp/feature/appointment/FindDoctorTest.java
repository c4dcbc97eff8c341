/*
 * Covers finding a doctor: from the specialty list, through the search box and the result list
 * with its filter, on to a doctor's detail. It also covers search-as-you-type and its behaviour
 * when the doctor fetches fail. Each test signs in its own member number and launches screens with
 * city and specialty ids as intent extras. It then types into the toolbar search box and waits for
 * matching rows to show. Child screens such as the filter and the city picker do not report back
 * on their own, so their results are handed to the calling screen with receiveResult.
 */
package com.dorvevik.tonicapp.feature.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentSearchActivity;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentSpecialtiesActivity;
import com.dorvevik.tonicapp.feature.appointment.old.DoctorDetailActivity;
import com.dorvevik.tonicapp.feature.appointment.old.DoctorSearchResultActivity;
import com.dorvevik.tonicapp.feature.appointment.old.DoctorsFilterActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Finding a doctor: the specialty list, search, the result list and its filter. */
@Config(qualifiers = "w360dp-h1400dp")
public class FindDoctorTest extends AppTest {

    /** Taps a list row the way a finger does, so the screen's RecyclerTouchListener sees it. */
    private void tap(RecyclerView list, int position) {
        // The row exists only after the list has laid out its data, so the tap waits for its view
        // holder before reading it.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The centre of the row, relative to the RecyclerView that receives the events.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down then up at one point 50 ms apart, so the list's touch listener treats it as a
        // single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void specialtyListToDoctorsFilteredAndOpened() {
        signIn("8801700000406");
        AppointmentSpecialtiesActivity specialties = launch(new Intent(app, AppointmentSpecialtiesActivity.class)
                .putExtra(app.getString(R.string.SELECTED_CITY), "Dhaka").putExtra(app.getString(R.string.SELECTED_CITY_ID), "1"));
        // The full list must be shown first, so that the row disappearing next is caused by the
        // typed text.
        waitUntil(() -> texts(specialties).contains("Orthopaedics"));
        ((TextView) specialties.findViewById(R.id.tool_bar_textview_search)).setText("card");
        waitUntil(() -> !texts(specialties).contains("Orthopaedics"));
        // After filtering, the row at position 0 is the one the test opens; its intent must carry
        // specialty id 29.
        tap(specialties.findViewById(R.id.specialties_recycleview), 0);
        Intent list = nextStarted();
        assertEquals("29", list.getStringExtra(app.getString(R.string.DOCTOR_SPECIALTY_ID)));

        DoctorSearchResultActivity result = launch(list);
        waitUntil(() -> texts(result).contains("Dr. Kamal Hossain") && texts(result).contains("Dr. Farhana Rahman"));
        // clickMenuItem runs the screen's menu handling for the filter item as if it were tapped.
        shadowOf(result).clickMenuItem(R.id.filter);
        Intent filterIntent = nextStarted();
        DoctorsFilterActivity filter = launch(filterIntent);
        ((RadioGroup) filter.findViewById(R.id.doctor_filter_gender)).check(R.id.doctor_filter_female);
        filter.findViewById(R.id.doctor_filter_apply).performClick();
        // The filter's result code and intent are passed back to the result screen by hand, as
        // Robolectric does not return them on its own.
        shadowOf(result).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitUntil(() -> !texts(result).contains("Dr. Kamal Hossain"));
        // With the female filter, one of the two doctors is left and the header count reads 1.
        assertTrue(texts(result).contains("1 results found"));

        // Tapping the remaining row opens the detail screen with that doctor's JSON in the DOCTOR
        // extra.
        tap(result.findViewById(R.id.doctor_search_result_list), 0);
        Intent detail = nextStarted();
        assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("DOCTOR").contains("Dr. Farhana Rahman"));
    }

    @Test
    public void searchAsYouTypeAndAfterACityChange() {
        signIn("8801700000402");
        Intent intent = new Intent(app, AppointmentSearchActivity.class).putExtra(app.getString(R.string.SELECTED_CITY_ID), "1");
        AppointmentSearchActivity search = launch(intent);
        TextView box = search.findViewById(R.id.tool_bar_textview_search);
        box.setText("farhana");
        // Typing part of a name shows the matching doctor and a see-all link with the count of
        // matches.
        waitUntil(() -> texts(search).contains("Dr. Farhana Rahman") && texts(search).contains("See all 1 doctors"));
        search.findViewById(R.id.appointment_search_city_change).performClick();
        // The city picker's answer is fed back as RESULT_OK with city id 2. The test then waits
        // for that doctors request to reach the stub server, so the next results come from the new
        // city.
        shadowOf(search).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra(app.getString(R.string.SELECTED_CITY_ID), "2"));
        waitUntil(() -> server.last("GET", "/api/v1/doctor-booking/doctors/104") != null);
        box.setText("dr");   // only the new city's doctors
        waitUntil(() -> texts(search).contains("Dr. Arif Chowdhury"));
        assertTrue(!texts(search).contains("Dr. Farhana Rahman") && texts(search).contains("See all 1 doctors"));
        // Clearing the box brings the scroll view back and hides the result list.
        box.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.appointment_search_scrollView).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.appointment_search_recycleView).getVisibility());
    }

    @Test
    public void failedDoctorFetchesLeaveNoStaleRowsAndNoCrash() {
        signIn("8801700000407");
        // A specialty list is stored in preferences before launch, so the search still has
        // specialties to match after every server call fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.SPECIALTIES_LIST), "[{\"id\":\"29\",\"title\":\"Cardiology\"}]").commit();
        server.tokens.values().removeIf("8801700000407"::equals);   // each request of the member fails from here on
        AppointmentSearchActivity search = launch(new Intent(app, AppointmentSearchActivity.class).putExtra(app.getString(R.string.SELECTED_CITY_ID), "1"));
        TextView box = search.findViewById(R.id.tool_bar_textview_search);
        box.setText("card");
        waitUntil(() -> texts(search).contains("Cardiology"));   // a specialty row, not a blank doctor row
        // A text that matches nothing must clear every row; none is left behind by the failed
        // doctor fetch.
        box.setText("xyz");
        waitUntil(() -> !texts(search).contains("Cardiology"));

        DoctorSearchResultActivity result = launch(new Intent(app, DoctorSearchResultActivity.class)
                .putExtra(app.getString(R.string.DOCTOR_SPECIALTY_ID), "29").putExtra(app.getString(R.string.SELECTED_CITY_ID), "1"));
        // Waits until the latest dialog has closed, so the failed fetch is over before the filter
        // is typed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((TextView) result.findViewById(R.id.tool_bar_textview_search)).setText("far");
        // With no doctors loaded, filtering gives a count of zero instead of a crash.
        assertTrue(texts(result).contains("0 results found"));
    }
}
