/*
 * Shows one place on a map, with its name and address above it, taken from a JSON object passed in
 * the launching intent. onCreate sets up the toolbar and reads the IS_PARTNER flag and the user's
 * language. It then calls mapControllers, which requests the map and parses either the PARTNER or
 * the CHAMBER extra into a field and the two text views. onMapReady later reads that same field,
 * and for partners the name text view, to place one marker and zoom to it.
 */
package com.dorvevik.tonicapp.feature.appointment.old;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentChamberMapActivity  extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    Toolbar toolbar;

    TextView textView_name, textView_address;
    JSONObject jsonObject_chamber, jsonObject_partner;
    boolean isHospital;
    String selected_language;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_chamber_map);
        // Both branches leave the status bar shown: older releases drop the fullscreen window
        // flag, and newer ones reset the system UI flags to visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = getWindow().getDecorView();
            final int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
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
        Utility.setPageTitle(toolbar, getString(R.string.chamber_map_page_title));

        // A missing extra counts as false, so the activity then expects a CHAMBER extra instead.
        isHospital = getIntent().getBooleanExtra("IS_PARTNER", false);
        selected_language = User.selectedLanguage(this);

        // This runs after isHospital and selected_language are set, because mapControllers picks
        // its branch and its text language from them.
        mapControllers();

    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(context));
    }

    private void mapControllers() {

        // Any JSONException skips the remaining steps with no message, though the map request may
        // already have been made.
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The ready callback reads jsonObject_partner or jsonObject_chamber, which the lines
            // below fill in.
            mapFragment.getMapAsync(this);

            textView_name = findViewById(R.id.textview_chamber_map_title);
            textView_address = findViewById(R.id.textview_chamber_map_address);
            if (isHospital) {
                // Partner JSON keeps its text under en and bn and its coordinates under geo, while
                // chamber JSON keeps all of them at the top level.
                jsonObject_partner = new JSONObject(getIntent().getStringExtra("PARTNER"));
                // The page title always comes from the English type name, whatever language is
                // selected.
                Utility.setPageTitle(toolbar, jsonObject_partner.getJSONObject("type").getJSONObject("en").getString("name"));

                // Any language other than the English setting reads the bn block.
                if (selected_language.equalsIgnoreCase(getString(R.string.LANGUAGE_ENGLISH))) {
                    textView_name.setText(jsonObject_partner.getJSONObject("en").getString("name"));
                    textView_address.setText(jsonObject_partner.getJSONObject("en").getString("address"));
                } else {
                    textView_name.setText(jsonObject_partner.getJSONObject("bn").getString("name"));
                    textView_address.setText(jsonObject_partner.getJSONObject("bn").getString("address"));
                }

            } else {
                jsonObject_chamber = new JSONObject(getIntent().getStringExtra("CHAMBER"));
                // A JSON null center comes back from getString as the text "null", so in that case
                // the name is hidden but keeps its space in the layout.
                if (!jsonObject_chamber.getString("center").equalsIgnoreCase("null")) {
                    textView_name.setText(jsonObject_chamber.getString("center"));
                    textView_name.setVisibility(View.VISIBLE);
                } else {
                    textView_name.setVisibility(View.INVISIBLE);
                }
               
                textView_address.setText(jsonObject_chamber.getString("address"));
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        try {
            if (isHospital) {
                LatLng coordinates = new LatLng(jsonObject_partner.getJSONObject("geo").getDouble("latitude"), jsonObject_partner.getJSONObject("geo").getDouble("longitude"));
                // The marker title is the name already shown in the text view, so it follows the
                // selected language.
                mMap.addMarker(new MarkerOptions().position(coordinates).title(textView_name.getText().toString()));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 16));
            } else {
                LatLng coordinates = new LatLng(jsonObject_chamber.getDouble("latitude"), jsonObject_chamber.getDouble("longitude"));
                String title = jsonObject_chamber.getString("center");
                // As in mapControllers, a center of "null" falls back to the address as the marker
                // title.
                if (!title.equalsIgnoreCase("null")) {
                    mMap.addMarker(new MarkerOptions().position(coordinates).title(title));
                } else {
                    mMap.addMarker(new MarkerOptions().position(coordinates).title(jsonObject_chamber.getString("address")));
                }
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 16));
            }
        } catch (JSONException e) {
        }
    }
}
