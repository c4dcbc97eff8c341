/*
 * Lets the user pick a city from a list and returns it to the caller as a result intent carrying
 * its name and its "id", or its "code" in navigator mode. The list is read from SharedPreferences;
 * when that cache is empty it is fetched from DoctorBookingAPICall or NavigatorAPICall and the
 * fetched array is cached. mapControllers must fill the views and lists before onItemClick wires
 * the row taps and the prefix search to them. Tapping row 0 starts a location path: connect the
 * GoogleApiClient, check location settings and permissions in onConnected, geocode the last known
 * fix on a worker thread, and pass the locality through GeoCoderHandler to setLocation, which
 * matches it by name. full_city_list holds everything loaded, while filtered_city_list holds what
 * the adapter shows, and taps and the location match both read the filtered one.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.DoctorBookingAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.CityItemAdapter;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GoogleApiClient built in onCreate registers this activity for its connection callbacks and
 * for connection failures.
 */
public class CityListActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{
    Toolbar toolbar;
    RecyclerView recyclerView_item_list;
    TextView textView_search;
    SharedPreferences preferences;
    /**
     * The editor is created once in mapControllers and reused by getCityList to cache the fetched
     * list.
     */
    SharedPreferences.Editor sh_editor;
    CityItemAdapter cityItemAdapter;
    /**
     * When include_all_of_bangladesh is true, both list-loading paths put a synthetic row first,
     * with id 0, code 0 and the localized "all cities" label. isNavigatorAPICalls picks the cache
     * key and the API used to fetch, and decides whether a selection reports "code" or "id".
     */
    boolean include_all_of_bangladesh, isNavigatorAPICalls;
    /**
     * Locality from the latest geocoding. It is reset to empty on each row-0 tap and set by
     * GeoCoderHandler just before setLocation runs.
     */
    String geo_location_city;
    /**
     * Used only in navigator mode; doctorBookingAPICall serves the other mode.
     */
    NavigatorAPICall navigatorAPICall;
    //api call object
    DoctorBookingAPICall doctorBookingAPICall;
    //city lists
    ArrayList<JSONObject> full_city_list;
    /**
     * These are the rows the adapter shows. After loading, filtered_city_list is the same list
     * object as full_city_list, and each search keystroke replaces it with a new list, so
     * full_city_list stays intact. Tap positions and setLocation both index into this list.
     */
    ArrayList<JSONObject> filtered_city_list;
    //Google api client
    private GoogleApiClient mGoogleApiClient;
    private static final String TAG = "CityListActivity";
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    private PendingResult<LocationSettingsResult> result;
    private LocationSettingsRequest.Builder builder;
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION = 200;
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult.
     */
    private final int REQUEST_CHECK_SETTINGS=300;

