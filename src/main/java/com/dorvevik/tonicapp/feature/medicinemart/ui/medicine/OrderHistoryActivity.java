/*
 * Lists the user's medicine orders, fetching every page of order history from the server before
 * showing any of them. getMedicineHistory chains itself with one AsyncTask per page. Each task
 * appends Gson-parsed OrderHistory items to orderHistoryArrayList until the page the server
 * reports as current equals its last page. The whole list then goes to OrderHistoryAdapter.
 * cancelOrder sends a cancellation, shows the server's message in a dialog, and reloads the
 * history from page 1 into a new list. updateOrderStatus walks the list one request per order
 * using the static medicineIndex, then pushes the updated list to the adapter.
 */
package com.dorvevik.tonicapp.feature.medicinemart.ui.medicine;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.medicinemart.adapter.OrderHistoryAdapter;
import com.dorvevik.tonicapp.feature.medicinemart.model.medicine.OrderHistory;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistoryActivity extends AppCompatActivity {

    Button btnOrder;
    RecyclerView recyclerView;
    LinearLayout layoutNoOrderHistoryFound;
    private Gson gson;
    private TonicAPICall tonicAPICall;
    private OrderHistoryAdapter medicineOrderHistoryAdapter;
    private ArrayList<OrderHistory> orderHistoryArrayList;

    /**
     * Because this is static, one value is shared by every instance of this activity. It is the
     * list position updateOrderStatus is working on, and it is reset to 0 once the last history
     * page has loaded.
     */
    private static int medicineIndex;

    /**
     * currentPage starts at 1 for the first request and is then overwritten by each response's
     * meta.current_page. totalPage holds meta.last_page.
     */
    private int currentPage = 1;
    private int totalPage = 0;
    private String currentLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_order_history);

        // Keep the system bars visible
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // TONIC TOOLBAR
        Toolbar toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Utility.setPageTitle(toolbar, getString(R.string.medicine_order_history));

        // These must exist before setView and the first request: the adapter needs
        // currentLanguage, and every response appends to orderHistoryArrayList.
        gson = new Gson();
        tonicAPICall = new TonicAPICall(this);
        currentLanguage = User.selectedLanguage(this);
        orderHistoryArrayList = new ArrayList<>();

        setView();

        // The progress shown here is hidden only when the final page arrives or a request fails,
        // so it stays up across all the chained page loads.
        BaseAPICall.showProgress(this);
        getMedicineHistory(currentPage);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void setView() {

        btnOrder = findViewById(com.dorvevik.tonicapp.metlife.R.id.btnOrder);
        recyclerView = findViewById(com.dorvevik.tonicapp.metlife.R.id.recyclerView);
        layoutNoOrderHistoryFound = findViewById(R.id.layoutNoOrderHistoryFound);
        // The adapter starts empty and gets rows only through setData, once paging has finished.
        medicineOrderHistoryAdapter = new OrderHistoryAdapter(this,currentLanguage);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(medicineOrderHistoryAdapter);

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrescriptionChooseDialogue prescriptionChooseDialogue = new PrescriptionChooseDialogue(OrderHistoryActivity.this);
                prescriptionChooseDialogue.show();
            }
        });

        // The order button is hidden only when the METONIC channel value equals the literal
        // "METONICAPP". Otherwise it stays visible and opens the prescription chooser.
        if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())) {

            btnOrder.setVisibility(View.GONE);
        }
    }

    private void updateOrderStatus() {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // This reads the order at medicineIndex on the background thread, so the index
                    // must be inside the list when the task starts.
                    OrderHistory orderHistoryObj = orderHistoryArrayList.get(medicineIndex);
                    return tonicAPICall.getMedicineOrderStatus(orderHistoryObj.getOrderId());
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);

                // A null response stops the chain without calling setData. Statuses already
                // written stay on their items.
                if (response != null) {
                    OrderHistory orderHistoryObj = orderHistoryArrayList.get(medicineIndex);
                    orderHistoryObj.setStatus(response.optString("msg"));
                    // The index advances and the method recurses. With 3 orders, requests run for
                    // indexes 0, 1 and 2; at 3 the size check fails and the adapter gets the list.
                    // Requests are strictly sequential, because each one starts from the previous
                    // one's onPostExecute.
                    medicineIndex++;

                    if (orderHistoryArrayList.size() > medicineIndex) {
                        updateOrderStatus();
                    } else {
                        medicineOrderHistoryAdapter.setData(orderHistoryArrayList);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    public void getMedicineHistory(final int page) {

        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // The page number is sent as a string, for example "2". An IOException makes
                    // this task return null.
                    return tonicAPICall.getMidicineOrderHistory(Integer.toString(page));
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);

                // A null response, or a missing "data" or "meta" key, throws here. The catch then
                // ends loading and shows the empty-state view.
                try {

                    JSONArray orderHistoryDetailsArray = response.getJSONArray("data");
                    JSONObject metaObj = response.getJSONObject("meta");

                    // optInt returns 0 when a key is absent, so a meta object without these keys
                    // gives 0 for that value.
                    currentPage = metaObj.optInt("current_page");
                    totalPage = metaObj.optInt("last_page");

                    for (int index = 0; index < orderHistoryDetailsArray.length(); index++) {
                        JSONObject orderHistoryObj = orderHistoryDetailsArray.getJSONObject(index);

                        OrderHistory orderHistory = gson.fromJson(orderHistoryObj.toString(), OrderHistory.class);

                        orderHistoryArrayList.add(orderHistory);
                    }

                    // Visibility is checked against the accumulated list after every page, so it
                    // reflects all pages loaded so far and not just this one.
                    if (orderHistoryArrayList.size() == 0) {
                        layoutNoOrderHistoryFound.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        layoutNoOrderHistoryFound.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    // Load the following pages until the last one is reached
                    if (totalPage == currentPage) {
                        // Example with last_page 3: the responses for pages 1 and 2 each advance
                        // currentPage and request the next page. The page-3 response matches
                        // totalPage, so the progress is hidden and the full list goes to the
                        // adapter.
                        BaseAPICall.hideProgress();
                        medicineOrderHistoryAdapter.setData(orderHistoryArrayList);
                        medicineIndex = 0;
                    } else {
                        // The next page is the server's reported page plus one, not the page that
                        // was requested.
                        currentPage++;
                        getMedicineHistory(currentPage);
                    }
                } catch (Exception e) {
                    BaseAPICall.hideProgress();
                    layoutNoOrderHistoryFound.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }
        }.execute();
    }

    public void cancelOrder(final String orderId) {

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return tonicAPICall.cancelMedicineOrder(orderId);
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                // The progress is hidden before the response is inspected, so it is dismissed
                // whatever the outcome.
                BaseAPICall.hideProgress();
                try {
                    // If the request failed, response is null and this line throws. The catch then
                    // shows a toast instead of the dialog, and no reload happens.
                    String msgDetails = response.optString("msg");
                    boolean success = response.optBoolean("success", false);
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(OrderHistoryActivity.this);
                    builder.setTitle("");
                    builder.setMessage(msgDetails);
                    builder.setPositiveButton(R.string.medicine_ok_got_it, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // On failure the dialog gets a second button labelled with the formatted
                    // customer-care dial string. Tapping it calls Utility.callCustomerCareDirect,
                    // which is given only the activity.
                    if(!success){
                        builder.setNegativeButton(FormatWithLocale.INSTANCE.withString(OrderHistoryActivity.this,getString(R.string.PACKAGE_DIAL_789), TonicApplication.tonicApplication.getCustomerCareNumber()), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Utility.callCustomerCareDirect(OrderHistoryActivity.this);
                            }
                        });
                    }

                    builder.show();

                    // Paging is reset and the list is replaced rather than appended to, so the
                    // reload rebuilds from page 1 without duplicates. The dialog stays open while
                    // this reload runs, and the reload shows no progress of its own.
                    currentPage = 1;
                    totalPage = 0;
                    orderHistoryArrayList = new ArrayList<>();
                    getMedicineHistory(currentPage);

                } catch (Exception e) {
                    Toast.makeText(OrderHistoryActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress appears on the main thread before the cancellation request starts.
                BaseAPICall.showProgress(OrderHistoryActivity.this);
            }
        }.execute();
    }

}
