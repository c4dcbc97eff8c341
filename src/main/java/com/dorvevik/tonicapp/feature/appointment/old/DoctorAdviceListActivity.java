/*
 * Lists the doctor advice or prescriptions stored on the device and lets the user delete one after
 * confirming. A boolean intent extra picks the mode, which sets the title, the preference key the
 * JSON array is read from and written back to, the empty-state layout and the adapter's flag. The
 * array is handed to the adapter with setData; a deletion removes from jsonArray_advice, refreshes
 * the adapter and commits the new JSON under the same key. A tap only records its position in
 * selected_index, and the public onDeleteClick acts on that last recorded position.
 */
package com.dorvevik.tonicapp.feature.appointment.old;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.DoctorAdviceAdapter;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;

public class DoctorAdviceListActivity extends AppCompatActivity{
    private Toolbar toolbar;
    RecyclerView recyclerView_advice;
    LinearLayout linearLayout_advice,linearLayout_prescription;
    JSONArray jsonArray_advice;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    DoctorAdviceAdapter doctorAdviceAdapter;
    /**
     * Position of the last tapped row; it is 0 until a row is tapped.
     */
    int selected_index;
    /**
     * true for advice mode and false for prescription mode; it is set in onCreate before
     * mapControllers, which needs it for the adapter and the preference key.
     */
    boolean isAdvice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_prescription);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The extra's key is the same DOCTOR_ADVICE_LIST string that names the advice preference;
        // without the extra the value is false, so the screen opens in prescription mode.
        isAdvice = getIntent().getBooleanExtra(getString(R.string.DOCTOR_ADVICE_LIST),false);
        if(isAdvice){
            Utility.setPageTitle(toolbar,getString(R.string.doctor_advice_title));
        } else {
            Utility.setPageTitle(toolbar,getString(R.string.doctor_prescription_title));
        }
        mapControllers();
        itemOnclick();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapControllers() {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        recyclerView_advice =  findViewById(R.id.doctor_advice_list);
        recyclerView_advice.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_advice.setLayoutManager(layoutManager);
        doctorAdviceAdapter = new DoctorAdviceAdapter(this,isAdvice);
        recyclerView_advice.setAdapter(doctorAdviceAdapter);
        linearLayout_advice = findViewById(R.id.linear_layout_advice);
        linearLayout_prescription = findViewById(R.id.linear_layout_prescription);
        try {
            if(isAdvice) {
                // A missing preference yields "[]", an empty array, which leads to the empty-state
                // branch below.
                jsonArray_advice = new JSONArray(preferences.getString(getString(R.string.DOCTOR_ADVICE_LIST), "[]"));
            } else {
                jsonArray_advice = new JSONArray(preferences.getString(getString(R.string.DOCTOR_PRESCRIPTION_LIST), "[]"));
            }
            doctorAdviceAdapter.setData(jsonArray_advice);
            doctorAdviceAdapter.notifyDataSetChanged();

            // When empty, the list is hidden and only the current mode's empty-state layout is
            // shown; otherwise the list shows and both empty-state layouts are hidden.
            if(jsonArray_advice.length() == 0) {
                recyclerView_advice.setVisibility(View.GONE);
                if(isAdvice) {
                    linearLayout_advice.setVisibility(View.VISIBLE);
                } else {
                    linearLayout_prescription.setVisibility(View.VISIBLE);
                }
            } else {
                recyclerView_advice.setVisibility(View.VISIBLE);
                linearLayout_advice.setVisibility(View.GONE);
                linearLayout_prescription.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
        }
    }
    private void itemOnclick(){
        recyclerView_advice.addOnItemTouchListener(
                new RecyclerTouchListener(this, recyclerView_advice, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // A tap only remembers the row; nothing is removed until onDeleteClick is
                        // confirmed.
                        selected_index = position;

                    }
                    @Override
                    public void onLongClick(View view, int position) {
                    }
                })
        );
    }

    /**
     * Builds a confirmation dialog whose message depends on the mode; YES deletes the row at
     * selected_index and persists the shortened array, and NO just closes the dialog.
     */
    public void onDeleteClick() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        if(isAdvice) {
            alertDialogBuilder
                    .setMessage(getString(R.string.doctor_advice_list_delete_confirmation_advice));
        } else {
            alertDialogBuilder
                    .setMessage(getString(R.string.doctor_advice_list_delete_confirmation_prescription));
        }
        alertDialogBuilder
                .setPositiveButton(getString(R.string.YES),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Removing an index shifts later items down, for example removing
                                // index 1 from [a, b, c] leaves [a, c].
                                jsonArray_advice.remove(selected_index);
                                doctorAdviceAdapter.notifyDataSetChanged();

                                if(isAdvice) {
                                    sh_editor.putString(getString(R.string.DOCTOR_ADVICE_LIST), jsonArray_advice.toString());
                                    // commit writes synchronously, so the stored list already
                                    // matches the screen when the dialog closes.
                                    sh_editor.commit();
                                }   else {
                                    sh_editor.putString(getString(R.string.DOCTOR_PRESCRIPTION_LIST), jsonArray_advice.toString());
                                    sh_editor.commit();
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton((R.string.NO),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
}
