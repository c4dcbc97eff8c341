/*
 * Shows the signed-in user's activity log as a dated list. onCreate reads the stored user JSON and
 * starts getActivityLog, whose AsyncTask fetches the log off the main thread, keeps only
 * appointment bookings and discount requests in activityList, and groups them by date. Each date
 * group is then flattened into consolidatedList as a date header followed by its items, and that
 * list is handed to ActivityLogAdapter in a vertical RecyclerView. Both lists are fields that are
 * only ever appended to, so a second fetch would add to the earlier rows.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.activity.Activity;
import com.dorvevik.tonicapp.shared.model.activity.ActivityLogItemType;
import com.dorvevik.tonicapp.shared.model.activity.AppointmentItemType;
import com.dorvevik.tonicapp.shared.model.activity.DateItemType;
import com.dorvevik.tonicapp.shared.model.activity.DiscountItemType;
import com.dorvevik.tonicapp.shared.util.DateHelper;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.ActivityLogAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLogActivity extends AppCompatActivity {
    private static final String TAG = "ActivityLogActivity";
    TonicAPICall tonicAPICall;
    ArrayList<Activity> activityList;
    RecyclerView recyclerView;
    ActivityLogAdapter activityLogAdapter;
    SharedPreferences preferences;
    /**
     * Flat display list mixing DateItemType headers with DiscountItemType and AppointmentItemType
     * rows in the order they are shown.
     */
    List<ActivityLogItemType> consolidatedList = new ArrayList<>();
    Gson gson;
    User mUser;
    /**
     * English when the configured locale's language matches LANGUAGE_ENGLISH ignoring case,
     * otherwise Bangla; the adapter receives this value.
     */
    public String current_language;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_log );
        // Both branches keep the status bar shown: older releases clear the fullscreen flag, newer
        // ones set the visible system UI flag.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
        }

        Toolbar toolbar = findViewById( R.id.tonic_toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled( true );
        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if ( getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase( getString( R.string.LANGUAGE_ENGLISH ) ) ) {
            current_language = getString( R.string.LANGUAGE_ENGLISH );
        } else {
            current_language = getString( R.string.LANGUAGE_BANGLA );
        }
        preferences = PreferenceManager.getDefaultSharedPreferences( this );
        gson = new Gson();
        String userInfoJson = preferences.getString( getString( R.string.USER ), "" );
        // A user must already be saved under the USER preference; onCreate reads mUser.msisdn
        // straight away.
        mUser = gson.fromJson( userInfoJson, User.class );

        tonicAPICall = new TonicAPICall( this );
        activityList = new ArrayList<>();
        recyclerView = findViewById( R.id.recyclerView );
        recyclerView.setHasFixedSize( true );


        // The date range and episode filters are sent as empty strings, so only the msisdn narrows
        // the request.
        getActivityLog( mUser.msisdn, "", "", "" );
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the locale wrapper makes the getString calls in this
        // activity resolve through that wrapped context.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));

    }

    private void getActivityLog( String msisdn, String date_start, String date_end, String episode_no ) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress( ActivityLogActivity.this );
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return tonicAPICall.getActivityLog( msisdn, date_start, date_end, episode_no );
                } catch (IOException e) {
                    // A network failure becomes null, which onPostExecute skips after hiding the
                    // progress dialog, leaving the list empty.
                    return null;
                }
            }

            @Override
            protected void onPostExecute( JSONObject jsonObject ) {
                super.onPostExecute( jsonObject );
                // The dialog is hidden before any parsing so that it closes on every outcome,
                // including a null or malformed response.
                BaseAPICall.hideProgress();
                if ( jsonObject != null ) {
                    try {
                        // optJSONArray yields null when "data" is missing or not an array, in
                        // which case no adapter is set.
                        JSONArray json = jsonObject.optJSONArray( "data" );
                        if ( json != null ) {
                            for ( int i = 0; i < json.length(); i++ ) {
                                JSONObject object = json.optJSONObject( i );
                                Activity activity = new Activity( object );


                                // Only these two activity codes are kept; every other code in the
                                // response is dropped.
                                if ( activity.getActivitycode().equals( "appoint_confirm_booking" ) || activity.getActivitycode().equals( "sms_discount_request" ) ) {
                                    Log.d(TAG,gson.toJson(activity));
                                    activityList.add( activity );
                                }
                            }
                            // Example: bookings 1 and 2 on day A and discount 3 on day B give {A:
                            // [1, 2], B: [3]}, flattened below to [A header, 1, 2, B header, 3].
                            HashMap<String, List<Activity>> map = groupDataIntoHashMap(activityList);

                            // Keys come back in the order they were inserted because the map is a
                            // LinkedHashMap, so headers follow response order.
                            for (String date : map.keySet()) {
                                DateItemType dateItemType = new DateItemType();
                                dateItemType.setDate( date );
                                consolidatedList.add( dateItemType );
                                for (Activity activity : map.get(date)) {
                                    // The code decides the row type; the same two codes kept by
                                    // the filter above are the only ones that produce rows.
                                    if (activity.getActivitycode().equals( "sms_discount_request" )){
                                        DiscountItemType discountItemType = new DiscountItemType();
                                        discountItemType.setActivity( activity );
                                        consolidatedList.add( discountItemType );

                                    } else if (activity.getActivitycode().equals( "appoint_confirm_booking" )){
                                        AppointmentItemType apptItemType = new AppointmentItemType();
                                        apptItemType.setActivity( activity );
                                        consolidatedList.add( apptItemType );
                                    }

                                }
                            }

                            // The adapter and layout manager are created only after a successful
                            // parse, so the RecyclerView has no adapter until then.
                            activityLogAdapter   = new ActivityLogAdapter( ActivityLogActivity.this, consolidatedList, current_language );

                            LinearLayoutManager mLayoutManager = new LinearLayoutManager( ActivityLogActivity.this );
                            mLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );
                            recyclerView.setLayoutManager( mLayoutManager );
                            recyclerView.setAdapter(activityLogAdapter);

                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.execute();

    }

    /**
     * Groups activities by their formatted date. Dates keep the order they first appear in the
     * response, and within a date, items keep the order they had in the response.
     */
    private HashMap<String, List<Activity>> groupDataIntoHashMap(List <Activity>listData) {

        // The declared type is HashMap, but the LinkedHashMap instance is what keeps the
        // first-seen date order the caller relies on.
        HashMap<String, List<Activity>> groupedHashMap = new LinkedHashMap<>();
        for (Activity activity : listData) {

            // Activities whose times format to the same string share a group, so the formatter's
            // precision sets the grouping granularity.
            String hashMapKey = DateHelper.formatDate2ToString(activity.getActivitytime());

            if (groupedHashMap.containsKey(hashMapKey)) {
                groupedHashMap.get(hashMapKey).add(activity);
            } else {
                List<Activity> activities = new ArrayList<>();
                activities.add(activity);
                groupedHashMap.put(hashMapKey, activities);
            }
        }

        return groupedHashMap;
    }



}
