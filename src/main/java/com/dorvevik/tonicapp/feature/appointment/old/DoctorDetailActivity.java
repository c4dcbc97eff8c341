/*
 * Shows a doctor's details, built from a JSON object passed as a string in the "DOCTOR" intent
 * extra. If that object already carries a "chambers" array, the adapter is filled at once with it
 * and the object. Otherwise getDoctorProfile uses the object's id, specialty_id, loc_id and
 * city_id to fetch the full profile in the background and passes its chambers and the profile to
 * the same adapter. doctorAPICall holds the running fetch so that a new request cancels the
 * previous one.
 */
package com.dorvevik.tonicapp.feature.appointment.old;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.DoctorBookingAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.DoctorDetailAdaptor;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDetailActivity extends AppCompatActivity{

    RecyclerView recyclerView_list;
    JSONObject doctor_object;
    Toolbar toolbar;
    DoctorDetailAdaptor doctorDetailAdaptor;
    JSONArray jsonArray_chambers;
    DoctorBookingAPICall doctorBookingAPICall;
    /**
     * The running profile request, kept so that a later call to getDoctorProfile can cancel it.
     */
    AsyncTask doctorAPICall;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Utility.setPageTitle(toolbar,getString(R.string.doctor_detail_page_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mapControllers();
        onClick();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {
        doctorBookingAPICall = new DoctorBookingAPICall(User.selectedLanguage(this), this);
        recyclerView_list = findViewById(R.id.doctor_detail_recycleView);
        recyclerView_list.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_list.setLayoutManager(layoutManager);
        doctorDetailAdaptor = new DoctorDetailAdaptor(this);
        recyclerView_list.setAdapter(doctorDetailAdaptor);

        try {
            String data = getIntent().getStringExtra("DOCTOR");
            // Text that is not valid JSON throws JSONException, which is caught below, leaving the
            // adapter without data.
            doctor_object = new JSONObject(data);
            Log.d("DOCTOR",doctor_object.toString());
            if(doctor_object.has("chambers")) {
                doctorDetailAdaptor.setData(doctor_object.getJSONArray("chambers"), doctor_object);
            } else {
                // optString returns an empty string for any absent key, so missing fields reach
                // the API as "" instead of throwing.
                getDoctorProfile(doctor_object.optString("id"),
                        doctor_object.optString("specialty_id"),
                        doctor_object.optString("loc_id"),
                        doctor_object.optString("city_id"));
            }
        } catch (JSONException e) {
        }


    }

    private void onClick() {

    }

    private void getDoctorProfile(final String doctorId, final String specialtyId, final String locationId, final String cityId) {
        if (doctorAPICall != null) {
            // Cancelling an AsyncTask keeps its onPostExecute from running, so a superseded
            // request cannot overwrite the adapter.
            doctorAPICall.cancel(true);
        }
        doctorAPICall = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return doctorBookingAPICall.getDoctorFullProfile(specialtyId, cityId,
                            "0", doctorId, locationId);
                } catch (IOException e) {
                    // A network failure becomes null, and onPostExecute then leaves the adapter
                    // unchanged.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject profile) {
                super.onPostExecute(profile);
                if (profile != null) {
                    try {
                        // A profile without a "chambers" array throws here and is handled by the
                        // catch, so the adapter is not updated.
                        doctorDetailAdaptor.setData(profile.getJSONArray("chambers"),profile);
                    } catch (Exception e) {
                        BaseAPICall.hideProgress();
                    }
                }
            }
        }.execute();

    }


}
