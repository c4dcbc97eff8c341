/*
 * Shows a searchable list of doctors and lets the user narrow it by name, gender and a renowned
 * flag. The full list comes from a JSON string in the intent. When that string is absent, a
 * background fetch loads popular doctors for the chosen speciality and city, and when the intent
 * asks for it, a renowned-doctors fetch is used instead. jsonArray_doctor_list holds the full list
 * and jsonArray_filter_doctor_list the visible subset; doctorSearchTextChange rebuilds the subset
 * and pushes it to the adapter whenever the text, a filter or the data changes. Gender and
 * renowned filters start from default shared preferences, and doctorAPICalls keeps one fetch task,
 * each new one cancelling the last.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.adapter.AppointmentDoctorAdapter;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.DoctorBookingAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.CityListActivity;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;
import com.dorvevik.tonicapp.ux.Interface.DoctorFullProfileListener;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSearchResultActivity extends AppCompatActivity {

    Toolbar toolbar;

    LinearLayout linearLayout_femaleFilter, linearLayout_maleFilter, linearLayout_renownedFilter;
    Button button_femaleFilter, button_maleFilter, button_change_city, button_renownedFilter;
    RecyclerView recyclerView_doctor_list;
    TextView textView_search, textView_city_name, textView_result_count;
    /**
     * These flags only decide which filter chips handleFilters shows; the actual gender filtering
     * in doctorSearchTextChange reads gender instead.
     */
    boolean isFemaleFilter, isMaleFilter, isRenownFilter;
    /**
     * Single-letter gender codes compared ignoring case against the stored preference, the filter
     * screen's result and each doctor's gender field; gender_all turns gender filtering off.
     */
    private static final String gender_female = "f";
    private static final String gender_male = "m";
    private static final String gender_all = "a";
    /**
     * The city and speciality ids are only sent to getPopularDoctorList; the city name only fills
     * the city label.
     */
    String gender, selected_city_id, selected_speciality_id, selected_city_name;
    // Empty until a list arrives, so a search or filter after a failed fetch finds no doctors.
    JSONArray jsonArray_doctor_list = new JSONArray(), jsonArray_filter_doctor_list;
    SharedPreferences preferences;
    /**
     * Each close button writes its reset filter through this editor with apply(), so the cleared
     * value is what mapControllers reads the next time the screen opens.
     */
    SharedPreferences.Editor sh_editor;
    AppointmentDoctorAdapter appointmentDoctorAdapter;
    /**
     * Raw type holding whichever of the two fetch tasks ran last, kept so the back arrow and each
     * new fetch can cancel it.
     */
    AsyncTask doctorAPICalls;
    DoctorBookingAPICall doctorBookingAPICall;
    User mUser;
    private TextView txtNoResult;
    /**
     * Chosen by an intent extra; selects the renowned-doctors fetch over the intent list or
     * popular fetch, and hides the change-city button.
     */
    private boolean isRequestedRenownedDoctorList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_search_result);
        // Makes the status bar visible: below Jelly Bean by clearing the fullscreen window flag,
        // otherwise through the decor view's system UI flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Show the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
            // A cancelled AsyncTask skips onPostExecute, so a fetch still running when the user
            // leaves does not push results into the closing screen.
            if(doctorAPICalls != null) {
                doctorAPICalls.cancel(true);
            }

        });
        // mapControllers must run first: it finds the buttons, text views and recycler view and
        // creates doctorBookingAPICall, all of which onClick attaches listeners to.
        mapControllers();
        onClick();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup here, including the intent-extra keys read through getString, goes
        // through the context returned by this wrapper.
        super.attachBaseContext(Util.getLocaleContextWrapper(base));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.appointment_search_result_filter_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.filter:
                // Request code 2 is matched in onActivityResult to read back the chosen gender and
                // renowned values.
                startActivityForResult(new Intent(this, DoctorsFilterActivity.class), 2);
                break;
        }

        // Returning true reports every selection as handled, not only the filter item.
        return true;
    }
    private void mapControllers() {
        mUser = User.getSharedPreferencesUser(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        sh_editor = preferences.edit();

        txtNoResult = findViewById(R.id.txtNotFound);

        isRequestedRenownedDoctorList = getIntent().getBooleanExtra(getString(R.string.REQUESTED_RENOWNED_LIST),false);
        // A stored value outside the three codes leaves both gender flags false, so no gender chip
        // shows, yet gender keeps that value and doctorSearchTextChange still matches doctors
        // against it.
        gender = preferences.getString("gender", gender_all);
        if (gender.equalsIgnoreCase(gender_all)) {
            isFemaleFilter = isMaleFilter = false;
        } else if (gender.equalsIgnoreCase(gender_female)) {
            isFemaleFilter = true;
            isMaleFilter = false;
        } else if (gender.equalsIgnoreCase(gender_male)) {
            isMaleFilter = true;
            isFemaleFilter = false;
        }

        isRenownFilter = preferences.getBoolean("renowned", false);

        selected_city_name = getIntent().getStringExtra(getString(R.string.SELECTED_CITY));
        selected_city_id = getIntent().getStringExtra(getString(R.string.SELECTED_CITY_ID));
        selected_speciality_id = getIntent().getStringExtra(getString(R.string.DOCTOR_SPECIALTY_ID));

        textView_result_count = findViewById(R.id.doctor_search_result_count_textview);
        textView_search = toolbar.findViewById(R.id.tool_bar_textview_search);
        textView_city_name = findViewById(R.id.appointment_search_city_name);
        textView_city_name.setText(selected_city_name);

        linearLayout_maleFilter = findViewById(R.id.doctor_filter_male_linear_layout);
        linearLayout_femaleFilter = findViewById(R.id.doctor_filter_female_linear_layout);
        linearLayout_renownedFilter = findViewById(R.id.doctor_filter_renowned_linear_layout);

        button_maleFilter = findViewById(R.id.doctor_filter_male_close_button);
        button_femaleFilter = findViewById(R.id.doctor_filter_female_close_button);
        button_renownedFilter = findViewById(R.id.doctor_filter_renowned_close_button);
        button_change_city = findViewById(R.id.appointment_search_city_change);

        // Shows chips for filters already active from preferences before any doctor data arrives.
        handleFilters();

        recyclerView_doctor_list = findViewById(R.id.doctor_search_result_list);
        recyclerView_doctor_list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView_doctor_list.setLayoutManager(linearLayoutManager);

        // Every later setData call passes jsonArray_filter_doctor_list, and the item click
        // listener indexes that same array by position, so a row and its tapped doctor stay in
        // step.
        appointmentDoctorAdapter = new AppointmentDoctorAdapter(this, false);
        recyclerView_doctor_list.setAdapter(appointmentDoctorAdapter);

        // Created before the fetch below, since both fetch paths call it from their background
        // work.
        doctorBookingAPICall = new DoctorBookingAPICall(User.selectedLanguage(this), this);

        if (isRequestedRenownedDoctorList) {
            getRenownedDoctorList();
            button_change_city.setVisibility(View.INVISIBLE);
        } else {
            getDoctorListFromIntent();
            button_change_city.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the city picker changes the city; a cancelled pick keeps the
        // current one and its list.
        if (requestCode == Integer.parseInt(getString(R.string.CITY_INTENT_ID))) {
            if (resultCode == RESULT_OK) {
                String cityName = data.getStringExtra(getString(R.string.SELECTED_CITY));
                selected_city_id = data.getStringExtra(getString(R.string.SELECTED_CITY_ID));
                textView_city_name.setText(cityName);
                selected_city_name = cityName;
                // The renowned fetch takes no city, so in that mode a new city only changes the
                // label; otherwise popular doctors for the new city are fetched for all genders
                // and filtered locally.
                if (isRequestedRenownedDoctorList) {
                    getRenownedDoctorList();
                } else {
                    // Area "0", all genders, the current booking date and a limit of 200 match the
                    // arguments getDoctorListFromIntent uses.
                    getPopularDoctorList(selected_speciality_id, selected_city_id, "0", gender_all, Utility.getCurrentDateForAppointmentBooking(), 200);
                }
            }
        } else if (requestCode == 2) {
            // Result from the filter screen
            if (resultCode == RESULT_OK) {
                // Unlike the close buttons, this choice is not written to preferences here, so it
                // applies only to this screen.
                gender = data.getStringExtra("gender");
                isRenownFilter = data.getBooleanExtra("renowned", false);

                if (gender.equalsIgnoreCase(gender_all)) {
                    isFemaleFilter = isMaleFilter = false;
                } else if (gender.equalsIgnoreCase(gender_female)) {
                    isFemaleFilter = true;
                    isMaleFilter = false;
                } else if (gender.equalsIgnoreCase(gender_male)) {
                    isMaleFilter = true;
                    isFemaleFilter = false;
                }


                handleFilters();
                // Reapplying with the current search text keeps the name filter while the new
                // gender and renowned filters take effect.
                doctorSearchTextChange(textView_search.getText().toString());
            }
        }
    }

    private void onClick() {
        button_femaleFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the female chip resets filtering to all genders and persists that, then
                // refilters with the current text.
                gender = gender_all;
                linearLayout_femaleFilter.setVisibility(View.GONE);

                sh_editor.putString("gender", gender);
                sh_editor.apply();
                doctorSearchTextChange(textView_search.getText().toString());
            }
        });

        button_maleFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the female chip: all genders, persisted, then refiltered.
                gender = gender_all;
                linearLayout_maleFilter.setVisibility(View.GONE);

                sh_editor.putString("gender", gender);
                sh_editor.apply();

                doctorSearchTextChange(textView_search.getText().toString());
            }
        });

        button_renownedFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the renowned filter off is persisted so it stays off on the next visit.
                isRenownFilter = false;
                linearLayout_renownedFilter.setVisibility(View.GONE);

                sh_editor.putBoolean("renowned", isRenownFilter);
                sh_editor.apply();

                doctorSearchTextChange(textView_search.getText().toString());
            }
        });

        button_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DoctorSearchResultActivity.this, CityListActivity.class);
                startActivityForResult(intent, Integer.parseInt(getString(R.string.CITY_INTENT_ID)));
            }
        });

        // Filtering runs on every keystroke over the in-memory list; no fetch is made.
        textView_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doctorSearchTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView_doctor_list.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView_doctor_list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    // position indexes the array last handed to the adapter, so a tap maps to the
                    // doctor shown in that row; a missing tonic_rockstar key throws and the tap is
                    // ignored.
                    JSONObject jsonObject = jsonArray_filter_doctor_list.getJSONObject(position);
                    boolean is_rockstar_doctor = jsonObject.getBoolean("tonic_rockstar");

                    // When the channel value equals this string every doctor opens directly;
                    // otherwise a renowned doctor opens only if the user's catalog marks renowned
                    // access active, and the upgrade alert is shown instead.
                    if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())){
                        Intent intent = new Intent(DoctorSearchResultActivity.this, DoctorDetailActivity.class);
                        intent.putExtra("DOCTOR", jsonObject.toString());
                        startActivity(intent);

                    } else{
                        if (is_rockstar_doctor) {
                            //To check if Package is expired or is active - Renown Doctor
                            if(mUser.userCatalog.isActiveRockstarDoctor) {
                                Intent intent = new Intent(DoctorSearchResultActivity.this, DoctorDetailActivity.class);
                                intent.putExtra("DOCTOR", jsonObject.toString());
                                startActivity(intent);
                            } else {
                                Utility.upgradePackageAlert(mUser.userCatalog.catalogTitle, DoctorSearchResultActivity.this);
                            }
                        } else {
                            Intent intent = new Intent(DoctorSearchResultActivity.this, DoctorDetailActivity.class);
                            intent.putExtra("DOCTOR", jsonObject.toString());
                            startActivity(intent);
                        }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Results arriving through this listener replace both lists on the UI thread, hide the
        // progress indicator and reapply the current text and filters.
        doctorBookingAPICall.setDoctorFullProfileListener(new DoctorFullProfileListener() {
            @Override
            public void onFullProfileLoaded(final JSONArray jsonArray) {
                DoctorSearchResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseAPICall.hideProgress();
                        jsonArray_filter_doctor_list = jsonArray;
                        jsonArray_doctor_list = jsonArray;
                        doctorSearchTextChange(textView_search.getText().toString());
                        setSearchCount();
                    }
                });

            }
        });
    }

    private void getDoctorListFromIntent() {
        try {
            // A malformed JSON string throws before either list is assigned, leaving the lists and
            // adapter unchanged and making no fetch.
            if (getIntent().getStringExtra(getString(R.string.DOCTOR_LIST)) != null) {
                jsonArray_doctor_list = new JSONArray(getIntent().getStringExtra(getString(R.string.DOCTOR_LIST)));
                jsonArray_filter_doctor_list = new JSONArray(getIntent().getStringExtra(getString(R.string.DOCTOR_LIST)));
                doctorSearchTextChange(textView_search.getText().toString());

                if(jsonArray_filter_doctor_list.length() <= 0){
                    txtNoResult.setVisibility(View.VISIBLE);
                }

                appointmentDoctorAdapter.setData(jsonArray_filter_doctor_list);
                appointmentDoctorAdapter.notifyDataSetChanged();

                setSearchCount();
            } else {
                // No list in the intent, so popular doctors are fetched instead and the list fills
                // in when the task finishes.
                getPopularDoctorList(selected_speciality_id, selected_city_id, "0", gender_all, Utility.getCurrentDateForAppointmentBooking(), 200);
            }
        } catch (JSONException e) {
        }
    }

    private void setSearchCount() {
        // Example: three doctors passing the filters show "3 " followed by the result label and
        // hide the no-result text; zero shows it.
        textView_result_count.setText(jsonArray_filter_doctor_list.length() + " " + getString(R.string.appointment_search_result));
        if(jsonArray_filter_doctor_list.length() <= 0){
            txtNoResult.setVisibility(View.VISIBLE);
        }else {
            txtNoResult.setVisibility(View.GONE);
        }
    }

    /**
     * Only toggles chip visibility from the three flags; it does not refilter.
     */
    private void handleFilters() {

        if (isFemaleFilter) {
            linearLayout_femaleFilter.setVisibility(View.VISIBLE);
        } else {
            linearLayout_femaleFilter.setVisibility(View.GONE);
        }

        if (isMaleFilter) {
            linearLayout_maleFilter.setVisibility(View.VISIBLE);
        } else {
            linearLayout_maleFilter.setVisibility(View.GONE);
        }

        if (isRenownFilter) {
            linearLayout_renownedFilter.setVisibility(View.VISIBLE);
        } else {
            linearLayout_renownedFilter.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the visible list from scratch: a doctor is kept when the search text is empty or
     * the lowercased name contains it, the renowned filter is off or tonic_rockstar is true, and
     * gender is all or equals the doctor's gender ignoring case. Example: text "an", gender "f",
     * renowned off keeps {"name":"Anna","gender":"F"} and drops {"name":"Dan","gender":"m"} on
     * gender.
     */
    private void doctorSearchTextChange(String searchText) {
        jsonArray_filter_doctor_list = new JSONArray();
        try {
            for (int i = 0; i < jsonArray_doctor_list.length(); i++) {
                // Each entry needs name, gender and tonic_rockstar; a missing one throws, ending
                // the pass before the adapter and count are updated.
                JSONObject jsonObj = jsonArray_doctor_list.getJSONObject(i);

                String name = jsonObj.getString("name");
                String doctorGender = jsonObj.getString("gender");
                boolean isRockstar = jsonObj.getBoolean("tonic_rockstar");

                if (((searchText.length() > 0 && name.toLowerCase().contains(searchText.toLowerCase())) || searchText.length() <= 0)
                        && (isRenownFilter ? isRockstar : true) && (gender.equalsIgnoreCase(gender_all) ? true : doctorGender.equalsIgnoreCase(gender))) {
                    jsonArray_filter_doctor_list.put(jsonObj);
                }
            }

            appointmentDoctorAdapter.setData(jsonArray_filter_doctor_list);
            appointmentDoctorAdapter.notifyDataSetChanged();

            setSearchCount();
        } catch (JSONException e) {
        }
    }

    private void getPopularDoctorList(final String specialty_id, final String city_id, final String area_id, final String gender, final String availablity_date, final int limit) {
        // Cancelling the previous task stops its onPostExecute from running, so a slower earlier
        // response cannot overwrite this one's result.
        if(doctorAPICalls != null) {
            doctorAPICalls.cancel(true);
        }
        doctorAPICalls = new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    Log.d("getPopularDoctorList 1", "" + specialty_id + " " + city_id + " " + gender + " " + area_id + " " + availablity_date);
                    // An IOException yields null, which onPostExecute treats as no new data.
                    return doctorBookingAPICall.getDoctorsList(specialty_id, city_id, area_id, gender, availablity_date, limit);
                } catch (IOException e) {

                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(DoctorSearchResultActivity.this);
            }

            @Override
            protected void onPostExecute(JSONArray doctorList) {
                super.onPostExecute(doctorList);
                BaseAPICall.hideProgress();

                // On null, the previous lists and adapter stay as they were; only the progress
                // indicator is hidden.
                if (doctorList != null) {
                    try {
                        jsonArray_filter_doctor_list = doctorList;
                        jsonArray_doctor_list = doctorList;
                        doctorSearchTextChange(textView_search.getText().toString());
                        setSearchCount();
                    } catch (Exception e) {
                        BaseAPICall.hideProgress();
                    }
                }
            }
        }.execute();
    }

    private void getRenownedDoctorList() {
        if (doctorAPICalls != null) {
            doctorAPICalls.cancel(true);
        }
        doctorAPICalls = new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return doctorBookingAPICall.getRenownedDoctors();
                } catch (IOException e) {

                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(DoctorSearchResultActivity.this);
            }

            @Override
            protected void onPostExecute(JSONArray doctorList) {
                super.onPostExecute(doctorList);
                try {
                    // Unlike the popular fetch, a failed renowned fetch empties the list and shows
                    // the no-result text.
                    if(doctorList == null) {
                        doctorList = new JSONArray();
                        txtNoResult.setVisibility(View.VISIBLE);
                    }

                    jsonArray_filter_doctor_list = doctorList;
                    jsonArray_doctor_list = doctorList;
                    if(jsonArray_filter_doctor_list.length() <= 0){
                        txtNoResult.setVisibility(View.VISIBLE);
                    }
                    doctorSearchTextChange(textView_search.getText().toString());
                    setSearchCount();
                } catch (Exception e) {
                    BaseAPICall.hideProgress();
                }
                // Reached after the try or its catch, so the progress indicator is hidden on both
                // paths.
                BaseAPICall.hideProgress();
            }
        }.execute();
    }

}
