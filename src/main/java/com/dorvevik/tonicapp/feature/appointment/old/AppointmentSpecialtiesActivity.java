/*
 * Shows a searchable list of medical specialties and opens a doctor search for the one the user
 * taps. onCreate sets up the toolbar, then mapControllers reads the city from the intent, wires
 * the RecyclerView and adapter, shows any list cached in default shared preferences and starts a
 * background fetch that replaces and re-caches it. full_specialties_list holds every loaded
 * specialty and filtered_specialties_list holds what the adapter shows. Typing in the search field
 * rebuilds the filtered list from the full one, and a tap reads the "id" at that position of the
 * filtered list, so the filtered array must match what the adapter displays.
 */
package com.dorvevik.tonicapp.feature.appointment.old;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.adapter.AppointmentSpecialtiesAdapter;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.DoctorBookingAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentSpecialtiesActivity extends AppCompatActivity {

    RecyclerView recyclerView_item_list;
    Toolbar toolbar;
    TextView textView_search;
    AppointmentSpecialtiesAdapter appointmentSpecialtiesAdapter;
    /**
     * City name and id taken from the launching intent; they are not used here but passed on
     * unchanged to DoctorSearchResultActivity.
     */
    String selected_city;
    String selected_city_id;
    /**
     * Every specialty last loaded from the cache or the server; each search starts again from this
     * array.
     */
    JSONArray full_specialties_list;
    /**
     * Subset currently given to the adapter; tap positions index into this array.
     */
    JSONArray filtered_specialties_list;
    DoctorBookingAPICall doctorBookingAPICall;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_specialties);
        // Below Jelly Bean the fullscreen window flag is cleared, and from Jelly Bean on the
        // system UI is set visible, so the status bar shows on both paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // mapControllers must run before onItemClick, because the listeners are attached to the
        // recycler view and search field that it looks up.
        mapControllers();
        onItemClick();

    }

    /**
     * Wraps the base context with the app's locale wrapper so resources resolve in the chosen
     * language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {
        Log.d("speciality", "mapControllers");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();


        // Both extras are looked up under string-resource keys; a caller that omits them leaves
        // these fields null, and the nulls are forwarded as they are.
        selected_city = getIntent().getStringExtra(getString(R.string.SELECTED_CITY));
        selected_city_id = getIntent().getStringExtra(getString(R.string.SELECTED_CITY_ID));

        recyclerView_item_list = findViewById(R.id.specialties_recycleview);
        recyclerView_item_list.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager
                .VERTICAL, false);
        recyclerView_item_list.setLayoutManager(layoutManager);
        appointmentSpecialtiesAdapter = new AppointmentSpecialtiesAdapter(this);
        recyclerView_item_list.setAdapter(appointmentSpecialtiesAdapter);

        textView_search = findViewById(R.id.tool_bar_textview_search);
        textView_search.setHint(R.string.appointment_specialities_search_hint);
        // The API client is built with the user's selected language, and getSpecialties later uses
        // it from a background thread.
        doctorBookingAPICall = new DoctorBookingAPICall(User.selectedLanguage(this), this);

        try {
            // A missing preference defaults to "[]", giving an empty array on first run; if the
            // stored text is not valid JSON the exception is swallowed, full_specialties_list
            // stays null and no fetch is started.
            full_specialties_list = new JSONArray(preferences.getString(getString(R.string.SPECIALTIES_LIST), "[]"));

            // A fetch starts in both branches; with a cache the stored list is shown at once and
            // then replaced when the server answers.
            if (full_specialties_list.length() == 0) {
                getSpecialties();
            } else {
                getSpecialties();
                filtered_specialties_list = full_specialties_list;
                appointmentSpecialtiesAdapter.setData(filtered_specialties_list);
                appointmentSpecialtiesAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {

        }


    }

    private void onItemClick() {
        recyclerView_item_list.addOnItemTouchListener(new RecyclerTouchListener(AppointmentSpecialtiesActivity.this, recyclerView_item_list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                try {
                    // The position refers to the filtered list, for example after searching "card"
                    // position 0 is the first match, not the first specialty overall; an entry
                    // without an "id" key throws and the tap is ignored.
                    JSONObject specialty = filtered_specialties_list.getJSONObject(position);
                    loadDoctorResultIntent(specialty.getString("id"));
                } catch (JSONException e) {

                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        textView_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence searchString, int start, int before, int count) {
                try {
                    // Matching is a case-insensitive substring test on "title", so "card" matches
                    // "Cardiology" and an empty search string matches every entry, restoring the
                    // whole list.
                    filtered_specialties_list = new JSONArray("[]");
                    for (int i = 0; i < full_specialties_list.length(); i++) {
                        JSONObject specialties_object = full_specialties_list.getJSONObject(i);
                        if (specialties_object.getString("title").toLowerCase().contains(searchString.toString().toLowerCase())) {
                            filtered_specialties_list.put(specialties_object);
                        }
                        appointmentSpecialtiesAdapter.setData(filtered_specialties_list);
                        appointmentSpecialtiesAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Opens DoctorSearchResultActivity with the tapped specialty id plus the city name and id this
     * screen received, under the same key strings.
     */
    private void loadDoctorResultIntent(String specialty_id) {
        Intent intent = new Intent(this, DoctorSearchResultActivity.class);
        intent.putExtra(getString(R.string.DOCTOR_SPECIALTY_ID), specialty_id);
        intent.putExtra(getString(R.string.SELECTED_CITY), selected_city);
        intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
        startActivity(intent);
    }


    /**
     * Loads specialties through AsyncTask: the progress indicator is shown on the UI thread before
     * the call, the network request runs in the background, and the result is applied back on the
     * UI thread.
     */
    private void getSpecialties() {
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(AppointmentSpecialtiesActivity.this);
            }

            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    return doctorBookingAPICall.getSpecialties();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray specialties_array) {
                super.onPostExecute(specialties_array);
                if (specialties_array != null) {
                    try {
                        Log.d("speciality", specialties_array.toString());
                        // Both lists point to the fresh array, which clears any active filter; the
                        // JSON text is stored under SPECIALTIES_LIST so the next launch can show
                        // it before the server responds.
                        full_specialties_list = specialties_array;
                        filtered_specialties_list = specialties_array;
                        sh_editor.putString(getString(R.string.SPECIALTIES_LIST), specialties_array.toString());
                        sh_editor.apply();
                        appointmentSpecialtiesAdapter.setData(filtered_specialties_list);
                        appointmentSpecialtiesAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
                // Runs whether or not the fetch succeeded, so the progress indicator is always
                // hidden once the task finishes.
                BaseAPICall.hideProgress();
            }
        }.execute();
    }


}
