/*
 * Shows one medicine order and lets the user refresh its status or cancel it. The order arrives as
 * a Gson-serialised OrderHistory JSON string in the intent extra "OrderHistory". onCreate must
 * parse that extra before setView, because setView binds every view and reads orderHistory
 * throughout. The status text decides both the status colour and, through hideShowCancel, whether
 * the cancel card is shown. Cancelling and refreshing each make one server call on an AsyncTask
 * and update the views in onPostExecute on the main thread. The refresh also writes the new status
 * back into orderHistory, so later checks see it.
 */
package com.dorvevik.tonicapp.feature.medicinemart.ui.medicine;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.medicinemart.adapter.MedicineOrderProductAdapter;
import com.dorvevik.tonicapp.feature.medicinemart.model.medicine.OrderHistory;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.util.DateHelper;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Adapters.CashClaimDetailAttachmentsAdapter;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryDetailActivity extends AppCompatActivity {
    
    MedicineOrderProductAdapter medicineOrderProductAdapter;
    CashClaimDetailAttachmentsAdapter cashClaimDetailAttachmentsAdapter;
    CardView cardPrescription;
    RecyclerView rvMedicine;
    GridView gridViewPrescription;
    LinearLayout layoutAttach,layoutPrescription;
    TextView txtViewSubtotal,txtViewDeliveryFee,txtViewDiscount,textViewTotal,txtViewDrugs,txtViewDrName,txtViewDrTitleOne,txtViewDrTitleTwo,
            txtViewMedicineStatus,txtViewMedicineDate,txtViewMedicineTime,txtViewCancelOrder,textViewTotalNet;
    CircleImageView imageViewDr;
    CardView layoutCancel;

    ImageButton btnUpdateStatus;

    /**
     * Parsed once in onCreate and read by setView, hideShowCancel and the height helpers;
     * updateOrderStatus later overwrites its status.
     */
    OrderHistory orderHistory;
    /**
     * Built in onCreate before setView can attach any click listener, because both server calls
     * use it from AsyncTask background threads.
     */
    TonicAPICall tonicAPICall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_order_history_detail);

        // Below Jelly Bean the fullscreen window flag is cleared; from Jelly Bean on the system UI
        // is set to visible instead, so in both cases the status bar shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Gson gson=new Gson();
         tonicAPICall = new TonicAPICall(this);
        // If the extra is missing or is not valid JSON for OrderHistory, this throws or yields
        // null, and the next line fails.
        orderHistory=gson.fromJson(getIntent().getStringExtra("OrderHistory"),OrderHistory.class);
        String orderId=orderHistory.getId();
        // The toolbar title prefers the display id and uses the raw id only when the display id is
        // null.
        if(orderHistory.getDisplayId() != null)
            orderId=orderHistory.getDisplayId();
        Utility.setPageTitle(toolbar, getString(R.string.medicine_history)+" "+orderId);


        setView();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Util's locale wrapper so that resources and strings resolve
        // in the app's chosen language.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void setView(){
        cardPrescription=findViewById(R.id.cardPrescription);
        rvMedicine=findViewById(R.id.rvMedicine);
        gridViewPrescription=findViewById(R.id.gridViewPrescription);
        layoutAttach=findViewById(R.id.layoutAttach);
        layoutPrescription=findViewById(R.id.layoutPrescription);
        txtViewSubtotal=findViewById(R.id.txtViewSubtotal);
        txtViewDeliveryFee=findViewById(R.id.txtViewDeliveryFee);
        txtViewDiscount=findViewById(R.id.txtViewDiscount);
        textViewTotal=findViewById(R.id.textViewTotal);
        txtViewDrugs=findViewById(R.id.txtViewDrugs);
        txtViewDrName=findViewById(R.id.txtViewDrName);
        txtViewDrTitleOne=findViewById(R.id.txtViewDrTitleOne);
        txtViewDrTitleTwo=findViewById(R.id.txtViewDrTitleTwo);
        imageViewDr=findViewById(R.id.imageViewDr);
        txtViewMedicineStatus=findViewById(R.id.txtViewMedicineStatus);
        txtViewMedicineDate=findViewById(R.id.txtViewMedicineDate);
        txtViewMedicineTime=findViewById(R.id.txtViewMedicineTime);
        txtViewCancelOrder=findViewById(R.id.txtViewCancelOrder);
        layoutCancel=findViewById(R.id.layoutCancel);
        btnUpdateStatus=findViewById(R.id.btnUpdateStatus);
        textViewTotalNet=findViewById(R.id.textViewTotalNet);
        // Pattern.quote makes each word a literal, case-insensitive substring test, so "ORDER
        // SUCCESSFULLY PLACED" matches the first pattern.
        Pattern sucess = Pattern.compile(Pattern.quote("Successful"), Pattern.CASE_INSENSITIVE);
        Pattern sucess1 = Pattern.compile(Pattern.quote("order success"), Pattern.CASE_INSENSITIVE);
        Pattern cancel = Pattern.compile(Pattern.quote("Cancelled"), Pattern.CASE_INSENSITIVE);
        Pattern cancel1 = Pattern.compile(Pattern.quote("order cancel"), Pattern.CASE_INSENSITIVE);

        // The success test runs first, so a status containing both a success word and a cancel
        // word is shown green. A status matching neither is shown orange.
        if(sucess.matcher(orderHistory.getStatus()).find() || sucess1.matcher(orderHistory.getStatus()).find()){
            txtViewMedicineStatus.setTextColor(ContextCompat.getColor(this, R.color.colorTonicGreen));
        }else if(cancel.matcher(orderHistory.getStatus()).find() || cancel1.matcher(orderHistory.getStatus()).find()){
            txtViewMedicineStatus.setTextColor(ContextCompat.getColor(this, R.color.colorTonicRed));
        }else{
            txtViewMedicineStatus.setTextColor(ContextCompat.getColor(this, R.color.colorTonicOrange));
        }
        txtViewMedicineStatus.setText(orderHistory.getStatus());
        txtViewSubtotal.setText(orderHistory.getTotal());
        txtViewDiscount.setText(orderHistory.getDiscountValue());
        textViewTotal.setText(orderHistory.getPayableValue());
        // The net total is the payable value plus the delivery fee, with the fee counted as 0 when
        // it is null. For example, payable "250" and fee "50" give 300.0. The payable value must
        // parse as a number or this line throws.
        double net=(Double.parseDouble(orderHistory.getPayableValue())
                +(orderHistory.getDeliveryFee() != null ? Double.parseDouble(orderHistory.getDeliveryFee()) : 0));
        // String concatenation of a double always prints a decimal part, so 300 is shown as
        // "300.0".
        textViewTotalNet.setText(""+net);
        txtViewMedicineDate.setText(DateHelper.formatDate(orderHistory.getCreatedAt()));
        txtViewMedicineTime.setText(DateHelper.formatTime(orderHistory.getCreatedAt()));

        // When the fee is null, this view keeps whatever text the layout gives it.
        if(orderHistory.getDeliveryFee() != null)
            txtViewDeliveryFee.setText(orderHistory.getDeliveryFee());
        medicineOrderProductAdapter=new MedicineOrderProductAdapter(this);
        rvMedicine.setLayoutManager(new LinearLayoutManager(this));
        rvMedicine.setAdapter(medicineOrderProductAdapter);
        medicineOrderProductAdapter.setData(orderHistory.getOrderDetails().getProducts());
        cashClaimDetailAttachmentsAdapter=new CashClaimDetailAttachmentsAdapter(this);
        gridViewPrescription.setAdapter(cashClaimDetailAttachmentsAdapter);
        // Each prescription string is wrapped as {"image": value} in this array, the form handed
        // to the attachments adapter.
        JSONArray jsonArray=new JSONArray();
        boolean isWithImage = true;

        if(orderHistory.getPrescription()!=null){
            for (int i = 0; i < orderHistory.getPrescription().size(); i++) {
                JSONObject jsonObject=new JSONObject();
                try {
                    String prescription=orderHistory.getPrescription().get(i);
                    jsonObject.put("image",prescription);
                    jsonArray.put(jsonObject);
                    // A single empty prescription string sets the flag, which hides the whole
                    // prescription card, including any non-empty entries.
                    if(prescription.isEmpty()==true){
                        isWithImage=false;
                    }
                } catch (JSONException e) {}
            }
            // An empty but non-null prescription list leaves the flag true, so the attach layout
            // is shown; setImageDynamicHeight then returns early and the grid keeps its layout
            // height.
            if(isWithImage){
                cashClaimDetailAttachmentsAdapter.setData(jsonArray);
                cashClaimDetailAttachmentsAdapter.notifyDataSetChanged();
                setImageDynamicHeight(gridViewPrescription);
                layoutAttach.setVisibility(View.VISIBLE);
            }else{
                cardPrescription.setVisibility(View.GONE);
            }
        }else{
            cardPrescription.setVisibility(View.GONE);
        }
        btnUpdateStatus.setOnClickListener(v-> {
            // Both actions pass getOrderId(), not the id or display id used in the title.
            updateOrderStatus(orderHistory.getOrderId());

        });
        layoutCancel.setOnClickListener(v -> cancelOrder(orderHistory.getOrderId()));
        hideShowCancel();
    }
    private static void resizeGridView(GridView gridView, int numberOfRow) {
        // The new height is the grid's current measured height multiplied by the row count; for
        // example, 150 × 2 gives 300 pixels.
        int rowHeight = gridView.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.height = (rowHeight * numberOfRow);
        gridView.setLayoutParams(layoutParams);
        gridView.requestLayout();
    }
    private void hideShowCancel(){
        // The cancel card is shown only while the status contains "pending", "not submitted" or
        // "Hold", ignoring case; any other status hides it.
        Pattern cancel = Pattern.compile(Pattern.quote("pending"), Pattern.CASE_INSENSITIVE);
        Pattern cancel1 = Pattern.compile(Pattern.quote("not submitted"), Pattern.CASE_INSENSITIVE);
        Pattern cancel2 = Pattern.compile(Pattern.quote("Hold"), Pattern.CASE_INSENSITIVE);
        if(cancel.matcher(orderHistory.getStatus()).find() || cancel1.matcher(orderHistory.getStatus()).find()|| cancel2.matcher(orderHistory.getStatus()).find()){
            layoutCancel.setVisibility(View.VISIBLE);
        }else{
            layoutCancel.setVisibility(View.GONE);
        }

    }
    private void setMedicineDynamicHeight(GridView mGridView) {
        if(orderHistory.getOrderDetails().getProducts().size()==0){
            return;
        }
        ListAdapter mGridViewAdapter = mGridView.getAdapter();
        if (mGridViewAdapter == null) {
            // pre-condition
            return;
        }

        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        // The grid height is 80 pixels per product, so 3 products give 240. A list with no
        // products returns early and keeps the current height.
        int height = (orderHistory.getOrderDetails().getProducts().size())*80;
        params.height = height;
        mGridView.setLayoutParams(params);
    }
    private void setImageDynamicHeight(GridView mGridView) {
        if(orderHistory.getPrescription().size()==0){
            return;
        }
        ListAdapter mGridViewAdapter = mGridView.getAdapter();
        if (mGridViewAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // getView(0) below needs at least one adapter item. The early return covers only an empty
        // prescription list, so the adapter must already hold the data that setView gives it.
        int items = mGridViewAdapter.getCount();
        int itemHeight = -1;
        View view = null;
        view = mGridViewAdapter.getView(0, view, mGridView);
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED in both directions, so the first item
        // reports its natural height, which is used for every row.
        view.measure(0, 0);
        itemHeight = view.getMeasuredHeight();
        if(items>3) {
            // three images per row; round the row count up
            float divideResult=(float)items/(float)3;
            int firstNumber = (int) divideResult;
            // For example, 7 items give 7/3 = 2.33, which rounds up to 3 rows; with an item height
            // of 200 that is 600, plus 30 gives 630. Three or fewer items use a single row.
            if (divideResult - firstNumber > 0)
                firstNumber = firstNumber + 1;
            totalHeight = firstNumber * itemHeight;
        }else{
            totalHeight =  itemHeight;
        }
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        int height =totalHeight+30;
        params.height = height;
        mGridView.setLayoutParams(params);
    }
    private void cancelOrder(String id){
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // An IOException becomes a null result, which onPostExecute receives.
                    return tonicAPICall.cancelMedicineOrder(id);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject resultData) {
                super.onPostExecute(resultData);
                // The progress indicator shown in onPreExecute is hidden here before the response
                // is read.
                BaseAPICall.hideProgress();

                try {
                    String msg = resultData.optString("msg");
                    // A missing "success" field counts as failure.
                    boolean success=resultData.optBoolean("success",false);

                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderHistoryDetailActivity.this);
                    builder.setTitle("");
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.medicine_ok_got_it, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    if(success==false){
                        // On failure, the dialog adds a second button whose label is formatted
                        // with the customer-care number and which calls that number directly.
                        builder.setNegativeButton(FormatWithLocale.INSTANCE.withString(OrderHistoryDetailActivity.this,getString(R.string.PACKAGE_DIAL_789), TonicApplication.tonicApplication.getCustomerCareNumber()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utility.callCustomerCareDirect(OrderHistoryDetailActivity.this);
                            }
                        });
                    }else{
                        // On success only the cancel card is hidden; the status text and colour
                        // stay unchanged until the next refresh.
                        layoutCancel.setVisibility(View.GONE);
                    }
                    builder.show();
                } catch (Exception e) {}

            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(OrderHistoryDetailActivity.this);

            }
        }.execute();
    }

    private void updateOrderStatus(String id){
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // Unlike cancelOrder, this request shows no progress indicator.
                    return tonicAPICall.getMedicineOrderStatus(id);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject resultData) {
                super.onPostExecute(resultData);

                // After an IOException nothing changes. Otherwise the server's "msg" replaces the
                // status text, its colour follows setView's rule, and the cancel card is re-evaluated.
                if (resultData!=null) {
                    txtViewMedicineStatus.setText(resultData.optString("msg"));
                    // The status must be stored before hideShowCancel runs, because that method
                    // reads orderHistory's status rather than the text view.
                    orderHistory.setStatus(resultData.optString("msg"));
                    int colour = Pattern.compile("Successful|order success", Pattern.CASE_INSENSITIVE).matcher(orderHistory.getStatus()).find() ? R.color.colorTonicGreen
                            : Pattern.compile("Cancelled|order cancel", Pattern.CASE_INSENSITIVE).matcher(orderHistory.getStatus()).find() ? R.color.colorTonicRed : R.color.colorTonicOrange;
                    txtViewMedicineStatus.setTextColor(ContextCompat.getColor(OrderHistoryDetailActivity.this, colour));
                    hideShowCancel();
                }
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }
}
