/*
 * Dialog for searching medicines by name and showing the results in a list. onCreate reads the
 * current language and the stored user, then builds the API client before setView creates the
 * adapter from them. Typing three or more characters, or pressing the keyboard's search action
 * with that much text, starts searchMedicine. searchMedicine fetches the results on an AsyncTask,
 * turns each JSON entry into a Medicine with Gson and keeps only in-stock, priced items for the
 * adapter.
 */
package com.dorvevik.tonicapp.feature.medicinemart.ui.medicine;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.medicinemart.model.medicine.Medicine;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.ux.Adapters.SelectMedicineAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectMedicineFragment extends Dialog {
    ImageButton btnClose;
    private RecyclerView recyclerView;
    private TextView txtViewSearch;
    private SelectMedicineAdapter selectMedicineAdapter;
    private TonicAPICall tonicAPICall;
    private String currentLanguage;
    private Gson gson;
   private Activity activity;
    private User mUser;
    private ArrayList<Medicine> arrayList;

    public SelectMedicineFragment(Activity a){
        super(a);
        activity=a;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_select_medicine);
        gson=new Gson();
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(activity);
        // The language and user are read here because setView passes both to the adapter
        // constructor.
        currentLanguage =User.selectedLanguage(activity);
        String userString=preferences.getString(activity.getString(R.string.USER),"");
        mUser = gson.fromJson(userString,User.class);
        tonicAPICall = new TonicAPICall(activity);

        setView();
    }
    private void setView(){
        btnClose=findViewById(R.id.btnClose);
        txtViewSearch=findViewById(R.id.txtViewSearch);
        recyclerView=findViewById(R.id.recyclerView);
        selectMedicineAdapter=new SelectMedicineAdapter(activity,currentLanguage,mUser);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(selectMedicineAdapter);
        // The list stays hidden until the first search that returns results without an error.
        recyclerView.setVisibility(View.GONE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        txtViewSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search action is consumed even when the text has two or fewer
                    // characters, in which case no search runs.
                    if(txtViewSearch.getText().toString().length()>2) {
                        searchMedicine(txtViewSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        txtViewSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change that leaves more than two characters starts a new request. Typing
                // "aspi" therefore sends "asp" and then "aspi".
                if(s.length()>2){
                    searchMedicine(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    void searchMedicine(String medicine){

        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    // An IOException becomes null, and onPostExecute then ignores the response,
                    // leaving the list as it was.
                    return tonicAPICall.getMidicineList(medicine);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray resultData) {
                super.onPostExecute(resultData);
                if (resultData!=null) {
                    try{
                        Log.d("SELECTMEDICINE",resultData.toString());
                        // A fresh list is built for each response, so the results replace the
                        // previous ones instead of adding to them.
                        arrayList=new ArrayList<>();
                        for(int i=0;i<resultData.length();i++){
                            JSONObject jsonObject = resultData.getJSONObject(i);
                            Medicine medicine =gson.fromJson(jsonObject.toString(),Medicine.class);
                            // An item is kept only when it has a price and its stock is exactly 1.
                            // A null stock throws here, and the catch block then empties the whole
                            // list.
                            if(medicine.getPrice() != null && medicine.getStock().intValue() == 1)
                                arrayList.add(medicine);

                        }
                        selectMedicineAdapter.setData(arrayList);
                        recyclerView.setVisibility(View.VISIBLE);
                    }catch (Exception ex){
                        // Any parse error drops the items collected so far and gives the adapter
                        // an empty list; the list's visibility is left as it was.
                        arrayList.clear();
                        selectMedicineAdapter.setData(arrayList);
                    }
                }
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

}
