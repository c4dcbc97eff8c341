/*
 * Runs the discount hub screen: a city picker, partner-category shortcuts, a horizontal list of
 * special offers and a horizontal list of discounts near the user. onCreate wires the views in
 * mapControllers, then starts getSpecialOffers. That task's result handler calls getUserLocations,
 * which starts the near-you request when location is enabled. Both lists keep their JSONArray in a
 * field so a tapped position can be turned back into a partner object for DiscountClaimActivity.
 * The selected city name and id are shared state: the city picker result and setLocation change
 * them, and every search intent forwards them.
 */
package com.dorvevik.tonicapp.feature.discount.old;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.adapter.AppointmentHospitalAdapter;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.DoctorBookingAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.CityListActivity;
import com.dorvevik.tonicapp.ux.Fragment.FeedbackFragmentDialogue;
import com.dorvevik.tonicapp.ux.Fragment.ReportProblemDialog;
import com.dorvevik.tonicapp.ux.Helper.LocationTracker;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountHubActivity extends AppCompatActivity
{
	Button button_search, button_see_all, button_discount_hub_view_all_special_offers,button_health_checks;

	/**
	 * full_city_list is filled by getCityList and scanned by setLocation. The two discount arrays
	 * mirror what each adapter shows, so list positions index them directly.
	 */
	JSONArray full_city_list, jsonArray_special_offer, jsonArray_discount_near_you;

	EditText editText_city_search;

	RecyclerView recyclerView_special_offers, recyclerView_discount_near_you;

	NavigatorAPICall navigatorAPICall;

	DoctorBookingAPICall doctorBookingAPICall;

	/**
	 * Starts as the "all cities" label with id "0" and is replaced only by a picker result or a
	 * geocoded match.
	 */
	String selected_city, selected_city_id;

	LocationTracker tracker;
    LinearLayout linearLayout_hospital,linearlayout_health_check;
    LinearLayout linearLayout_diagnostic;
    LinearLayout linearLayout_pharmacies;
    LinearLayout linearLayout_lifestyle;

    LinearLayout linearLayout_no_location;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
	AppointmentHospitalAdapter appointmentDiscountNearYouAdapter, appointmentSpecialOfferAdapter;
	private final int REQUEST_LOCATION = 200;

	TextView txtViewNoDiscountFound;

	Toolbar toolbar;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the locale wrapper so all resources resolve in the app's
		// chosen language.
		super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_hub);

        // Below Jelly Bean the fullscreen flag is cleared; on newer versions the system UI is
        // reset to visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

		toolbar = findViewById(R.id.tonic_toolbar);

		Utility.setPageTitle(toolbar, getString(R.string.discount_hub_page_title));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        // mapControllers must run before getSpecialOffers and onClick, because the task's result
        // handler and the listeners use the adapters, views and API objects it creates.
        mapControllers();

		getSpecialOffers();

        onClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.discount_hub_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item opens its own screen or dialog. The method returns true for every item,
        // including unknown ones, so the event always counts as handled.
        switch (item.getItemId()) {
            case R.id.discount_hub_menu_info:
                startActivity(new Intent(this, DiscountInfoActivity.class));
                break;
            case R.id.discount_hub_menu_sub_one:
                startActivity(new Intent(this, DiscountHistoryActivity.class));
                break;
            case R.id.discount_hub_menu_sub_two:
                new ReportProblemDialog(this).show();
                break;
            case R.id.discount_hub_menu_sub_three:
                new FeedbackFragmentDialogue(this).show();
                break;
			default:
				break;
        }
        return true;
    }

    private void mapControllers(){
		navigatorAPICall = new NavigatorAPICall(this);

		// The booking API is built with the user's selected language; only getCityList uses it.
		doctorBookingAPICall = new DoctorBookingAPICall(User.selectedLanguage(this), this);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor is kept for the whole activity and reused by the category shortcuts and the
		// city-list cache.
		sh_editor = preferences.edit();

		txtViewNoDiscountFound = findViewById(R.id.txtViewNoDiscountFound);

		button_discount_hub_view_all_special_offers = findViewById(R.id.button_discount_hub_view_all_special_offers);

		recyclerView_special_offers = findViewById(R.id.recycleview_discount_hub_special_offers);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		recyclerView_special_offers.setLayoutManager(layoutManager);
		// Both lists use the same adapter class with horizontal layouts; only the boolean passed
		// to the constructor differs between them.
		appointmentSpecialOfferAdapter = new AppointmentHospitalAdapter(this, true);
		recyclerView_special_offers.setAdapter(appointmentSpecialOfferAdapter);

		recyclerView_discount_near_you = findViewById(R.id.recycleview_discount_hub_discount_near_you);
		RecyclerView.LayoutManager layoutManagerDiscount =
				new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		recyclerView_discount_near_you.setLayoutManager(layoutManagerDiscount);
		appointmentDiscountNearYouAdapter = new AppointmentHospitalAdapter(this, false);
		recyclerView_discount_near_you.setAdapter(appointmentDiscountNearYouAdapter);

		linearLayout_no_location = findViewById(R.id.linear_layout_discount_hub_no_location);

		TextView label_discount = findViewById(R.id.labelDiscount);

		//UserLocation
		tracker = new LocationTracker(this);

		//Set selected_city to allCities by default
		selected_city = getString(R.string.discount_hub_all_cities);
		selected_city_id = "0";

		editText_city_search = findViewById(R.id.discount_hub_search_city_editText);
		editText_city_search.setText(selected_city);

		button_search = findViewById(R.id.appointment_search_button_search);

        button_see_all = findViewById(R.id.discount_hub_see_all);

        button_health_checks = findViewById(R.id.discount_hub_health_check_up);

        linearLayout_hospital=findViewById(R.id.linear_layout_search_hospital);

        linearLayout_diagnostic=findViewById(R.id.linear_layout_search_diagnostic);

        linearLayout_pharmacies=findViewById(R.id.linear_layout_search_pharmacies);

        linearLayout_lifestyle=findViewById(R.id.linear_layout_search_life_style);

		linearlayout_health_check=findViewById(R.id.linearlayout_health_check);

		// Compares a literal with the METONIC channel value; when they match, the near-you list,
		// the health-check row and the discount label are hidden. getUserLocations and
		// getDiscountNearYou repeat this check so they do not show these views again.
		if ("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())) {
			recyclerView_discount_near_you.setVisibility(View.GONE);
			linearlayout_health_check.setVisibility(View.GONE);
			label_discount.setVisibility(View.GONE);
		}
    }

    private void onClick(){
	    button_health_checks.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Reads the stored user. If their catalog has executive health checks active, the
			    // search results open in health-check mode; otherwise an upgrade prompt shows the
			    // catalog title.
			    User user = User.getSharedPreferencesUser(DiscountHubActivity.this);
			    if (user.userCatalog.isActiveExecutiveHealthcheck) {
				    Intent intent = new Intent(DiscountHubActivity.this, DiscountHubSearchResultActivity.class);
				    intent.putExtra("HEALTH_CHECK_UP", true);
				    startActivity(intent);

			    } else {
				    Utility.upgradePackageAlert(user.userCatalog.catalogTitle, DiscountHubActivity.this);
			    }
		    }
	    });
        button_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Go to search activity
                Intent intent = new Intent(DiscountHubActivity.this, DiscountHubSearchActivity.class);

                // The city name and id go together so the search screen keeps the hub's current
                // selection; the search button below does the same.
                intent.putExtra(getString(R.string.SELECTED_CITY), selected_city);
                intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
                startActivity(intent);
            }
        });

        editText_city_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intent to City List page
                Intent intent = new Intent(DiscountHubActivity.this, CityListActivity.class);
                intent.putExtra(getString(R.string.INCLUDE_ALL_OF_BANGLADESH), true);
                intent.putExtra(getString(R.string.IS_NAVIGATOR_API_CALLS), true);
                // The request code comes from a string resource, parsed to an int.
                // onActivityResult parses the same resource, so both stay in step.
                startActivityForResult(intent, Integer.parseInt(getString(R.string.CITY_INTENT_ID)));
            }
        });

        button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Go to search activity
                Intent intent = new Intent(DiscountHubActivity.this, DiscountHubSearchActivity.class);

                intent.putExtra(getString(R.string.SELECTED_CITY), selected_city);
                intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
                startActivity(intent);
            }
        });

        linearLayout_hospital.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                    // The category's filter flag is set to true in the default preferences before
                    // the results screen opens. Nothing here sets it back to false.
                    sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_HOSPITAL), true);
                    sh_editor.apply();
                    loadSearchResultIntent("hospital");

            }
        });

        linearLayout_diagnostic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_DIAGNOSTICS),true);
                    sh_editor.apply();
                    loadSearchResultIntent("diagnostics");

            }
        });
        linearLayout_pharmacies.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                    sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_PHARMACIES),true);
                    sh_editor.apply();
                    loadSearchResultIntent("pharmacy");

            }
        });
        linearLayout_lifestyle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                    sh_editor.putBoolean(getString(R.string.DISCOUNT_FILTER_LIFESTYLE),true);
                    sh_editor.apply();

                    loadSearchResultIntent("lifestyle");

            }
        });



        // The tap position indexes jsonArray_special_offer, which holds the array given to this
        // adapter. The chosen partner goes to the claim screen as a JSON string, and a
        // JSONException is ignored.
        recyclerView_special_offers.addOnItemTouchListener(new RecyclerTouchListener(DiscountHubActivity.this, recyclerView_special_offers,
                new RecyclerTouchListener.ClickListener() {

                    @Override
                    public void onClick(View view, int position) {
                        try{

                            Intent intent = new Intent(DiscountHubActivity.this, DiscountClaimActivity.class);
                            intent.putExtra(getString(R.string.DISCOUNT_PARTNER), jsonArray_special_offer.getJSONObject(position).toString());
                            startActivity(intent);

                        }catch (JSONException e){
                            //Do nothing
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        recyclerView_discount_near_you.addOnItemTouchListener(new RecyclerTouchListener(DiscountHubActivity.this, recyclerView_discount_near_you,
                new RecyclerTouchListener.ClickListener() {

                    @Override
                    public void onClick(View view, int position) {
                        try{

                            // Same flow as the special offers, using the near-you array.
                            if(jsonArray_discount_near_you.getJSONObject(position)!= null){
                                Intent intent = new Intent(DiscountHubActivity.this, DiscountClaimActivity.class);
                                intent.putExtra(getString(R.string.DISCOUNT_PARTNER), jsonArray_discount_near_you.getJSONObject(position).toString());
                                startActivity(intent);
                            }
                        }catch (JSONException e){
                            //Do nothing
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        // Tapping the "view all" special offers button does nothing.
        button_discount_hub_view_all_special_offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * searchType is the partner type passed on to the results screen, one of "hospital",
     * "diagnostics", "pharmacy" or "lifestyle" from the shortcuts above, alongside the current
     * city name and id.
     */
    private void loadSearchResultIntent(String searchType){
		Intent intent = new Intent(DiscountHubActivity.this, DiscountHubSearchResultActivity.class);
		intent.putExtra(getString(R.string.SELECTED_CITY), selected_city);
		intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
		intent.putExtra(getString(R.string.PARTNER_TYPE), searchType);
		startActivity(intent);
	}

	/**
	 * Only called after the special-offers request finishes, so near-you loading always comes
	 * second. With location disabled, the list is hidden and no request is made.
	 */
	private void getUserLocations() {
		BaseAPICall.hideProgress();

		if (tracker.isLocationEnabled) {
			double longitude = tracker.getLongitude() ;
			double latitude = tracker.getLatitude();

			// Coordinates are passed as decimal strings, for example 23.8103 becomes "23.8103".
			getDiscountNearYou(String.valueOf(latitude), String.valueOf(longitude));

			// On the METONIC channel the list stays hidden, as mapControllers left it.
			if (!"METONICAPP".equals(KEnum.ChannelType.METONIC.getValue()))
				recyclerView_discount_near_you.setVisibility(RelativeLayout.VISIBLE);
		} else
			recyclerView_discount_near_you.setVisibility(RelativeLayout.GONE);

	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);

		//Coming back from CityListActivity
		if (requestCode == Integer.parseInt(getString(R.string.CITY_INTENT_ID)) && responseCode == RESULT_OK){
			// Only a result with this request code and RESULT_OK replaces the selection; a
			// cancelled picker keeps the previous city and id.
			selected_city = intent.getStringExtra(getString(R.string.SELECTED_CITY));
			selected_city_id = intent.getStringExtra(getString(R.string.SELECTED_CITY_ID));
			editText_city_search.setText(selected_city);
		}
	}

	private void getSpecialOffers(){
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... voids) {
				try {
					// Runs on a background thread; an IOException becomes a null result, handled
					// in onPostExecute.
					JSONArray apiResult = navigatorAPICall.getSpecialOffers();
					return apiResult;
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				super.onPostExecute(result);

				// Back on the main thread the progress indicator is hidden before the result is
				// used.
				BaseAPICall.hideProgress();

				try {
					// On success the field and the adapter get the same array, so tap positions
					// line up with the visible items.
					if (result != null){
						jsonArray_special_offer = result;
						appointmentSpecialOfferAdapter.setData(jsonArray_special_offer);
						appointmentSpecialOfferAdapter.notifyDataSetChanged();

						// getUserLocations runs on both branches, so a failed special-offers call
						// still leads on to the near-you request. Any exception while updating is
						// swallowed.
						getUserLocations();
					} else
						getUserLocations();
				} catch (Exception e) {
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}

	private void getDiscountNearYou(final String lat, final String lng){
		new AsyncTask<Void, Void, JSONArray>() {

			@Override
			protected JSONArray doInBackground(Void... voids) {
				try {
					// An empty string is passed as the third argument, next to latitude and
					// longitude.
					JSONArray apiResult = navigatorAPICall.getDiscountNearYou(lat,lng,"");
					return apiResult;
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				super.onPostExecute(result);

				BaseAPICall.hideProgress();

				try {
					if (result != null){
						// The "no discount" text shows for an empty array, a null result from an
						// IOException, or any exception while updating. A non-empty array replaces
						// the list and leaves that text as it was.
						if (result.length() == 0){
							txtViewNoDiscountFound.setVisibility(RelativeLayout.VISIBLE);
						} else {
							jsonArray_discount_near_you = result;
							appointmentDiscountNearYouAdapter.setData(jsonArray_discount_near_you);
							appointmentDiscountNearYouAdapter.notifyDataSetChanged();
						}

					} else {
						txtViewNoDiscountFound.setVisibility(RelativeLayout.VISIBLE);
					}
				} catch (Exception e) {
					txtViewNoDiscountFound.setVisibility(RelativeLayout.VISIBLE);
				}
				// The METONIC check runs last, so on that channel the "no discount" text ends up
				// hidden whatever the result was.
				if ("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())) {
					txtViewNoDiscountFound.setVisibility(RelativeLayout.GONE);
				} 
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}

	private void getCityList() {
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... voids) {
				try {
					// Fetches the full city list through the booking API; an IOException yields
					// null, and onPostExecute then does nothing but hide the progress indicator.
					JSONArray apiResult = doctorBookingAPICall.getCityList();
					return apiResult;
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				super.onPostExecute(result);

				BaseAPICall.hideProgress();

				if (result != null){
					try {
						full_city_list = result;

						// The list is cached as a JSON string under the CITY_LIST preference key,
						// and also kept in full_city_list for setLocation.
						sh_editor.putString(getString(R.string.CITY_LIST), result.toString());
						sh_editor.apply();

						if(tracker.isLocationEnabled) {
							double longitude = tracker.getLongitude();
							double latitude = tracker.getLatitude();

							// With location enabled, the current coordinates are reverse-geocoded
							// to a city name, and setLocation tries to match it against the list.
							String location_city = tracker.getGeoCityName(latitude, longitude);

							setLocation(location_city);
						}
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

	private void setLocation(String location_city) {

		try{
			// Linear scan comparing each entry's "name" to the geocoded city, ignoring case; the
			// first match wins. For example, "dhaka" matches an entry named "Dhaka", and the
			// selection becomes that entry's exact name and its id. With no match, the previous
			// selection stays, and a JSONException stops the scan.
			for (int i = 0; i < full_city_list.length(); i++) {
				JSONObject jsonObject_city = full_city_list.getJSONObject(i);

				if (jsonObject_city.getString("name").equalsIgnoreCase(location_city)) {
					selected_city = jsonObject_city.getString("name");
					selected_city_id = jsonObject_city.getString("id");

					editText_city_search.setText(selected_city);
					break;
				}
			}
		}catch (JSONException e){

		}


	}

}
