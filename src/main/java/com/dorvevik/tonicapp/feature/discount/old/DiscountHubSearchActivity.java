/*
 * Runs a search screen for discount partners in one city. It loads the partner list in the
 * background, filters it by the typed text against both the "en" and "bn" names, and switches
 * between a result list and a panel of category tiles and two random popular terms. The launch
 * intent gives the starting city, and a city picked through the city list comes back through
 * onActivityResult and reloads the partners. The JSON arrays are shared by the fetch completion,
 * the filter and the list tap handler. Tapping a result either opens the claim screen for that
 * partner or writes the filtered list to a file and opens the results screen.
 */
package com.dorvevik.tonicapp.feature.discount.old;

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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.discount.old.adapter.DiscountSearchAdapter;
import com.dorvevik.tonicapp.shared.Constant.ActivityK;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.CityListActivity;
import com.dorvevik.tonicapp.ux.Helper.ActivityHelper;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountHubSearchActivity extends AppCompatActivity{

    Toolbar toolbar;
    DiscountSearchAdapter discountSearchAdapter;
    RecyclerView recyclerView_search;
    ScrollView scrollView_content;
    TextView textView_search;
    TextView textView_city_name;
    NavigatorAPICall navigatorAPICall;
    Button button_change_city;
    User user;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    /**
     * selected_city_id falls back to "0" when the intent has none, and it is forwarded to every
     * screen opened from here.
     */
    String selected_language, selected_city_id, selected_city_name;
    TextView textView_popular_search_one;
    TextView textView_popular_search_two;
    LinearLayout linearLayout_popular_one;
    LinearLayout linearLayout_popular_two;
    /**
     * Holds a fixed pool of ten terms, from which the two popular slots are filled at random each
     * time the screen is created.
     */
    ArrayList<String> arrPopularSearch;
    LinearLayout linearLayout_hospital;
    LinearLayout linearLayout_diagnostic;
    LinearLayout linearLayout_pharmacies;
    LinearLayout linearLayout_lifestyle;
    LinearLayout linearLayout_food;
    LinearLayout linearLayout_medicine;
    /**
     * jsonArray_partners holds the last successful fetch, and jsonArray_partners_filtered holds
     * the entries that match the current search text. The tap handler indexes the filtered list by
     * list position. Both are null until a fetch or filter assigns them.
     */
    JSONArray jsonArray_partners, jsonArray_partners_filtered;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_hub_search);

        // Below Jelly Bean the fullscreen flag is cleared, and on newer levels the system UI is
        // made visible through the decor view, so the status bar shows either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() returns the toolbar only after the setSupportActionBar call above,
        // so these calls must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The stored user's msisdn is logged with each result tap.
        user = User.getSharedPreferencesUser(this);

        // This order matters: onClick attaches listeners to views that mapControllers looks up,
        // and getPartners filters using textView_search, which mapControllers also sets.
        mapControllers();
        onClick();
        getPartners();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with Util.getLocaleContextWrapper before the activity uses
        // it, so resource lookups go through the wrapped context.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers(){
        selected_language=User.selectedLanguage(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();

        button_change_city=findViewById(R.id.discount_hub_search_city_change);
        textView_city_name=findViewById(R.id.discount_hub_search_city_name);
        // The city name can be null. It is shown and forwarded as it is.
        selected_city_name=getIntent().getStringExtra(getString(R.string.SELECTED_CITY));
        selected_city_id=getIntent().getStringExtra(getString(R.string.SELECTED_CITY_ID));

        // "0" stands for all cities
        if (selected_city_id==null){
            selected_city_id="0";
        }

        textView_city_name.setText(selected_city_name);



        // The adapter gets its rows only through setData in partnersSearchTextChange.
        discountSearchAdapter = new DiscountSearchAdapter(this,selected_language);

        recyclerView_search = findViewById(R.id.discount_search_recycleView);
        recyclerView_search.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_search.setLayoutManager(mLayoutManager2);
        recyclerView_search.setAdapter(discountSearchAdapter);

        navigatorAPICall = new NavigatorAPICall(this);
        // The search field is part of the toolbar layout, so it is looked up through the toolbar.
        textView_search=toolbar.findViewById(R.id.tool_bar_textview_search);
        scrollView_content=findViewById(R.id.discount_search_scrollView);

        textView_popular_search_one=findViewById(R.id.appointment_search_popular_one);
        textView_popular_search_two=findViewById(R.id.appointment_search_popular_two);
        linearLayout_popular_one=findViewById(R.id.linear_layout_popular_one);
        linearLayout_popular_two=findViewById(R.id.linear_layout_popular_two);

        arrPopularSearch=new ArrayList<String>();
        arrPopularSearch.add("Pvt");
        arrPopularSearch.add("Group");
        arrPopularSearch.add("Diagnostics");
        arrPopularSearch.add("Health");
        arrPopularSearch.add("Headache");
        arrPopularSearch.add("Clinic");
        arrPopularSearch.add("Pregnancy");
        arrPopularSearch.add("General");
        arrPopularSearch.add("Dental");
        arrPopularSearch.add("Dhaka");

        // Each slot draws on its own with a fresh Random, and nextInt(size) gives an index from 0
        // to 9, so both slots may show the same term.
        textView_popular_search_one.setText(arrPopularSearch.get(new Random().nextInt(arrPopularSearch.size())));
        textView_popular_search_two.setText(arrPopularSearch.get(new Random().nextInt(arrPopularSearch.size())));

        linearLayout_hospital=findViewById(R.id.linear_layout_search_hospital);
        linearLayout_diagnostic=findViewById(R.id.linear_layout_search_diagnostic);
        linearLayout_pharmacies=findViewById(R.id.linear_layout_search_pharmacies);
        linearLayout_lifestyle=findViewById(R.id.linear_layout_search_life_style);
        linearLayout_food=findViewById(R.id.linear_layout_search_food);
        linearLayout_medicine=findViewById(R.id.linear_layout_search_medicine);

    }

    private void onClick() {

        recyclerView_search.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView_search, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, int position) {
                // Every tap logs an activity entry before navigating, titled "Discount " plus the
                // search text. Typing "Dental" logs "Discount Dental".
                Activityinfo activityInfo=new Activityinfo();
                activityInfo.setTitle("Discount "+textView_search.getText().toString());
                ActivityHelper.createActivity(DiscountHubSearchActivity.this,user.msisdn,activityInfo,ActivityK.TONIC_APP.name(),ActivityK.discount_search.name());

                // Position 10, or any position at or past the filtered length, opens the full
                // results screen. With 4 matches, position 4 lands here. With 15 matches, position
                // 10 lands here while position 9 opens a claim.
                if (position==10 || jsonArray_partners_filtered.length()<=position){
                    Intent intent = new Intent(DiscountHubSearchActivity.this, DiscountHubSearchResultActivity.class);
                    intent.putExtra(getString(R.string.SELECTED_CITY), selected_city_name);
                    intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
                    intent.putExtra("IS_FROM_DISCOUNT_SEARCH", true);
                    // The filtered list goes to the next screen through a file named PARTNER_LIST
                    // rather than the intent. The screen opens only if writeFile reports success.
                    if(Utility.writeFile("PARTNER_LIST",jsonArray_partners_filtered.toString(),DiscountHubSearchActivity.this)) {
                        startActivity(intent);
                    }
                }
                else{
                    // This branch is reached only for an in-range position other than 10. A
                    // JSONException from getJSONObject is swallowed, so the tap then does nothing.
                    if (jsonArray_partners_filtered.length() > 0) {
                        try {
                            Intent intent = new Intent(DiscountHubSearchActivity.this, DiscountClaimActivity.class);
                            intent.putExtra(getString(R.string.DISCOUNT_PARTNER), jsonArray_partners_filtered.getJSONObject(position).toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The search key on the keyboard runs the filter again with the field's text. The text
        // watcher below has already filtered on each change.
        textView_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                partnersSearchTextChange(textView_search.getText().toString());
                return true;
            }
            return false;
        });

        button_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(DiscountHubSearchActivity.this,CityListActivity.class);
                intent.putExtra(getString(R.string.INCLUDE_ALL_OF_BANGLADESH), true);
                intent.putExtra(getString(R.string.IS_NAVIGATOR_API_CALLS), true);
                // The chosen city comes back in onActivityResult under the request code parsed
                // from CITY_INTENT_ID.
                startActivityForResult(intent, Integer.parseInt(getString(R.string.CITY_INTENT_ID)));
            }
        });

        textView_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filters on every change. An empty string matches every partner because
                // contains("") is true, but the panel is shown instead of the list.
                partnersSearchTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        linearLayout_popular_one.setOnClickListener(v -> {
            // Setting the text already fires the text watcher, and the explicit call then filters
            // once more with the same text.
            textView_search.setText(textView_popular_search_one.getText().toString());
            partnersSearchTextChange(textView_search.getText().toString());
        });

        linearLayout_popular_two.setOnClickListener(v -> {
            textView_search.setText(textView_popular_search_two.getText().toString());
            partnersSearchTextChange(textView_search.getText().toString());
        });

        // Each category tile opens the results screen with a fixed partner-type key and the
        // current city. This path writes no file.
        linearLayout_hospital.setOnClickListener(v -> loadSearchResultIntent("hospital"));
        linearLayout_diagnostic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSearchResultIntent("diagnostics");
            }
        });
        linearLayout_pharmacies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSearchResultIntent("pharmacy");
            }
        });
        linearLayout_lifestyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSearchResultIntent("lifestyle");
            }
        });
        linearLayout_food.setOnClickListener(v -> loadSearchResultIntent("food"));
        linearLayout_medicine.setOnClickListener(v -> loadSearchResultIntent("medicines"));
    }

    /**
     * Unlike the result-tap path, this intent carries PARTNER_TYPE and no IS_FROM_DISCOUNT_SEARCH
     * flag.
     */
    private void loadSearchResultIntent(String partnerType){
        Intent intent = new Intent(this, DiscountHubSearchResultActivity.class);
        intent.putExtra(getString(R.string.SELECTED_CITY), selected_city_name);
        intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
        intent.putExtra(getString(R.string.PARTNER_TYPE), partnerType);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the city picker's request code with RESULT_OK. A cancelled pick keeps the
        // current city and partner list.
        if (requestCode==Integer.parseInt(getString(R.string.CITY_INTENT_ID)) && resultCode == RESULT_OK) {
            selected_city_name=data.getStringExtra(getString(R.string.SELECTED_CITY));
            selected_city_id=data.getStringExtra(getString(R.string.SELECTED_CITY_ID));
            textView_city_name.setText(selected_city_name);
            // Refetches for the new city. If the returned id is "0", the all-partners call is used
            // and its result is cached.
            getPartners();
        }
    }

    /**
     * Rebuilds the filtered array on each call by a case-insensitive substring match on the "en"
     * or "bn" name. For example, "den" matches "Dental Care" after toLowerCase. An entry that
     * lacks either name object throws JSONException and is skipped. If no fetch has succeeded yet,
     * the filtered array stays empty and the adapter is not touched.
     */
    private void partnersSearchTextChange(String text) {

        jsonArray_partners_filtered = new JSONArray();

        if (jsonArray_partners != null) {
            for (int i = 0; i < jsonArray_partners.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray_partners.getJSONObject(i);
                    String name = jsonObject.getJSONObject("en").getString("name");
                    String name_bn = jsonObject.getJSONObject("bn").getString("name");

                    if (name.toLowerCase().contains(text.toLowerCase()) || name_bn.toLowerCase().contains(text.toLowerCase())) {
                        jsonArray_partners_filtered.put(jsonObject);
                    }
                } catch (JSONException e) {
                }
            }
             // The adapter gets the current text of the field, the text every caller passes.
             discountSearchAdapter.setData(jsonArray_partners_filtered,textView_search.getText().toString());
             discountSearchAdapter.notifyDataSetChanged();
        }

        // Visibility follows the field's current text rather than the argument. Empty text shows
        // the category panel, and any other text shows the result list.
        if (textView_search.getText().length()==0){
            recyclerView_search.setVisibility(View.GONE);
            scrollView_content.setVisibility(View.VISIBLE);
        }
        else{
            recyclerView_search.setVisibility(View.VISIBLE);
            scrollView_content.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches partners off the main thread, with a progress indicator shown from onPreExecute
     * until onPostExecute. An id of "0" uses getAllPartners, and any other id uses
     * getPartnersByLocality.
     */
    private void getPartners() {

        new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    if (selected_city_id.equalsIgnoreCase("0")) {
                        Log.d("getPartners","getting all "+selected_city_id);
                        return navigatorAPICall.getAllPartners();
                    } else {
                        Log.d("getPartners","getting "+selected_city_id);
                        return navigatorAPICall.getPartnersByLocality(selected_city_id);
                    }

                } catch (IOException e) {
                }
                // An IOException yields null, which onPostExecute treats as nothing fetched. The
                // existing lists are kept and only the progress indicator is hidden.
                return null;
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray) {
                super.onPostExecute(jsonArray);
                Log.d("getPartners",String.valueOf(jsonArray));

                try {
                    if (jsonArray != null) {
                        // the full list is cached only when all cities are selected
                        if (selected_city_id.equalsIgnoreCase("0")) {
                            sh_editor.putString(getString(R.string.Partners), jsonArray.toString());
                            sh_editor.apply();
                        }

                        // Both lists point at the new array. The filter with the field's text then
                        // replaces the filtered list with a fresh copy of the matching entries.
                        jsonArray_partners = jsonArray;
                        jsonArray_partners_filtered = jsonArray;
                        // Applies whatever text is already typed to the new list, so the visible
                        // results reflect the newly loaded partners.
                        partnersSearchTextChange(textView_search.getText().toString());
                    }
                } catch (Exception e) {
                    Log.d("getPartners",e.getMessage());
                }

                // Runs after a successful fetch, a null result or a caught exception alike.
                BaseAPICall.hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(DiscountHubSearchActivity.this);
            }

        }.execute();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
}
