/*
 * Shows one discount partner's offers and lets the user claim an offer after confirming; the
 * partner arrives as a JSON string in the launching intent. mapControllers parses the partner into
 * the adapter and fills an Activityinfo with its logo, names and localized type, and onCreate then
 * starts a background fetch of other partners for the adapter. Taps are routed by position: rows 1
 * up to count minus 3 claim offers, the row at count minus 2 opens the partner's chamber map, and
 * row 0 and the last row do nothing. A confirmed claim calls the API, and on a success reply it
 * shows a dialog and records the activity through ActivityHelper.
 */
package com.dorvevik.tonicapp.feature.discount.old;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentChamberMapActivity;
import com.dorvevik.tonicapp.feature.discount.old.adapter.DiscountAvailAdapter;
import com.dorvevik.tonicapp.shared.Constant.ActivityK;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Fragment.AvailDiscountSuccessDialog;
import com.dorvevik.tonicapp.ux.Helper.ActivityHelper;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountClaimActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView_content;
    AvailDiscountSuccessDialog availDiscountSuccessDialog;
    TonicAPICall tonicAPICall;
    NavigatorAPICall navigatorAPICall;
    DiscountAvailAdapter discountAvailAdapter;
    User user;
    JSONObject jsonObject_partner;
    Activityinfo activityinfo;
    Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avail_discount);

        // Below Jelly Bean the fullscreen flag is cleared; on newer versions the system UI is
        // reset to visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, getString(R.string.avail_discount_page_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        mapControllers();

        getOtherDiscountPartners();

        onClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {
        gson = new Gson();
        activityinfo = new Activityinfo();
        navigatorAPICall = new NavigatorAPICall(this);
        tonicAPICall = new TonicAPICall(this);

        user = User.getSharedPreferencesUser(this);

        recyclerView_content = findViewById(R.id.avail_discount_recycleView);
        recyclerView_content.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView_content.setLayoutManager(mLayoutManager);
        // The adapter receives the selected language so it can pick between the bn and en text of
        // the partner.
        discountAvailAdapter = new DiscountAvailAdapter(this, User.selectedLanguage(this));
        recyclerView_content.setAdapter(discountAvailAdapter);

        try {
            // Any JSONException thrown from here on stops the remaining steps, so the later
            // activityinfo fields stay unset.
            jsonObject_partner = new JSONObject(getIntent().getStringExtra(getString(R.string.DISCOUNT_PARTNER)));
            discountAvailAdapter.setData(jsonObject_partner);

            // This activityinfo is reused when a claim succeeds; only its title is added at that
            // point.
            activityinfo.setImage(jsonObject_partner.getString("logo"));
            activityinfo.setTitleBn(jsonObject_partner.getJSONObject("bn").getString("name"));
            activityinfo.setTitleEn(jsonObject_partner.getJSONObject("en").getString("name"));
            // The subtitle comes from the type's en or bn name, depending on the selected
            // language. optString gives an empty string when the name key is missing, while the
            // getJSONObject calls throw if type or the language object is absent.
            if (User.selectedLanguage(this).equalsIgnoreCase(getString(R.string.LANGUAGE_ENGLISH))) {
                activityinfo.setSubTitle(jsonObject_partner.getJSONObject("type").getJSONObject("en").optString("name"));
            } else {
                activityinfo.setSubTitle(jsonObject_partner.getJSONObject("type").getJSONObject("bn").optString("name"));
            }
        } catch (JSONException e) {
        }
    }

    private void onClick() {
        recyclerView_content.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView_content, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Example: with getItemCount 6, position 4 opens the map, positions 1 to 3 claim
                // offers 0 to 2, and positions 0 and 5 do nothing.
                if (position == discountAvailAdapter.getItemCount() - 2) {
                    Intent intent = new Intent(DiscountClaimActivity.this, AppointmentChamberMapActivity.class);
                    // The chamber map gets a partner flag and the whole partner serialized back to
                    // a JSON string.
                    intent.putExtra("IS_PARTNER", true);
                    intent.putExtra("PARTNER", jsonObject_partner.toString());
                    startActivity(intent);
                } else {
                    if (position > 0) {
                        try {
                            if (position < discountAvailAdapter.getItemCount() - 2) {
                                JSONArray jsonArray = jsonObject_partner.getJSONArray("offer");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Position 0 is not an offer, so position minus one selects
                                    // the offer; position 1 maps to offer 0.
                                    JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
                                    availDiscountConfirmation(jsonObject.getString("offer_code"));
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Asks before claiming. Only the YES button calls availDiscount, with the stored user's
     * msisdn; CANCEL just closes the dialog.
     */
    private void availDiscountConfirmation(String offer_code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DiscountClaimActivity.this);
        builder.setMessage(getString(R.string.avail_discount_confirmation));
        builder.setPositiveButton(getString(R.string.YES), (dialog, which) -> {
            availDiscount(user.msisdn, offer_code);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Claims the offer in the background, with the progress indicator shown in onPreExecute and
     * hidden in onPostExecute.
     */
    private void availDiscount(final String msisdn, final String discount_code) {
        AsyncTask<Void, Void, JSONObject> asyncTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject obj = null;
                try {
                    // An IOException leaves obj null; then no dialog appears, but the progress is
                    // still hidden.
                    obj = tonicAPICall.availDiscount(msisdn, discount_code);
                } catch (IOException e) {
                }
                return obj;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if (object != null) {
                    try {
                        // Success needs an error key whose boolean value is false. A missing key
                        // or a true value shows nothing, and a non-boolean value throws into the
                        // catch.
                        if (object.has("error") && object.getBoolean("error") == false) {
                            availDiscountSuccessDialog = new AvailDiscountSuccessDialog(DiscountClaimActivity.this);
                            availDiscountSuccessDialog.show();

                            // The title is set just before logging: "Discount " followed by the
                            // claimed code.
                            activityinfo.setTitle("Discount " + discount_code);
                            // The activity is logged with type TONIC_APP and subtype
                            // discount_availed, taken from the enum names.
                            ActivityHelper.createActivity(DiscountClaimActivity.this, user.msisdn, activityinfo, ActivityK.TONIC_APP.name(), ActivityK.discount_availed.name());
                        }
                    } catch (Exception e) {
                    }
                }
                // This sits outside the null check, so the progress is hidden after every claim
                // attempt.
                BaseAPICall.hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(DiscountClaimActivity.this);
            }
        };
        asyncTask.execute();
    }

    /**
     * Loads other partners with no progress indicator; a null result leaves the adapter unchanged,
     * and errors from the adapter call are caught.
     */
    private void getOtherDiscountPartners() {
        AsyncTask<Void, Void, JSONArray> asyncTask = new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                JSONArray object = null;
                try {
                    object = navigatorAPICall.getDiscountPartners("10");
                } catch (IOException e) {
                }
                return object;
            }

            @Override
            protected void onPostExecute(JSONArray object) {
                super.onPostExecute(object);
                if (object != null) {
                    try {
                        discountAvailAdapter.setOtherDiscountPartners(object);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        asyncTask.execute();
    }

    /**
     * Serializes activityinfo with Gson and sends it with the given type and subtype in the
     * background; the reply is not used.
     */
    private void createActivity(String msisdn, Activityinfo activityinfo, String type, String subType) {
        AsyncTask<Void, Void, JSONObject> asyncTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject obj = null;
                try {
                    obj = tonicAPICall.createActivity(msisdn, type, subType, gson.toJson(activityinfo));
                } catch (IOException e) {
                }
                return obj;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        asyncTask.execute();
    }
}
