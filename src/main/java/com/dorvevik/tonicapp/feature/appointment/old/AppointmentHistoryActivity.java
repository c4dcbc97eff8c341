/*
 * Lists the current user's past doctor bookings. onCreate sets up the toolbar, then mapControllers
 * builds the booking API client and attaches an adapter to a vertical list, and only after that
 * does getBookingHistoryList start a background fetch for the user's msisdn. The task shows a
 * progress indicator before the call and fetches off the main thread. Back on the main thread it
 * hides the indicator and then fills the adapter, reveals the empty view or shows an error toast.
 */
package com.dorvevik.tonicapp.feature.appointment.old;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.adapter.AppointmentHistoryAdapter;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.DoctorBookingAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;

import org.json.JSONArray;

public class AppointmentHistoryActivity  extends AppCompatActivity {

    DoctorBookingAPICall doctorBookingAPICall;
    AppointmentHistoryAdapter appointmentHistoryAdapter;
    RecyclerView recyclerView_appointments;
    LinearLayout linearLayout_no_appointments;

    JSONArray jsonArray_bookings;

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_booking_history);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = getWindow().getDecorView();
            final int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, getString(R.string.appointment_history_page_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This must run before the fetch below, because the task uses the API client, adapter and
        // empty view created here.
        mapControllers();

        // The number comes from the user stored in shared preferences.
        getBookingHistoryList(User.getSharedPreferencesUser(this).msisdn);

    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(context));
    }

    private void mapControllers() {
        // The client is built with the selected language and this activity as its context.
        doctorBookingAPICall = new DoctorBookingAPICall(User.selectedLanguage(this), this);

        linearLayout_no_appointments = findViewById(R.id.linearlayout_appointment_history_no_appointment);

        recyclerView_appointments = findViewById(R.id.appointment_history_recycleView);
        // This tells the list that its own size does not change with its contents.
        recyclerView_appointments.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_appointments.setLayoutManager(layoutManager);
        appointmentHistoryAdapter = new AppointmentHistoryAdapter(this);
        recyclerView_appointments.setAdapter(appointmentHistoryAdapter);

    }

    /**
     * Loads the booking history of the given number in the background
     * and shows it in the list, the empty view when there is none, or a message when it fails.
     */
    private void getBookingHistoryList(String msisdn) {
        new AsyncTask<Void, Void, JSONArray>() {
            protected JSONArray doInBackground(Void... params) {
                try {
                    // This runs off the main thread, so the network call does not block the UI.
                    return doctorBookingAPICall.getBookingHistoryList(msisdn);
                } catch (IOException ex) {
                    // A network failure yields null here; onPostExecute then says so.
                    return null;
                }
            }

            protected void onPostExecute(JSONArray jsonArray) {
                super.onPostExecute(jsonArray);
                // The indicator is hidden before the branches, so it goes away in all three
                // outcomes.
                BaseAPICall.hideProgress();
                // Any exception while updating the views is dropped without a message.
                try {
                    jsonArray_bookings = jsonArray;

                    // A null result, as from the IOException path, gets the toast, and an empty
                    // array means the user has no bookings.
                    if (jsonArray_bookings == null) {
                        Toast.makeText(AppointmentHistoryActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    } else if (jsonArray_bookings.length() > 0) {
                        // setData hands the array to the adapter, and notifyDataSetChanged redraws
                        // the rows from it.
                        appointmentHistoryAdapter.setData(jsonArray_bookings);
                        appointmentHistoryAdapter.notifyDataSetChanged();
                    } else {
                        // With zero bookings the adapter is left untouched and only the empty view
                        // is made visible.
                        linearLayout_no_appointments.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This runs on the main thread before doInBackground, so the indicator is up for
                // the whole request.
                BaseAPICall.showProgress(AppointmentHistoryActivity.this);
            }
        }.execute();
    }
}
