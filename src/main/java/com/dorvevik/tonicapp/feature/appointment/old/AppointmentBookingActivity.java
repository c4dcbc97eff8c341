/*
 * Builds the appointment-booking landing screen: a horizontal strip of popular doctors, a strip of
 * popular hospitals, four specialty shortcuts, a city picker and entry points into search,
 * specialties and renowned-doctor lists. onCreate binds views, wires every click handler and the
 * doctor-list listener, then starts four independent AsyncTasks for specialties, cities, doctors
 * and hospitals. Their results land in shared fields (specialities, full_city_list,
 * jsonArray_doctor_list) that the click handlers read later, so a tap before a fetch returns finds
 * nothing and does nothing. The selected_city and selected_city_id pair is the shared selection
 * passed to every screen this one opens.
 */
package com.dorvevik.tonicapp.feature.appointment.old;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.adapter.AppointmentDoctorAdapter;
import com.dorvevik.tonicapp.feature.appointment.old.adapter.AppointmentHospitalAdapter;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.DoctorBookingAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.CallDoctorActivity;
import com.dorvevik.tonicapp.ux.Activity.CityListActivity;
import com.dorvevik.tonicapp.ux.Fragment.FeedbackFragmentDialogue;
import com.dorvevik.tonicapp.ux.Fragment.ReportProblemDialog;
import com.dorvevik.tonicapp.ux.Helper.LocationTracker;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;
import com.dorvevik.tonicapp.ux.Interface.DoctorFullProfileListener;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that fetches booking data on open and routes taps to detail, search or upsell screens,
 * always forwarding the current city selection.
 */
public class AppointmentBookingActivity extends AppCompatActivity
{

    private Toolbar toolbar;
    RecyclerView popular_doctor_list, popular_hospital_list;

    /**
     * Editor for the default preferences, used to cache the fetched city and specialty lists as
     * JSON strings.
     */
    SharedPreferences.Editor sh_editor;

    /**
     * The array currently shown by the doctor adapter; the item-touch handler indexes into it by
     * adapter position, so it must stay the same array the adapter was given.
     */
    JSONArray jsonArray_doctor_list;
    AppointmentDoctorAdapter appointmentDoctorAdapter;
    AppointmentHospitalAdapter appointmentHospitalAdapter;
    DoctorBookingAPICall doctorBookingAPICall;
    NavigatorAPICall navigatorAPICall;
    Button button_see_all, button_search, button_close_renowned;
    EditText editText_city_search;
    LinearLayout linearLayout_cardiology, linearLayout_dental, linearLayout_dermatology, linearLayout_gastrology, linearLayout_renowned_doctors;

    /**
     * Display name and server id of the chosen city; they change together (default resources, city
     * picker result or location match) and must not be updated separately.
     */
    String selected_city, selected_city_id;
    /**
     * Only the popular-doctor task is kept here, so it is the only request the toolbar back action
     * can cancel.
     */
    AsyncTask doctorAPICalls;
    /**
     * Both stay null until their fetch succeeds; the specialty shortcuts check specialities for
     * null, while setLocation assumes full_city_list has been set.
     */
    JSONArray specialities, full_city_list;

    SharedPreferences preferences;
    /**
     * Gate read by the doctor-profile listener: the adapter only takes the delivered list while
     * this is false.
     */
    boolean isDoctorListFiled;
    /**
     * Logged-in user restored from preferences; the renowned-doctor and doctor-tap handlers read
     * its userCatalog to decide between opening a screen and showing the upgrade alert.
     */
    User mUser;

    LocationTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_booking);

        // SYSTEM_UI_FLAG_VISIBLE only exists from Jelly Bean on, so older devices clear the
        // fullscreen window flag instead; both paths leave the status bar shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // This toolbar id comes from the com.dorvevik.tonicapp.metlife R class, while every
        // other view id uses this package's R.
        toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The back arrow stops the pending popular-doctor request before leaving, so its
        // onPostExecute does not run against a finishing activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (doctorAPICalls != null)
                {
                    doctorAPICalls.cancel(true);
                }
                onBackPressed();
            }
        });
        Utility.setPageTitle(toolbar, getString(R.string.specialist_appointment_title));

        // Order matters: mapControllers must bind the views and create the API objects before
        // onItemClick attaches listeners to them, and the doctor listener must be registered
        // before the doctor request starts.
        mapControllers();
        onItemClick();
        getSpecialties();
        getCityList();
        // selected_city_id here is always the default from resources: getCityList's onPostExecute
        // is posted to the main thread, which is still busy in onCreate, so no location-based city
        // can be applied yet. The remaining arguments are passed as literals ("0", "0", "a", limit
        // 10) with today's date from Utility.
        getPopularDoctorList("0", selected_city_id, "0", "a", Utility.getCurrentDateForAppointmentBooking(), 10);
        getPopularHospitals("hospital");
    }

    /**
     * Wraps the base context before any resources are loaded, so every getString in this screen
     * resolves in the app-selected locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.appointment_booking_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every id, including unmatched ones, is reported as handled because the method always returns
     * true; the home arrow is covered by the toolbar's navigation listener instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.appointment_menu_sub_one:
            {
                startActivity(new Intent(this, AppointmentHistoryActivity.class));
                break;
            }
            case R.id.appointment_menu_sub_two:
            {
                new ReportProblemDialog(this).show();
                break;
            }
            case R.id.appointment_menu_sub_three:
            {
                new FeedbackFragmentDialogue(this).show();
                break;
            }

        }
        return true;
    }

    /**
     * Receives the city picked in CityListActivity; the request code is the integer parsed from
     * the same CITY_INTENT_ID string used when starting it, so that string must stay numeric and
     * identical on both sides.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Integer.parseInt(getString(R.string.CITY_INTENT_ID)))
        {
            if (resultCode == RESULT_OK)
            {
                // Both extras replace the current pair together and the field is refreshed; a
                // cancelled pick leaves the previous city untouched.
                selected_city = data.getStringExtra(getString(R.string.SELECTED_CITY));
                selected_city_id = data.getStringExtra(getString(R.string.SELECTED_CITY_ID));
                editText_city_search.setText(selected_city);
            }
        }
    }

    /**
     * Initialises state and views; must run before onItemClick and before any fetch, since those
     * read the objects created here.
     */
    private void mapControllers()
    {
        isDoctorListFiled = false;
        tracker = new LocationTracker(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();

        // Default city pair, later overridden by the picker result or by a location match in
        // setLocation.
        selected_city = getString(R.string.appointment_default_city);
        selected_city_id = getString(R.string.appointment_default_city_id);

        // Reads the stored USER JSON with an empty-string default; the click handlers expect a
        // stored user because they dereference mUser.userCatalog.
        mUser = new Gson().fromJson(preferences.getString(getString(R.string.USER), ""), User.class);

        popular_doctor_list = findViewById(R.id.doctor_appointment_popular_doctors);
        // Both strips are horizontal lists with fixed-size item views; the adapters start empty
        // and are filled when their requests return.
        popular_doctor_list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        popular_doctor_list.setLayoutManager(linearLayoutManager);
        // The two adapters get different boolean flags (true for doctors, false for hospitals);
        // their effect is defined inside the adapter classes.
        appointmentDoctorAdapter = new AppointmentDoctorAdapter(this, true);
        popular_doctor_list.setAdapter(appointmentDoctorAdapter);
        appointmentDoctorAdapter.notifyDataSetChanged();

        popular_hospital_list = findViewById(R.id.doctor_appointment_popular_hospitals);
        popular_hospital_list.setHasFixedSize(true);
        LinearLayoutManager hospitalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        popular_hospital_list.setLayoutManager(hospitalLayoutManager);
        appointmentHospitalAdapter = new AppointmentHospitalAdapter(this, false);
        popular_hospital_list.setAdapter(appointmentHospitalAdapter);
        appointmentHospitalAdapter.notifyDataSetChanged();

        // The doctor API is built with the user's selected language so the server returns
        // localised data; the same instance carries the profile listener set in onItemClick.
        doctorBookingAPICall = new DoctorBookingAPICall(User.selectedLanguage(this), this);
        navigatorAPICall = new NavigatorAPICall(this);

        editText_city_search = findViewById(R.id.appointment_search_city_editText);
        editText_city_search.setText(selected_city);
        button_see_all = findViewById(R.id.appointment_see_all);
        button_search = findViewById(R.id.appointment_search_button_search);
        button_close_renowned = findViewById(R.id.button_close_renowned);

        linearLayout_cardiology = findViewById(R.id.appointment_linearlayout_cardiology);
        linearLayout_dental = findViewById(R.id.appointment_linearlayout_dental);
        linearLayout_dermatology = findViewById(R.id.appointment_linearlayout_dermatology);
        linearLayout_gastrology = findViewById(R.id.appointment_linearlayout_gastroenterology);
        linearLayout_renowned_doctors = findViewById(R.id.linearlayout_appointment_renowned_doctors);
        // This button replaces its layout text with the call_for_book string and hands that same
        // string to Utility.callForBooking on tap.
        Button btFindAndbook = findViewById(R.id.btFindAndbook);
        btFindAndbook.setText(getString(R.string.call_for_book));
        btFindAndbook.setOnClickListener(v -> Utility.callForBooking(getString(R.string.call_for_book), this));
    }

    /**
     * Attaches all click handlers plus the listener that fills the doctor strip; handlers read
     * shared fields at click time, not at registration time, so later city or list updates are
     * picked up.
     */
    private void onItemClick()
    {
        linearLayout_renowned_doctors.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // The channel constant is checked first; when it equals this literal, the renowned
                // card opens CallDoctorActivity regardless of the user's catalog.
                if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())){
                    Intent intent=new Intent(getApplicationContext(),CallDoctorActivity.class);
                    startActivity(intent);
                }

                else if (mUser.userCatalog.isActiveRockstarDoctor)
                {
                    // Opens the search results in renowned-list mode, flagged by the
                    // REQUESTED_RENOWNED_LIST extra, for the current city.
                    Intent intent = new Intent(AppointmentBookingActivity.this, DoctorSearchResultActivity.class);
                    intent.putExtra(getString(R.string.REQUESTED_RENOWNED_LIST), true);
                    intent.putExtra(getString(R.string.SELECTED_CITY), selected_city);
                    intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
                    startActivity(intent);
                }
                else
                {
                    // Users without an active rockstar-doctor catalog get the upgrade alert titled
                    // with their current catalog name.
                    Utility.upgradePackageAlert(mUser.userCatalog.catalogTitle, AppointmentBookingActivity.this);
                }
            }
        });
        editText_city_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Started for a result so onActivityResult can take the picked city under the
                // matching request code.
                startActivityForResult(new Intent(AppointmentBookingActivity.this, CityListActivity.class), Integer.parseInt(getString(R.string.CITY_INTENT_ID)));
            }
        });
        // See all and Search both forward the current city pair so the next screen starts in the
        // same city.
        button_see_all.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(AppointmentBookingActivity.this, AppointmentSpecialtiesActivity.class);
                intent.putExtra(getString(R.string.SELECTED_CITY), selected_city);
                intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
                startActivity(intent);
            }
        });
        button_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(AppointmentBookingActivity.this, AppointmentSearchActivity.class);
                intent.putExtra(getString(R.string.SELECTED_CITY), selected_city);
                intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
                startActivity(intent);
            }
        });
        // Hides the renowned-doctor card for the rest of this screen's life; nothing shown here
        // makes it visible again.
        button_close_renowned.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                linearLayout_renowned_doctors.setVisibility(View.GONE);
            }
        });
        // Each specialty shortcut finds its entry in the fetched list by a case-insensitive title
        // match against a localised key string and opens results with that entry's id. Before
        // specialities arrives the tap does nothing.
        linearLayout_cardiology.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (specialities != null)
                    for (int i = 0; i <= specialities.length(); i++)
                    {
                        try
                        {
                            // The index equal to length() makes getJSONObject throw JSONException,
                            // which the empty catch absorbs, so the loop ends without effect after
                            // the last entry.
                            JSONObject jsonObject = specialities.getJSONObject(i);
                            if (jsonObject.optString("title").equalsIgnoreCase(getString(R.string.appointment_cardiology_key)))
                            {
                                // The loop does not stop on a match, so two entries with the same
                                // title would start two result screens.
                                loadDoctorResultIntent(jsonObject.optString("id"));
                            }
                        }
                        catch (JSONException e)
                        {

                        }
                    }
            }
        });
        // Same lookup as cardiology, matched against the dental key.
        linearLayout_dental.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (specialities != null)
                    for (int i = 0; i <= specialities.length(); i++)
                    {
                        try
                        {
                            JSONObject jsonObject = specialities.getJSONObject(i);
                            if (jsonObject.optString("title").equalsIgnoreCase(getString(R.string.appointment_dental_key)))
                            {
                                loadDoctorResultIntent(jsonObject.optString("id"));
                            }
                        }
                        catch (JSONException e)
                        {

                        }
                    }
            }
        });
        // Same lookup as cardiology, matched against the dermatology key.
        linearLayout_dermatology.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (specialities != null)
                    for (int i = 0; i <= specialities.length(); i++)
                    {
                        try
                        {
                            JSONObject jsonObject = specialities.getJSONObject(i);
                            if (jsonObject.optString("title").equalsIgnoreCase(getString(R.string.appointment_dermatology_key)))
                            {
                                loadDoctorResultIntent(jsonObject.optString("id"));
                            }
                        }
                        catch (JSONException e)
                        {

                        }
                    }
            }
        });
        // Same lookup as cardiology, matched against the gastroenterology key.
        linearLayout_gastrology.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (specialities != null)
                    for (int i = 0; i <= specialities.length(); i++)
                    {
                        try
                        {
                            JSONObject jsonObject = specialities.getJSONObject(i);
                            if (jsonObject.optString("title").equalsIgnoreCase(getString(R.string.appointment_gastroentology_key)))
                            {
                                loadDoctorResultIntent(jsonObject.optString("id"));
                            }
                        }
                        catch (JSONException e)
                        {

                        }
                    }
            }
        });

        // Taps on the doctor strip are decided per doctor: a channel check, then the doctor's
        // tonic_rockstar flag, then the user's catalog.
        popular_doctor_list.addOnItemTouchListener(new RecyclerTouchListener(this, popular_doctor_list,
                new RecyclerTouchListener.ClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                try
                {
                    // The position is checked against the stored array, so taps before the list
                    // loads, or past its end, are ignored.
                    if (jsonArray_doctor_list != null && position < jsonArray_doctor_list.length())
                    {
                        JSONObject doctorObject = jsonArray_doctor_list.getJSONObject(position);
                        // getBoolean throws if the key is missing or not a boolean; the catch
                        // below swallows that and the tap does nothing.
                        boolean isRockstar = doctorObject.getBoolean("tonic_rockstar");
                        // For this channel value every doctor tap shows the upgrade alert, even
                        // for non-rockstar doctors.
                        if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())){
                            Utility.upgradePackageAlert(mUser.userCatalog.catalogTitle, AppointmentBookingActivity.this);
                        } else if (isRockstar)
                        {
                            // Rockstar doctors open only for users whose catalog has the rockstar
                            // flag; for example, tonic_rockstar true with isActiveRockstarDoctor
                            // false leads to the upgrade alert instead of the detail screen.
                            if (mUser.userCatalog.isActiveRockstarDoctor)
                            {
                                Intent intent = new Intent(AppointmentBookingActivity.this, DoctorDetailActivity.class);
                                intent.putExtra("DOCTOR", doctorObject.toString());
                                startActivity(intent);
                            }
                            else
                            {
                                Utility.upgradePackageAlert(mUser.userCatalog.catalogTitle, AppointmentBookingActivity.this);
                            }
                        }
                        else
                        {
                            // Non-rockstar doctors open directly; the detail screen receives the
                            // whole doctor object serialised under the DOCTOR extra.
                            Intent intent = new Intent(AppointmentBookingActivity.this, DoctorDetailActivity.class);
                            intent.putExtra("DOCTOR", doctorObject.toString());
                            startActivity(intent);
                        }
                    }
                }
                catch (JSONException e)
                {
                }
            }

            @Override
            public void onLongClick(View view, int position)
            {
            }
        }));

        // The doctor strip is filled here rather than in the request's onPostExecute; the result
        // is marshalled with runOnUiThread because adapter changes must happen on the main thread.
        doctorBookingAPICall.setDoctorFullProfileListener(new DoctorFullProfileListener()
        {
            @Override
            public void onFullProfileLoaded(final JSONArray jsonArray)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BaseAPICall.hideProgress();
                        // Only while this flag is false is the delivered array stored and shown;
                        // storing it in jsonArray_doctor_list keeps tap positions aligned with
                        // what the adapter displays.
                        if (!isDoctorListFiled)
                        {
                            jsonArray_doctor_list = jsonArray;
                            appointmentDoctorAdapter.setData(jsonArray_doctor_list);
                            appointmentDoctorAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens search results for one specialty id within the current city pair.
     */
    private void loadDoctorResultIntent(String specialty_id)
    {
        Intent intent = new Intent(AppointmentBookingActivity.this, DoctorSearchResultActivity.class);
        intent.putExtra(getString(R.string.DOCTOR_SPECIALTY_ID), specialty_id);
        intent.putExtra(getString(R.string.SELECTED_CITY), selected_city);
        intent.putExtra(getString(R.string.SELECTED_CITY_ID), selected_city_id);
        startActivity(intent);
    }

    /**
     * Runs the doctor-list request off the main thread; on success the raw JSON is written to a
     * local file, while the on-screen list comes from the profile listener.
     */
    private void getPopularDoctorList(final String specialty_id, final String city_id, final String area_id,
                                      final String gender, final String date, final int limit)
    {
        doctorAPICalls = new AsyncTask<Void, Void, JSONArray>()
        {
            @Override
            protected JSONArray doInBackground(Void... params)
            {
                try
                {
                    // An IOException becomes null, which onPostExecute treats as no data and skips
                    // the file write.
                    return doctorBookingAPICall.getDoctorsList(specialty_id, city_id, area_id, gender, date, limit);
                }
                catch (IOException e)
                {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray)
            {
                super.onPostExecute(jsonArray);
                if (jsonArray != null)
                {
                    try
                    {
                        // Any failure while writing the cache file is swallowed, so the screen is
                        // unaffected either way.
                        Utility.writeFile("appointment_doctor_short", jsonArray.toString(), AppointmentBookingActivity.this);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Fetches popular partners of the given type and fills the hospital strip; it is the only
     * request here that tells the user about a failure.
     */
    private void getPopularHospitals(final String partner_type)
    {
        new AsyncTask<Void, Void, JSONArray>()
        {
            @Override
            protected JSONArray doInBackground(Void... params)
            {
                try
                {
                    return navigatorAPICall.getPopularPartners(partner_type);
                }
                catch (IOException e)
                {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray)
            {
                super.onPostExecute(jsonArray);
                // Both a null result and any exception from setting the data show the same long
                // toast, and the progress indicator is hidden in every case afterwards.
                try
                {
                    if (jsonArray != null)
                    {
                        appointmentHospitalAdapter.setData(jsonArray);
                        appointmentHospitalAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(AppointmentBookingActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(AppointmentBookingActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
                BaseAPICall.hideProgress();
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
        }.execute();
    }


    /**
     * Fetches the city list, keeps it in full_city_list for setLocation, caches it in preferences
     * and, when location is on, tries to switch the city to the one the device is in.
     */
    private void getCityList()
    {
        new AsyncTask<Void, Void, JSONArray>()
        {
            @Override
            protected JSONArray doInBackground(Void... params)
            {
                try
                {
                    return doctorBookingAPICall.getCityList();
                }
                catch (IOException e)
                {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final JSONArray jsonArray)
            {
                super.onPostExecute(jsonArray);
                // A null result (network failure) leaves full_city_list null and skips both the
                // cache write and the location match.
                if (jsonArray != null)
                {
                    try
                    {
                        Log.d("cityLIST", jsonArray.toString());
                        // Assigned before setLocation is called, which relies on it being
                        // non-null.
                        full_city_list = jsonArray;
                        // apply() writes the cached string asynchronously, so the UI thread is not
                        // blocked.
                        sh_editor.putString(getString(R.string.CITY_LIST), jsonArray.toString());
                        sh_editor.apply();
                        // Only with location enabled is the tracker's current coordinate pair
                        // reverse-geocoded to a city name and matched against the server list.
                        if (tracker.isLocationEnabled)
                        {
                            double longi = tracker.getLongitude();
                            double lati = tracker.getLatitude();
                            String geoCityName = tracker.getGeoCityName(lati, longi);
                            setLocation(geoCityName);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Fetches the specialties used by the four shortcut cards and caches them in preferences; the
     * progress indicator is hidden whether or not the call succeeded.
     */
    private void getSpecialties()
    {
        new AsyncTask<Void, Void, JSONArray>()
        {
            @Override
            protected JSONArray doInBackground(Void... params)
            {
                try
                {
                    return doctorBookingAPICall.getSpecialties();
                }
                catch (IOException e)
                {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final JSONArray jsonArray)
            {
                super.onPostExecute(jsonArray);
                if (jsonArray != null)
                {
                    try
                    {
                        Log.d("speciality", jsonArray.toString());
                        // From here on the shortcut cards can resolve their ids; until then their
                        // taps are ignored.
                        specialities = jsonArray;
                        sh_editor.putString(getString(R.string.SPECIALTIES_LIST), jsonArray.toString());
                        sh_editor.apply();
                    }
                    catch (Exception e)
                    {
                    }
                }
                BaseAPICall.hideProgress();
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
        }.execute();
    }



    
    /**
     * Selects the first server city whose name matches the geocoded name case-insensitively; with
     * no match the current city stays. For example, a geocoded "dhaka" matching a server entry
     * "Dhaka" stores "Dhaka" and that entry's id.
     */
    private void setLocation(String geoCityName)
    {
        try
        {
            // Must only be called after full_city_list is set; it is called solely from the city
            // task's success path.
            for (int i = 0; i < full_city_list.length(); i++)
            {
                JSONObject city = full_city_list.getJSONObject(i);
                // A null geoCityName never matches because equalsIgnoreCase returns false for
                // null; an entry without name or id throws JSONException, which ends the scan
                // quietly.
                if (city.getString("name").equalsIgnoreCase(geoCityName))
                {
                    // The server's spelling and id are stored, not the geocoded text, so the pair
                    // stays consistent with the list ids used by other screens.
                    selected_city = city.getString("name");
                    selected_city_id = city.getString("id");
                    editText_city_search.setText(selected_city);
                    return;
                }
            }
        }
        catch (JSONException e)
        {
        }
    }
}
