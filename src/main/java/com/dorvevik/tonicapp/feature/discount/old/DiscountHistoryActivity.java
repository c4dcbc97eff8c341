/*
 * Lists the user's claimed discounts, adds each one's partner details as they arrive, and offers a
 * button that opens the discount hub. onCreate picks the display language, reads the stored user
 * from default shared preferences, builds the adapter and list, then calls getDiscountHistory. The
 * records fill discountArrayList, and managePartner then starts one partner lookup per record;
 * each lookup that finds a partner sets it on its record and hands the whole list to the adapter
 * again. The progress is shown when the history request starts and hidden on an empty or failed
 * result, or when a partner lookup completes.
 */
package com.dorvevik.tonicapp.feature.discount.old;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.discount.old.adapter.DiscountHistoryAdapter;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.DiscountHistory;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.partner.Partner;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscountHistoryActivity extends AppCompatActivity {

    private static final String TAG = "DiscountHistoryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_history);

        // Below Jelly Bean the fullscreen flag is cleared; on newer versions the system UI is
        // reset to visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        //toolbar
        Toolbar toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Utility.setPageTitle(toolbar, getString(R.string.discount_history_page_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Any locale language other than the English resource value falls back to Bangla.
        if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(getString(R.string.LANGUAGE_ENGLISH))) {
            current_language = getString(R.string.LANGUAGE_ENGLISH);
        } else {
            current_language = getString(R.string.LANGUAGE_BANGLA);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(DiscountHistoryActivity.this);
        // The user is stored as JSON under the USER key and rebuilt with Gson; its msisdn is used
        // for the history request.
        mUser = new Gson().fromJson(preferences.getString(getString(R.string.USER), ""), User.class);

        tonicAPICall = new TonicAPICall(this);
        navigatorAPICall = new NavigatorAPICall(this);


        btnDiscount = findViewById(R.id.btnDiscount);
        btnDiscount.setOnClickListener(v -> {
            Intent intent = new Intent(this, DiscountHubActivity.class);
            startActivity(intent);
        });

        // The adapter gets the language and user here, but the records only later, through setData
        // in getPartner.
        discountHistoryAdapter = new DiscountHistoryAdapter(this, current_language, mUser);

        txtViewNoDiscountFound = findViewById(R.id.txtViewNoDiscountFound);
        recyclerView = findViewById(com.dorvevik.tonicapp.metlife.R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(discountHistoryAdapter);

        // The list must exist before the fetch, because onPostExecute appends to it.
        discountArrayList = new ArrayList<>();
        getDiscountHistory(mUser.msisdn);


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }


    private void getDiscountHistory(final String msisdn) {
        AsyncTask<Void, Void, JSONObject> asyncTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject obj = null;
                try {
                    obj = tonicAPICall.getProfileDisCountHistory(msisdn);
                } catch (IOException e) {
                }
                return obj;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if (object != null) {
                    try {
                        // optJSONArray returns null when data is missing or is not an array, which
                        // is handled like an empty result.
                        JSONArray jsonArray = object.optJSONArray("data");
                        if (jsonArray != null) {
                            if (jsonArray.length() == 0) {
                                BaseAPICall.hideProgress();
                                txtViewNoDiscountFound.setVisibility(View.VISIBLE);
                                // Returning here skips managePartner, so no partner lookups start
                                // when there are no records.
                                return;
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject discountHistory = jsonArray.optJSONObject(i);
                                    // Records are kept in server order, and their indices are what
                                    // getPartner uses later.
                                    discountArrayList.add(new DiscountHistory(discountHistory));
                                }
                                // the progress is hidden once the partner lookups finish
                                managePartner();

                            }
                        } else {
                            BaseAPICall.hideProgress();
                            txtViewNoDiscountFound.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        BaseAPICall.hideProgress();
                        txtViewNoDiscountFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null response hides the progress and shows the no-discount text.
                    BaseAPICall.hideProgress();
                    txtViewNoDiscountFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(DiscountHistoryActivity.this);
            }
        };
        asyncTask.execute();
    }

    /**
     * This list is shared by the history callback, which fills it, and by every partner callback,
     * each of which writes to one index.
     */
    ArrayList<DiscountHistory> discountArrayList;
    DiscountHistoryAdapter discountHistoryAdapter;

    TextView txtViewNoDiscountFound;
    RecyclerView recyclerView;

    SharedPreferences preferences;
    public String current_language;
    User mUser;
    TonicAPICall tonicAPICall;
    NavigatorAPICall navigatorAPICall;

    Button btnDiscount;

    /**
     * One lookup is started per record; for example, three records start tasks for indices 0, 1
     * and 2.
     */
    void managePartner() {

        for (int i = 0; i < discountArrayList.size(); i++) {
            getPartner(i);
        }

    }

    void getPartner(int index) {
        // The record is read before the task starts, and the same index is used in the callback to
        // attach the partner.
        DiscountHistory discountHistory = discountArrayList.get(index);
        AsyncTask<Void, Void, JSONObject> asyncTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject obj = null;
                try {
                    obj = navigatorAPICall.getPartner(discountHistory.getPartnercode());
                } catch (IOException e) {
                }
                return obj;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                // The progress is hidden as soon as any lookup completes, whatever its result.
                BaseAPICall.hideProgress();
                if (object != null) {
                    try {
                        JSONArray jsonArray = object.optJSONArray("data");
                        // If data is missing or empty, this line throws, and the catch leaves the
                        // record without a partner.
                        if (jsonArray.get(0) != null) {
                            Partner p = new Partner(jsonArray.optJSONObject(0));
                            discountArrayList.get(index).setPartner(p);
                            // The full list is passed to the adapter after each partner is set, so
                            // records still waiting for a partner are included without one.
                            discountHistoryAdapter.setData(discountArrayList);
                        }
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
}
