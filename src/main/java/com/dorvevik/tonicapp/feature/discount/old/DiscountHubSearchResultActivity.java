/*
 * Shows discount partners for a city as a filtered, searchable list and opens a claim screen for a
 * tapped partner. Partner data comes either from a cached "PARTNER_LIST" file or from a background
 * NavigatorAPICall fetch, and is held in jsonArray_partners. Every filter or search change
 * rebuilds jsonArray_partners_filtered through partnersSearchTextChange, which then feeds the
 * adapter and the count label. Filter flags live in default SharedPreferences: loadFilters copies
 * them into fields and shows a chip for each active one, and each chip's close button clears its
 * flag and reloads. Picking a new city re-fetches, and returning from the filter screen
 * re-filters.
 */
package com.dorvevik.tonicapp.feature.discount.old;

import android.app.Activity;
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
import com.dorvevik.tonicapp.feature.appointment.old.adapter.AppointmentHospitalAdapter;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.CityListActivity;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountHubSearchResultActivity extends AppCompatActivity {

    /**
     * Shared client for both background fetches; it is created in mapControllers, so it is null
     * until that runs.
     */
    NavigatorAPICall navigatorAPICall;

    /**
     * The city name and id come from the launching intent and are replaced by the city picker's
     * result, while selected_partner_type stays fixed and is reused on every refetch.
     */
    String selected_city_name, selected_city_id, selected_language, selected_partner_type;
    /**
     * When true, fetches use the health check-up list instead of partners by type, whatever the
     * city id or type.
     */
    boolean isHealthCheckUp;
    TextView textView_city_name;
    Button button_change_city;
    TextView textView_search, textView_result_count;
    /**
     * The full list as last loaded. It stays null until a load succeeds, and while it is null
     * partnersSearchTextChange leaves the view untouched.
     */
    JSONArray jsonArray_partners;
    /**
     * The subset shown in the list. Its indexes must match adapter positions, because the tap
     * handler looks up the partner here by position.
     */
    JSONArray jsonArray_partners_filtered;
    RecyclerView recyclerView_result;
    AppointmentHospitalAdapter resultAdapter;

    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;

    /**
     * Filter chips, one per flag below, shown only while that flag is on.
     */
    LinearLayout linearLayout_filter_special_offer, linearLayout_filter_health_check, linearLayout_filter_hospital, linearLayout_filter_diagnostic_center, linearLayout_filter_pharmacies,
            linearLayout_filter_lifestyle, linearLayout_filter_food, linearLayout_filter_medicines;
    Button button_filter_special_offer, button_filter_health_check, button_filter_hospital, button_filter_diagnostic_center, button_filter_pharmacies,
            button_filter_lifestyle, button_filter_food, button_filter_medicines;
    /**
     * In-memory mirrors of the preference keys read by loadFilters. filterPartners reads only
     * these fields, so a preference change has no effect until loadFilters runs again.
     */
    boolean filter_special_offer, filter_health_check, filter_hospital, filter_diagnostic_center, filter_pharmacies,
            filter_lifestyle, filter_food, filter_medicines;

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_hub_search_result);

        // Older platforms lack the system UI visibility flags, so they clear the fullscreen window
        // flag instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Make the status bar visible.
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // Tool bar
        {
            // The toolbar must be set up before mapControllers, because the search box is looked
            // up inside it.
            toolbar = findViewById(R.id.tonic_toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            // The back arrow acts like the system back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Order matters: mapControllers finds the views and preferences that onClick and
        // loadFilters use. loadFilters also runs a search, but with no partner list loaded yet it
        // leaves the list alone.
        mapControllers();
        onClick();
        loadFilters();

        // Two data sources: a cached list saved earlier, or a network fetch by partner type.
        boolean isFromDiscountSearch = getIntent().getBooleanExtra("IS_FROM_DISCOUNT_SEARCH", false);
        isHealthCheckUp = getIntent().getBooleanExtra(getString(R.string.HEALTH_CHECK_UP), false);

        if (isFromDiscountSearch) {
            try {
                // If the cached text fails to parse, the catch leaves jsonArray_partners null and
                // the list stays empty.
                jsonArray_partners = new JSONArray(Utility.readFile("PARTNER_LIST", this));
                // The alias is replaced at once by the search call, which applies the active
                // filters and the current search text.
                jsonArray_partners_filtered = jsonArray_partners;
                partnersSearchTextChange(textView_search.getText().toString());
            } catch (JSONException e) {
            }
        } else {
            getPartnersByType(selected_partner_type);
        }

        // Runs on every create, independently of the partner load, and fills a separate list in
        // the adapter.
        getOtherDiscountPartners();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource and string lookup in this activity goes through the context returned by
        // Util.getLocaleContextWrapper.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.appointment_search_result_filter_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so any selection counts as handled, but only the filter
        // item starts an activity. Request code 2 is matched in onActivityResult.
        int id = item.getItemId();

        if (id == R.id.filter) {
            Intent intent = new Intent(this, DiscountHubFilterActivity.class);
            startActivityForResult(intent, 2);
        }

        return true;
    }

    private void mapControllers() {
        selected_language = User.selectedLanguage(this);

        // The editor is kept and reused by the chip close buttons and by onDestroy.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();

        button_change_city = findViewById(R.id.discount_hub_search_city_change);
        textView_city_name = findViewById(R.id.discount_hub_search_city_name);

        selected_city_name = getIntent().getStringExtra(getString(R.string.SELECTED_CITY));
        selected_city_id = getIntent().getStringExtra(getString(R.string.SELECTED_CITY_ID));
        selected_partner_type = getIntent().getStringExtra(getString(R.string.PARTNER_TYPE));
        textView_city_name.setText(selected_city_name);

        linearLayout_filter_special_offer = findViewById(R.id.discount_hub_filter_special_offer_linear_layout);
        linearLayout_filter_health_check = findViewById(R.id.discount_hub_filter_health_check_linear_layout);
        linearLayout_filter_hospital = findViewById(R.id.discount_hub_filter_hospital_linear_layout);
        linearLayout_filter_diagnostic_center = findViewById(R.id.discount_hub_filter_diagnostic_linear_layout);
        linearLayout_filter_pharmacies = findViewById(R.id.discount_hub_filter_pharmacies_linear_layout);
        linearLayout_filter_lifestyle = findViewById(R.id.discount_hub_filter_lifestyle_linear_layout);
        linearLayout_filter_food = findViewById(R.id.discount_hub_filter_food_linear_layout);
        linearLayout_filter_medicines = findViewById(R.id.discount_hub_filter_medicines_linear_layout);

        button_filter_special_offer = findViewById(R.id.filter_special_offer_close_button);
        button_filter_health_check = findViewById(R.id.filter_health_check_close_button);
        button_filter_hospital = findViewById(R.id.filter_hospital_close_button);
        button_filter_diagnostic_center = findViewById(R.id.filter_diagnostic_close_button);
        button_filter_pharmacies = findViewById(R.id.filter_pharmacies_close_button);
        button_filter_lifestyle = findViewById(R.id.filter_lifestyle_close_button);
        button_filter_food = findViewById(R.id.filter_food_close_button);
        button_filter_medicines = findViewById(R.id.filter_medicines_close_button);

        navigatorAPICall = new NavigatorAPICall(this);
        textView_search = toolbar.findViewById(R.id.tool_bar_textview_search);
        textView_result_count = findViewById(R.id.search_result_count_textview);

        // The adapter's data is replaced wholesale each time partnersSearchTextChange runs.
        resultAdapter = new AppointmentHospitalAdapter(this, true);
        recyclerView_result = findViewById(R.id.discount_search_recycleView);
        recyclerView_result.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView_result.setLayoutManager(layoutManager);
        recyclerView_result.setAdapter(resultAdapter);
    }

    /**
     * Re-reads each flag from preferences so that the fields, the chip visibility and the list all
     * agree. It runs at startup, after any chip is closed and after the filter screen returns. A
     * missing key counts as off.
     */
    private void loadFilters() {
        filter_special_offer = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_SPECIAL_OFFER), false);
        if (filter_special_offer) {
            linearLayout_filter_special_offer.setVisibility(View.VISIBLE);
        } else {
            linearLayout_filter_special_offer.setVisibility(View.GONE);
        }

        filter_health_check = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_HEALTH_CHECK), false);
        if (filter_health_check) {
            linearLayout_filter_health_check.setVisibility(View.VISIBLE);
        } else {
            linearLayout_filter_health_check.setVisibility(View.GONE);
        }

        filter_hospital = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_HOSPITAL), false);
        if (filter_hospital) {
            linearLayout_filter_hospital.setVisibility(View.VISIBLE);
        } else {
            linearLayout_filter_hospital.setVisibility(View.GONE);
        }

        filter_diagnostic_center = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_DIAGNOSTICS), false);
        if (filter_diagnostic_center) {
            linearLayout_filter_diagnostic_center.setVisibility(View.VISIBLE);
        } else {
            linearLayout_filter_diagnostic_center.setVisibility(View.GONE);
        }

        filter_pharmacies = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_PHARMACIES), false);
        if (filter_pharmacies) {
            linearLayout_filter_pharmacies.setVisibility(View.VISIBLE);
        } else {
            linearLayout_filter_pharmacies.setVisibility(View.GONE);
        }

        filter_lifestyle = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_LIFESTYLE), false);
        if (filter_lifestyle) {
            linearLayout_filter_lifestyle.setVisibility(View.VISIBLE);
        } else {
            linearLayout_filter_lifestyle.setVisibility(View.GONE);
        }

        filter_food = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_FOOD), false);
        if (filter_food) {
            linearLayout_filter_food.setVisibility(View.VISIBLE);
        } else {
            linearLayout_filter_food.setVisibility(View.GONE);
        }

        filter_medicines = preferences.getBoolean(getString(R.string.DISCOUNT_FILTER_MEDICINE), false);
        if (filter_medicines) {
            linearLayout_filter_medicines.setVisibility(View.VISIBLE);
        } else {
            linearLayout_filter_medicines.setVisibility(View.GONE);
        }

        // Filtering and search run together here, so a change to the filters keeps the current
        // search text.
        partnersSearchTextChange(textView_search.getText().toString());
    }

    // A partner passes if it matches any active filter.
    private boolean filterPartners(JSONObject partner) {
        // Starts true so that every partner passes when no filter is active. Each active filter
        // that does not match sets it false, and the first match returns true at once. Example:
        // with hospital and food on and a partner of type "Food", the hospital check sets false
        // and the food check returns true.
        boolean filtered = true;
        try {
            if (filter_special_offer) {
                // Set before the test, unlike the type checks, but the effect is the same: an
                // active filter that does not match leaves false.
                filtered = false;
                if (partner.optBoolean("special_offer")) {
                    return true;
                }
            }

            if (filter_health_check) {
                // preferred_partner may be a JSON boolean or a string. Any string other than "No",
                // in any case, counts as a match.
                if (partner.get("preferred_partner") instanceof Boolean) {
                    if (partner.getBoolean("preferred_partner")) {
                        return true;
                    }
                } else {
                    if (!partner.getString("preferred_partner").equalsIgnoreCase("No")) {
                        return true;
                    }
                }
                filtered = false;
            }

            if (filter_hospital) {
                // Type comparisons ignore case, so "Hospital" and "hospital" both match.
                if (partner.getString("type").equalsIgnoreCase("hospital")) {
                    return true;
                }
                else {
                    filtered = false;
                }
            }

            if (filter_diagnostic_center) {
                if (partner.getString("type").equalsIgnoreCase("diagnostics")) {
                    return true;
                }
                else {
                    filtered = false;
                }
            }

            if (filter_pharmacies) {
                if (partner.getString("type").equalsIgnoreCase("pharmacy")) {
                    return true;
                }
                else {
                    filtered = false;
                }
            }

            if (filter_lifestyle) {
                if (partner.getString("type").equalsIgnoreCase("lifestyle")) {
                    return true;
                }
                else {
                    filtered = false;
                }
            }

            if (filter_food) {
                if (partner.getString("type").equalsIgnoreCase("food")) {
                    return true;
                }
                else {
                    filtered = false;
                }
            }

            if (filter_medicines) {
                if (partner.getString("type").equalsIgnoreCase("medicines")) {
                    return true;
                }
                else {
                    filtered = false;
                }
            }
        } catch (JSONException e) {
        }

        // If a key lookup throws partway through, the value reached so far is returned, so the
        // outcome depends on which filters ran before the failing key.
        return filtered;
    }

    private void onClick() {
        button_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscountHubSearchResultActivity.this, CityListActivity.class);
                intent.putExtra(getString(R.string.INCLUDE_ALL_OF_BANGLADESH), true);
                intent.putExtra(getString(R.string.IS_NAVIGATOR_API_CALLS), true);
                // The request code is parsed from a string resource, and onActivityResult parses
                // the same resource to match the reply.
                startActivityForResult(intent, Integer.parseInt(getString(R.string.CITY_INTENT_ID)));
            }
        });


        // Each close button clears its flag in memory and in preferences, hides its chip, then
        // calls loadFilters. apply updates the in-memory preferences at once, so loadFilters reads
        // the cleared value even before the disk write finishes.
        button_filter_special_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_special_offer = false;
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_SPECIAL_OFFER), filter_special_offer);
                sh_editor.apply();

                linearLayout_filter_special_offer.setVisibility(View.GONE);
                loadFilters();
            }
        });

        button_filter_health_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_health_check = false;
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_HEALTH_CHECK), filter_health_check);
                sh_editor.apply();

                linearLayout_filter_health_check.setVisibility(View.GONE);
                loadFilters();
            }
        });

        button_filter_hospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_hospital = false;
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_HOSPITAL), filter_hospital);
                sh_editor.apply();

                linearLayout_filter_hospital.setVisibility(View.GONE);
                loadFilters();
            }
        });

        button_filter_diagnostic_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_diagnostic_center = false;
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_DIAGNOSTICS), filter_diagnostic_center);
                sh_editor.apply();

                linearLayout_filter_diagnostic_center.setVisibility(View.GONE);
                loadFilters();
            }
        });

        button_filter_pharmacies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_pharmacies = false;
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_PHARMACIES), filter_pharmacies);
                sh_editor.apply();

                linearLayout_filter_pharmacies.setVisibility(View.GONE);
                loadFilters();
            }
        });

        button_filter_lifestyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_lifestyle = false;
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_LIFESTYLE), filter_lifestyle);
                sh_editor.apply();

                linearLayout_filter_lifestyle.setVisibility(View.GONE);
                loadFilters();
            }
        });

        button_filter_food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_food = false;
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_FOOD), filter_food);
                sh_editor.apply();

                linearLayout_filter_food.setVisibility(View.GONE);
                loadFilters();
            }
        });

        button_filter_medicines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_medicines = false;
                sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_MEDICINE), filter_medicines);
                sh_editor.apply();

                linearLayout_filter_medicines.setVisibility(View.GONE);
                loadFilters();
            }
        });


        // Every keystroke rebuilds the filtered list from the full list rather than narrowing the
        // previous result.
        textView_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                partnersSearchTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The position is looked up in jsonArray_partners_filtered, the same array handed to the
        // adapter, so the tapped row and the partner passed on agree. The partner travels as its
        // JSON string.
        recyclerView_result.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView_result, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    Intent intent = new Intent(DiscountHubSearchResultActivity.this, DiscountClaimActivity.class);
                    intent.putExtra(getString(R.string.DISCOUNT_PARTNER), jsonArray_partners_filtered.getJSONObject(position).toString());
                    startActivity(intent);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only four of the eight flags are reset here. Special offer, health check, food and
        // medicines stay stored and reappear as chips on the next launch.
        sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_HOSPITAL), false);
        sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_DIAGNOSTICS), false);
        sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_PHARMACIES), false);
        sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_LIFESTYLE), false);
        sh_editor.apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Integer.parseInt(getString(R.string.CITY_INTENT_ID))) {
            // data is read only on RESULT_OK, which the picker must send with both city extras.
            if (resultCode == Activity.RESULT_OK) {
                selected_city_name = data.getStringExtra(getString(R.string.SELECTED_CITY));
                selected_city_id = data.getStringExtra(getString(R.string.SELECTED_CITY_ID));
                textView_city_name.setText(selected_city_name);
                // A new city triggers a refetch with the same partner type. The new list is
                // filtered against the current search text when it arrives.
                getPartnersByType(selected_partner_type);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // loadFilters already reruns the search, so the next line repeats it with the same
                // text.
                loadFilters();
                partnersSearchTextChange(textView_search.getText().toString());
            }
        }
    }

    private void partnersSearchTextChange(String s) {
        // A fresh array on each call. When jsonArray_partners is null the field is still reset to
        // empty, but the adapter and the count are left as they were.
        jsonArray_partners_filtered = new JSONArray();
        if(jsonArray_partners != null) {
            for (int i = 0; i < jsonArray_partners.length(); i++) {
                try {
                    JSONObject partner = jsonArray_partners.getJSONObject(i);

                    // Each partner needs both "en" and "bn" objects with a name. A partner missing
                    // either throws and is skipped.
                    final String partner_name_en = partner.getJSONObject("en").getString("name");
                    final String partner_name_bn = partner.getJSONObject("bn").getString("name");

                    if (filterPartners(partner)) {
                        // An empty query keeps every partner that passed the filters. Otherwise
                        // both sides are lower-cased and matched as a substring: "lab" matches an
                        // English name such as "City Lab", or a Bangla name that contains it.
                        if (s.length() > 0) {
                            if (partner_name_en.toLowerCase().contains(s.toLowerCase()) || partner_name_bn.toLowerCase().contains(s.toLowerCase())) {
                                jsonArray_partners_filtered.put(partner);
                            }
                        } else {
                            jsonArray_partners_filtered.put(partner);
                        }
                    }

                } catch (JSONException e) {
                }
            }

            resultAdapter.setData(jsonArray_partners_filtered);
            resultAdapter.notifyDataSetChanged();
            setSearchCount();
        }
    }

    private void setSearchCount() {
        // Example: three matches give "3 " followed by the localized result label.
        textView_result_count.setText(jsonArray_partners_filtered.length() + " " + getString(R.string.appointment_search_result));
    }

    private void getPartnersByType(final String partner_type) {
        // onPreExecute shows progress on the main thread, doInBackground does the network call off
        // it, and onPostExecute updates the list back on the main thread.
        new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    // Priority order: the health check-up list first; then a city id of "0"
                    // fetches by type with no city; any other id fetches by type and city.
                    if(isHealthCheckUp) {
                        return navigatorAPICall.getHealthCheckUpList(selected_city_id);
                    }
                    else if(selected_city_id.equalsIgnoreCase("0")) {
                        Log.d("getPartnersByType 2", selected_city_id + " " + partner_type);
                        return navigatorAPICall.getPartnersByType(partner_type);
                    }
                    else {
                        Log.d("getPartnersByType 3", selected_city_id + " " + partner_type);
                        return navigatorAPICall.getPartnersByType(partner_type, selected_city_id);
                    }
                } catch (IOException e) {
                }

                // An IOException yields null, which leaves the current list unchanged.
                return null;
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                super.onPostExecute(result);

                if(result != null) {
                    try {
                        Log.d("getPartnersByType", selected_city_id + " " + partner_type);
                        Log.d("getPartnersByType", result.toString());
                        jsonArray_partners = result;
                        // Aliased, then rebuilt on the next line so that the filters and search
                        // apply to the new data.
                        jsonArray_partners_filtered = result;

                        partnersSearchTextChange(textView_search.getText().toString());
                    } catch (Exception e) {
                    }
                }

                // Runs even when the result is null, so the progress indicator is dismissed after
                // every fetch.
                BaseAPICall.hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(DiscountHubSearchResultActivity.this);
            }
        }.execute();
    }

    private void getOtherDiscountPartners() {
        // Fetches a second list that goes to the adapter through setOtherDiscountPartners. It
        // shows no progress, and a null result from an IOException is ignored.
        new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    return navigatorAPICall.getDiscountPartners("10");
                } catch (IOException e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                super.onPostExecute(result);

                if(result != null) {
                    try {
                        resultAdapter.setOtherDiscountPartners(result);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }
}