    /**
     * Receives the geocoding outcome from the worker thread started in getAddressFromLocation. The
     * no-argument Handler constructor binds it to the Looper of the thread that creates it, so
     * handleMessage runs there and not on the worker.
     */
    private class GeoCoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                // what 1 carries the locality under "address". Any other value, including the 0
                // sent on failure, becomes an empty string, which setLocation normally fails to
                // match, so the not-found dialog appears.
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = "";
            }
            geo_location_city=locationAddress;
            // Disconnecting here means the next row-0 tap's connect() goes through the whole
            // onConnected path again.
            mGoogleApiClient.disconnect();
            BaseAPICall.hideProgress();
            setLocation(geo_location_city);
        }
    }
    /**
     * Geocodes a fix off the main thread, since Geocoder.getFromLocation blocks on I/O. The
     * finally block always posts exactly one Message to the handler, even when the lookup throws.
     */
    public static void getAddressFromLocation(final Location location,
                                              final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The default locale sets the language of the returned locality, and that text
                // must equal a list "name", ignoring case, for setLocation to find a match.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    List<Address> list_addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (list_addresses != null && list_addresses.size() > 0) {
                        Address address = list_addresses.get(0);
                        result = address.getLocality();
                    }
                } catch (IOException e) {
                    // An IOException leaves result null, so the finally block sends what 0.
                    Log.e(TAG, "Impossible to connect to Geocoder", e);
                } finally {
                    Message message = Message.obtain();
                    // Targeting the handler makes sendToTarget deliver the message on the
                    // handler's thread instead of this worker.
                    message.setTarget(handler);
                    if (result != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        message.setData(bundle);
                    } else {
                        message.what = 0;
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        // Both branches keep the status bar shown. Older platforms clear the fullscreen flag, and
        // newer ones set the system UI to visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Building the client does not connect it. connect() is called only when row 0 is tapped,
        // and onStop disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Order matters: onItemClick attaches listeners to the RecyclerView and search field that
        // mapControllers looks up, so swapping these calls would dereference null views.
        mapControllers();
        onItemClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before any resource is read, so every getString in this
        // class goes through the wrapper.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {
        full_city_list = new ArrayList<>();
        filtered_city_list = new ArrayList<>();
        // Both flags default to false when the caller leaves out the extra.
        include_all_of_bangladesh = getIntent().getBooleanExtra(getString(R.string.INCLUDE_ALL_OF_BANGLADESH), false);
        isNavigatorAPICalls = getIntent().getBooleanExtra(getString(R.string.IS_NAVIGATOR_API_CALLS), false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        recyclerView_item_list = findViewById(R.id.city_list_recycleview);
        recyclerView_item_list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(linearLayoutManager);
        cityItemAdapter = new CityItemAdapter(this);
        recyclerView_item_list.setAdapter(cityItemAdapter);
        textView_search = findViewById(R.id.tool_bar_textview_search);
        textView_search.setHint(R.string.city_list_search_placeholder);
        textView_search.clearFocus();
        // Both API clients are built whatever the mode; the doctor booking one takes the user's
        // selected language.
        doctorBookingAPICall = new DoctorBookingAPICall(User.selectedLanguage(this), this);
        navigatorAPICall = new NavigatorAPICall(this);
        try {
            // The default "[]" makes a missing cache parse as an empty array, which triggers the
            // network fetch. A malformed cached string throws a JSONException that is swallowed,
            // which leaves the list empty and starts no fetch.
            JSONArray cityListJsonArray ;
            if(isNavigatorAPICalls){
                cityListJsonArray = new JSONArray(preferences.getString(getString(R.string.CITY_LIST_NAVIGATOR), "[]"));
            }else{
                cityListJsonArray = new JSONArray(preferences.getString(getString(R.string.CITY_LIST), "[]"));
            }

            if (cityListJsonArray.length() == 0) {
                getCityList();
            } else {
                // Example: with the flag on and three cached cities, full_city_list has four rows
                // with "all cities" first, and tapping position 2 selects that row with id "0".
                if (include_all_of_bangladesh) {
                    JSONObject allOfBangladesh = new JSONObject();
                    allOfBangladesh.put("id", 0);
                    allOfBangladesh.put("code", 0);
                    allOfBangladesh.put("name", getString(R.string.discount_hub_all_cities));
                    allOfBangladesh.put("label", getString(R.string.discount_hub_all_cities));
                    full_city_list.add(allOfBangladesh);
                }
                for (int j = 0; j < cityListJsonArray.length(); j++) {
                    full_city_list.add(cityListJsonArray.getJSONObject(j));
                }
                // The two fields now point to the same object. The search watcher later replaces
                // filtered_city_list instead of changing it.
                filtered_city_list = full_city_list;
                cityItemAdapter.setData(filtered_city_list);
                cityItemAdapter.notifyDataSetChanged();
            }
        } catch (JSONException ignored) {
        }
    }

    private void onItemClick() {
        recyclerView_item_list.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView_item_list,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // position 0 looks up the current location; city rows start at position 2
                        if (position == 0) {
                            geo_location_city = "";
                            mGoogleApiClient.connect();
                        } else if (position > 1) {
                            try {
                                JSONObject itemJSONObject = filtered_city_list.get(position - 2);

                                //Send back item info
                                Intent intent = new Intent();
                                String selectedCityName = itemJSONObject.getString("name");

                                intent.putExtra(getString(R.string.SELECTED_CITY), selectedCityName);
                                // getString turns a numeric JSON value into text, so the synthetic
                                // row reports "0".
                                intent.putExtra(getString(R.string.SELECTED_CITY_ID), isNavigatorAPICalls ? itemJSONObject.getString("code") : itemJSONObject.getString("id"));
                                setResult(RESULT_OK, intent);
                                // The caller gets RESULT_OK plus the two extras. A JSONException,
                                // for example from a row without "name", leaves the screen open
                                // with no result set.
                                finish();
                            } catch (JSONException jsonException) {
                                //catch exception here
                            }
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }
        ));

        textView_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Rebuilds the filter from full_city_list on every change, keeping names that
                    // start with the typed text in either case. For example, "bar" keeps "Barisal"
                    // but not "Lambar". Empty text keeps every row.
                    filtered_city_list = new ArrayList<>();
                    for (int i = 0; i < full_city_list.size(); i++) {
                        JSONObject item = full_city_list.get(i);
                        //start with search text case insensitive
                        if (item.getString("name").toLowerCase().startsWith(s.toString().toLowerCase())) {
                            filtered_city_list.add(item);
                        }
                        // The adapter is refreshed inside the loop, once for each city checked, so
                        // after the last pass it shows the finished filter. If full_city_list is
                        // empty the adapter is not touched.
                        cityItemAdapter.setData(filtered_city_list);
                        cityItemAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    //catch exception here
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fetches the list off the main thread. onPreExecute shows a progress indicator and
     * onPostExecute hides it on every outcome. mapControllers calls this only when the cache for
     * the current mode is empty, so rows are appended to an empty full_city_list.
     */
    private void getCityList() {
        new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    JSONArray cityListJsonArray;
                    if(isNavigatorAPICalls){
                        cityListJsonArray = navigatorAPICall.getNavigatorCityList();
                    }else{
                        cityListJsonArray = doctorBookingAPICall.getCityList();
                    }
                    return cityListJsonArray;
                } catch (IOException ioException) {
                    // On an IOException this returns null, so onPostExecute skips the list update
                    // and only hides the progress.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray cityListJsonArray) {
                super.onPostExecute(cityListJsonArray);
                if (cityListJsonArray != null) {
                    try {
                        if (include_all_of_bangladesh) {
                            JSONObject allOfBangladesh = new JSONObject();
                            allOfBangladesh.put("id", 0);
                            allOfBangladesh.put("code", 0);
                            allOfBangladesh.put("name", getString(R.string.discount_hub_all_cities));
                            allOfBangladesh.put("label", getString(R.string.discount_hub_all_cities));
                            full_city_list.add(allOfBangladesh);
                        }
                        // A JSONException from a row stops the loop before the adapter or the
                        // cache is updated, and the surrounding catch swallows it.
                        for (int j = 0; j < cityListJsonArray.length(); j++) {
                            full_city_list.add(cityListJsonArray.getJSONObject(j));
                        }
                        filtered_city_list = full_city_list;
                        cityItemAdapter.setData(filtered_city_list);
                        cityItemAdapter.notifyDataSetChanged();
                        // Caches the array as received, without the synthetic "all cities" row,
                        // because both load paths add that row themselves. An empty response
                        // caches "[]", so the next open fetches again.
                        sh_editor.putString(getString( isNavigatorAPICalls ? R.string.CITY_LIST_NAVIGATOR :  R.string.CITY_LIST), cityListJsonArray.toString());
                        sh_editor.apply();
                    } catch (Exception e) {
                        //catch error here
                    }
                }
                // Runs after both success and failure, closing the progress shown in onPreExecute.
                BaseAPICall.hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(CityListActivity.this);
            }
        }.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Releases the location client when the screen leaves view; a later row-0 tap connects it
        // again.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    // Google try connect method
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reached only through the connect() on a row-0 tap. Checks whether the device location
        // settings satisfy a low-power request before the last known fix is read.
        mLocationRequest = createLocationRequest();
        builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                final LocationSettingsStates states = locationSettingsResult.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // The prompt is shown only when neither fine nor coarse location is
                        // granted; either one is enough to read the last fix.
                        if (ActivityCompat.checkSelfPermission(CityListActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(CityListActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CityListActivity.this,
                                    new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION
                                    },
                                    REQUEST_LOCATION);
                            // The user's answer arrives in onRequestPermissionsResult, which does
                            // not resume the lookup.
                            BaseAPICall.hideProgress();
                        } else {
                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                                    mGoogleApiClient);
                            // getLastLocation returns null when no fix is cached. Then nothing is
                            // geocoded and the client stays connected until onStop.
                            if (mLastLocation != null) {
                                getAddressFromLocation(mLastLocation, getApplicationContext(), new GeoCoderHandler());
                            }
                        }
                        break;

                    // The settings dialog's outcome comes back through onActivityResult with
                    // REQUEST_CHECK_SETTINGS. If the dialog cannot be started, the exception is
                    // swallowed and the lookup ends.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        BaseAPICall.hideProgress();
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(CityListActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;

                    // No dialog can fix this case, so the lookup ends here.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        BaseAPICall.hideProgress();
                        // Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    /**
     * Continues the location path after the settings dialog. On RESULT_OK it repeats the
     * permission check and last-fix geocoding from onConnected; on RESULT_CANCELED it shows a
     * toast. Other request codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case RESULT_OK:
                        if (ActivityCompat.checkSelfPermission(CityListActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(CityListActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CityListActivity.this,
                                    new String[]{
                                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                            android.Manifest.permission.ACCESS_FINE_LOCATION
                                    },
                                    REQUEST_LOCATION);
                        } else {
                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            if (mLastLocation != null) {
                                getAddressFromLocation(mLastLocation, getApplicationContext(), new GeoCoderHandler());
                            }
                        }
                        // Progress is hidden whether a prompt, a geocode or nothing was started. A
                        // started geocode calls hideProgress again from GeoCoderHandler.
                        BaseAPICall.hideProgress();
                        break;
                    case RESULT_CANCELED:
                        BaseAPICall.hideProgress();
                        Toast.makeText(CityListActivity.this, "User does not update location setting", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Falls through to the default return, so a grant does not restart the lookup.
                BaseAPICall.hideProgress();
            default:
                return;
        }
    }

    /**
     * Both connection callbacks are empty, so a suspended or failed connection ends the location
     * lookup with no message.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Geocodes mLastLocation, the fix stored by an earlier getLastLocation call, not the
        // location argument. With no stored fix it does nothing.
        if (mLastLocation != null) {
            getAddressFromLocation(mLastLocation, getApplicationContext(), new GeoCoderHandler());
        }
    }
    /**
     * Interval 10000 ms, fastest interval 5000 ms, low-power priority. In this class the request
     * is used only for the settings check in onConnected.
     */
    protected LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        return mLocationRequest;
    }

    /**
     * Matches the geocoded locality against the currently filtered rows, ignoring case, so an
     * active search can hide the match. A match returns its id ("code" in navigator mode, as a
     * tap does) and finishes. With no match, a non-cancelable dialog appears and the screen stays
     * open.
     */
    private void setLocation(String loc_address) {
        try {
            boolean found = false;
            // The loop does not stop at a match. With duplicate names, setResult runs for each one
            // and the last match's extras are returned. finish() only schedules the close, and
            // found keeps the dialog from showing.
            for (int i = 0; i < filtered_city_list.size(); i++) {
                JSONObject item = filtered_city_list.get(i);
                if (item.getString("name").equalsIgnoreCase(loc_address)) {
                    found = true;
                    Intent intent = new Intent();
                    String selectedCityName = item.getString("name");
                    String selectedCityID = isNavigatorAPICalls ? item.getString("code") : item.getString("id");

                    intent.putExtra(getString(R.string.SELECTED_CITY),selectedCityName);
                    intent.putExtra(getString(R.string.SELECTED_CITY_ID),selectedCityID);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            if (!found) {
                // Shown only when the scan finds no match. Dismissing it leaves the list and the
                // search as they were, with the location client already disconnected by
                // GeoCoderHandler.
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(R.string.city_list_city_not_found)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();

                            }
                        }).show();
            }
        } catch (JSONException ignored) {
        }
    }
}
