/*
 * Lets the user search doctors and medical specialties within a chosen city before booking an
 * appointment. Typed text, a tapped popular term or a returning city pick all go through
 * handleTextSearch. It first lists the matching specialties from a list cached in shared
 * preferences, then starts a server doctor search whose result replaces the rows with the city's
 * doctors followed by those specialties. One AsyncTask field holds the running doctor fetch, and
 * every new fetch, the back arrow and loadDoctorResultIntent cancel it first, so a superseded
 * response is dropped. Taps on result rows or on the fixed specialty tiles open a doctor's detail
 * or a results screen that carries the city.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.adapter.AppointmentSearchAdapter;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.DoctorBookingAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.CityListActivity;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;
import com.dorvevik.tonicapp.ux.Interface.DoctorFullProfileListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentSearchActivity extends AppCompatActivity {
    Toolbar toolbar;

    SharedPreferences preferences;
    /**
     * Editor kept from mapControllers and reused by getSpecialties to cache the fetched specialty
     * list.
     */
    SharedPreferences.Editor sh_editor;

    DoctorBookingAPICall doctorBookingAPICall;
    NavigatorAPICall navigatorAPICall;
    AppointmentSearchAdapter appointmentSearchAdapter;
    RecyclerView search_recycleView;
    ScrollView search_scrollView;
    Button button_city_change;
    TextView textView_popular_search_one, textView_popular_search_two;
    User mUser;
    TextView textView_search, textView_city_name;
    String selected_city, selected_city_id, selected_language;
    JSONArray arrHospitals, arrDoctors;
    /**
     * Specialty objects read from preferences in mapControllers or fetched by getSpecialties;
     * handleTextSearch and the doctor search loop over it and read each entry's "title", so it
     * must be set before any search runs.
     */
    JSONArray arrSpecialities;
    /**
     * arrResultList holds the rows bound to the adapter in display order, so a tap position
     * indexes straight into it; arrFilteredDoctorList holds only the doctors and is sent on to the
     * results screen.
     */
    ArrayList<JSONObject> arrResultList, arrFilteredDoctorList, arrFilteredHospitalList;
    ArrayList<String> arrPopularSearch;
    LinearLayout linearLayout_cardiology, linearLayout_dental,
            linearLayout_dermatology, linearLayout_gastroenrology,
            linearLayout_medicine, linearLayout_orthopaedics,
            linearLayout_popular_one, linearLayout_popular_two;
    /**
     * The one doctor fetch in flight, shared by both getDoctorList overloads, the back arrow and
     * loadDoctorResultIntent; each of them cancels it before going on.
     */
    AsyncTask doctorAPICall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_search);

        // Below Jelly Bean the fullscreen window flag is cleared; from Jelly Bean on the visible
        // system UI flag is set on the decor view instead, so the status bar shows either way.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        // The toolbar id comes from a different package's R class; the toolbar must be found here,
        // before mapControllers, because the search field is looked up inside it.
        toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before going back means the pending fetch's onPostExecute never runs,
                // so it cannot rebind the adapter of a closing screen.
                if(doctorAPICall != null){
                    doctorAPICall.cancel(true);
                }
                onBackPressed();
            }
        });

        // mapControllers binds the views and data that onClick then attaches listeners to, so
        // these two calls must stay in this order.
        mapControllers();
        onClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the locale helper makes resources such as the hint and
        // tile labels resolve in the app's chosen language.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {

        mUser = User.getSharedPreferencesUser(this);
        doctorBookingAPICall = new DoctorBookingAPICall(User.selectedLanguage(this), this);
        navigatorAPICall = new NavigatorAPICall(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        selected_language = User.selectedLanguage(this);

        textView_popular_search_one = findViewById(R.id.appointment_search_popular_one);
        textView_popular_search_two = findViewById(R.id.appointment_search_popular_two);

        textView_city_name = findViewById(R.id.appointment_search_city_name);

        textView_search = toolbar.findViewById(R.id.tool_bar_textview_search);

        search_scrollView = findViewById(R.id.appointment_search_scrollView);
        search_recycleView = findViewById(R.id.appointment_search_recycleView);
        // Fixed size lets the RecyclerView skip re-measuring itself when only the adapter contents
        // change.
        search_recycleView.setHasFixedSize(true);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        search_recycleView.setLayoutManager(layoutManager);

        appointmentSearchAdapter = new AppointmentSearchAdapter(this, selected_language);
        search_recycleView.setAdapter(appointmentSearchAdapter);

        arrPopularSearch = new ArrayList<>();
        arrPopularSearch.add("Heart diseases");
        arrPopularSearch.add("Stomach pain");
        arrPopularSearch.add("Gynecologist");
        arrPopularSearch.add("Heart attack");
        arrPopularSearch.add("Headache");
        arrPopularSearch.add("Pregnancy");
        arrPopularSearch.add("pregnancy Tips");
        arrPopularSearch.add("Sex");
        arrPopularSearch.add("Dental health");
        arrPopularSearch.add("Back pain");

        // Each tile draws independently from the ten terms, so both can show the same term, with a
        // one in ten chance per launch.
        textView_popular_search_one.setText(arrPopularSearch.get(new Random().nextInt(arrPopularSearch.size())));
        textView_popular_search_two.setText(arrPopularSearch.get(new Random().nextInt(arrPopularSearch.size())));

        button_city_change = findViewById(R.id.appointment_search_city_change);

        // The city comes from the launching intent and can be null if the caller sent none; a null
        // city id turns off the city filter in the text doctor search.
        selected_city = getIntent().getStringExtra(getString(R.string.SELECTED_CITY));
        selected_city_id = getIntent().getStringExtra(getString(R.string.SELECTED_CITY_ID));
        textView_city_name.setText(selected_city);
        textView_search.setHint(getString(R.string.appointment_search_text));

        try {
            // The "[]" default stands for no cached list and triggers a one-off network fetch; a
            // cached non-empty list is used as is, with no refresh.
            arrSpecialities = new JSONArray(preferences.getString(getString(R.string.SPECIALTIES_LIST), "[]"));
            if (arrSpecialities.length() == 0) {
                getSpecialties();
            }
        } catch (JSONException e) {
        }


        linearLayout_cardiology = findViewById(R.id.linear_layout_search_cardiology);
        linearLayout_dental = findViewById(R.id.linear_layout_search_dental);
        linearLayout_dermatology = findViewById(R.id.linear_layout_search_dermatology);
        linearLayout_gastroenrology = findViewById(R.id.linear_layout_search_gastroentology);
        linearLayout_medicine = findViewById(R.id.linear_layout_search_medicine);
        linearLayout_orthopaedics = findViewById(R.id.linear_layout_search_orthopaedics);
        linearLayout_popular_one = findViewById(R.id.linear_layout_popular_one);
        linearLayout_popular_two = findViewById(R.id.linear_layout_popular_two);
    }

    private void onClick() {

        // setText notifies the TextWatcher, which already runs a search; the explicit call after
        // it starts a second search, which cancels the watcher's doctor fetch.
        linearLayout_popular_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_search.setText(textView_popular_search_one.getText().toString());
                handleTextSearch(textView_search.getText().toString());
            }
        });

        linearLayout_popular_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_search.setText(textView_popular_search_two.getText().toString());
                handleTextSearch(textView_search.getText().toString());
            }
        });

        // Each specialty tile sends its fixed specialty id straight to the results screen, with no
        // local search.
        linearLayout_cardiology.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoctorResultIntent("29");
            }
        });

        linearLayout_dental.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoctorResultIntent("45");
            }
        });

        linearLayout_dermatology.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoctorResultIntent("50");
            }
        });

        linearLayout_gastroenrology.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoctorResultIntent("76");
            }
        });

        linearLayout_medicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoctorResultIntent("131");
            }
        });

        linearLayout_orthopaedics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoctorResultIntent("160");
            }
        });

        button_city_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppointmentSearchActivity.this, CityListActivity.class);
                // The request code is parsed from a string resource, and onActivityResult parses
                // the same resource, so both sides stay matched.
                startActivityForResult(intent, Integer.parseInt(getString(R.string.CITY_INTENT_ID)));
            }
        });

        textView_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke runs a full search, and each search cancels the previous
                // keystroke's doctor fetch.
                handleTextSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        search_recycleView.addOnItemTouchListener(new RecyclerTouchListener(this, search_recycleView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Rows 0 to 9 that fall inside the list open the item; for example, with 3 rows,
                // positions 0 to 2 open items and position 3 opens the full list, and with 15
                // rows, positions 0 to 9 open items, position 10 opens the list and positions 11
                // and up do nothing.
                if(position < arrResultList.size() && position <= 9){
                    try {
                        JSONObject doctor = arrResultList.get(position);

                        // A row with a "tonic_rockstar" key is treated as a doctor; a row without
                        // it is treated as a specialty, and its "id" opens the doctor results for
                        // that specialty.
                        if (doctor.has("tonic_rockstar")){
                            if(doctor.getBoolean("tonic_rockstar")){
                                // A flagged doctor opens only for users whose catalog allows such
                                // doctors; other users get an upgrade prompt naming their catalog.
                                if(mUser.userCatalog.isActiveRockstarDoctor){
                                    Intent intent = new Intent(AppointmentSearchActivity.this, DoctorDetailActivity.class);
                                    intent.putExtra("DOCTOR", doctor.toString());
                                    startActivity(intent);
                                }else{
                                    Utility.upgradePackageAlert(mUser.userCatalog.catalogTitle, AppointmentSearchActivity.this);
                                }
                            }else{
                                Intent intent = new Intent(AppointmentSearchActivity.this, DoctorDetailActivity.class);
                                intent.putExtra("DOCTOR", doctor.toString());
                                startActivity(intent);
                            }
                        }else {
                            loadDoctorResultIntent(doctor.getString("id"));
                        }
                    } catch (JSONException e) {
                    }
                }else if(position == 10 || position == arrResultList.size()){
                    Intent intent = new Intent(AppointmentSearchActivity.this, DoctorSearchResultActivity.class);
                    intent.putExtra(getString(R.string.DOCTOR_LIST), arrFilteredDoctorList.toString());
                    intent.putExtra(getString(R.string.SELECTED_CITY), selected_city);
                    intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
                    startActivity(intent);

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // When the booking call reports full doctor profiles, the doctors are stored and the
        // current text is searched again.
        doctorBookingAPICall.setDoctorFullProfileListener(new DoctorFullProfileListener() {
            @Override
            public void onFullProfileLoaded(final JSONArray arr) {
                // The callback may arrive off the main thread, so the hide, the store and the
                // view-changing search are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseAPICall.hideProgress();
                        arrDoctors = arr;
                        handleTextSearch(textView_search.getText().toString());
                    }
                });

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK reply is assumed to carry an intent with both city extras.
        if (requestCode == Integer.parseInt(getString(R.string.CITY_INTENT_ID))){
            if (resultCode == RESULT_OK){

                selected_city = data.getStringExtra(getString(R.string.SELECTED_CITY));
                selected_city_id = data.getStringExtra(getString(R.string.SELECTED_CITY_ID));
                textView_city_name.setText(selected_city);
                // The search runs first: its doctor fetch would otherwise cancel the city fetch,
                // whose full-profile listener searches again once the city's doctors arrive.
                handleTextSearch(textView_search.getText().toString());
                getDoctorList("0", selected_city_id, "0", "a", Utility.getCurrentDateForAppointmentBooking(), 200);
            }
        }
    }

    private void handleTextSearch(String search) {
        // Fresh lists on every call keep tap positions matched to the rows built in this pass.
        arrResultList = new ArrayList<>();
        arrFilteredDoctorList = new ArrayList<>();
        arrFilteredHospitalList = new ArrayList<>();

        // Empty text brings back the page of tiles and popular searches; any text shows the result
        // list instead.
        if (search.length() > 0) {
            search_scrollView.setVisibility(View.GONE);
            search_recycleView.setVisibility(View.VISIBLE);
        } else {
            search_scrollView.setVisibility(View.VISIBLE);
            search_recycleView.setVisibility(View.GONE);
        }

        for (int i = 0; i < arrSpecialities.length(); i++) {
            try {
                JSONObject jsonObject = arrSpecialities.getJSONObject(i);

                // Matching is a case-insensitive substring test, so "card" matches "Cardiology",
                // and an empty search matches every title.
                if (jsonObject.getString("title").toLowerCase().contains(search.toLowerCase())) {
                    arrResultList.add(jsonObject);
                }
            } catch (JSONException e) {
            }
        }

        // The adapter shows the matching specialties at once, and no rows when none match, so no
        // earlier rows stay while the doctor fetch is pending or after it fails.
        // Doctor count is 0 here because every row so far is a specialty.
        appointmentSearchAdapter.setData(arrResultList, 0, 0, search);
        appointmentSearchAdapter.notifyDataSetChanged();
        // The server doctor search starts even for empty text, and its result rebuilds these rows
        // with doctors first.
        getDoctorList(search);
    }

    private void getDoctorList(final String specialty_id, final String city_id, final String area_id, final String gender, final String appointment_date, final int doctor_count) {
        // A cancelled AsyncTask never reaches onPostExecute, so only the newest fetch can store
        // its result.
        if(doctorAPICall != null){
            doctorAPICall.cancel(true);
        }
        doctorAPICall = new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return doctorBookingAPICall
                            .getDoctorsList(specialty_id, city_id, area_id, gender, appointment_date, doctor_count);
                } catch (IOException e) {
                }
                // On an IOException the task returns null, and onPostExecute then leaves
                // arrDoctors as it was.
                return null;
            }


            @Override
            protected void onPostExecute(JSONArray data) {
                super.onPostExecute(data);

                if (data != null) {
                    try {
                        // The city doctor list is only stored here; the adapter and the visible
                        // rows are not changed by this overload.
                        arrDoctors = data;
                    } catch (Exception e) {
                        BaseAPICall.hideProgress();
                    }
                }
            }
        }.execute();
    }

    private void getDoctorList(final String search_string) {
        if(doctorAPICall != null){
            doctorAPICall.cancel(true);
        }
        doctorAPICall = new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return doctorBookingAPICall
                            .getDoctors(search_string);
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONArray data) {
                super.onPostExecute(data);

                if (data != null) {
                    try {
                        // The rows are rebuilt from scratch so doctors come first and keep their
                        // indices.
                        arrResultList = new ArrayList<>();
                        arrFilteredDoctorList = new ArrayList<>();
                        int doctorCount = 0;

                        // Every returned doctor of the selected city is kept as is (every one when
                        // no city is selected), with no other local filtering.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            // With city "12" selected, a doctor whose city_id is "7" is skipped;
                            // optString yields an empty string when city_id is missing, so such a
                            // doctor is also skipped whenever a city is selected.
                            if (selected_city_id != null && !selected_city_id.equals(jsonObject.optString("city_id"))) continue;

                            arrResultList.add(jsonObject);
                            arrFilteredDoctorList.add(jsonObject);
                            doctorCount++;

                        }

                        // Matching specialties follow the doctors; for example, 2 city doctors and
                        // 1 match give rows [doctor, doctor, specialty] with doctorCount 2, which
                        // tells the adapter where the doctors end.
                        for (int i = 0; i < arrSpecialities.length(); i++) {
                            JSONObject jsonObject = arrSpecialities.getJSONObject(i);

                            if (jsonObject.getString("title").toLowerCase().contains(search_string.toLowerCase())) {
                                arrResultList.add(jsonObject);
                            }
                        }

                        appointmentSearchAdapter.setData(arrResultList, doctorCount, 0, search_string);
                        appointmentSearchAdapter.notifyDataSetChanged();

                        // Visibility is set again from the captured search text, using the same
                        // rule as handleTextSearch.
                        if (search_string.length() > 0) {
                            search_scrollView.setVisibility(View.GONE);
                            search_recycleView.setVisibility(View.VISIBLE);
                        } else {
                            search_scrollView.setVisibility(View.VISIBLE);
                            search_recycleView.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // A failure while reading the JSON only hides the progress indicator.
                        BaseAPICall.hideProgress();
                    }
                }
            }
        }.execute();
    }

    private void loadDoctorResultIntent(String specialty_id){

        // The pending fetch is cancelled so its result cannot rebind this screen's rows after the
        // results screen opens.
        if(doctorAPICall != null){
            doctorAPICall.cancel(true);
        }

        // The results screen gets the specialty id plus the current city name and id, any of which
        // may be null.
        Intent intent = new Intent(AppointmentSearchActivity.this, DoctorSearchResultActivity.class);
        intent.putExtra(getString(R.string.DOCTOR_SPECIALTY_ID), specialty_id);
        intent.putExtra(getString(R.string.SELECTED_CITY), selected_city);
        intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
        startActivity(intent);
    }

    private void getSpecialties() {
        // This task is not stored in doctorAPICall, so no doctor fetch or navigation cancels it.
        new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return doctorBookingAPICall
                            .getSpecialties();
                } catch (IOException e) {
                }
                return null;
            }


            @Override
            protected void onPostExecute(JSONArray data) {
                super.onPostExecute(data);

                if (data != null) {
                    try {
                        // The list is kept in memory for later searches and cached under the same
                        // key mapControllers reads, so later launches skip the network; apply
                        // writes it in the background.
                        arrSpecialities = data;

                        sh_editor.putString(getString(R.string.SPECIALTIES_LIST), data.toString());
                        sh_editor.apply();

                    } catch (Exception e) {
                    }
                }
            }
        }.execute();
    }

}
