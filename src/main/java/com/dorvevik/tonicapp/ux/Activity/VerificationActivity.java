/*
 * Collects an ID number twice, classifies it by length, and sends it to the server on a background
 * thread. It then stores the reply and either finishes or moves on to payment confirmation.
 * onCreate reads the PAYMENT, RENEW and FROM_HOME extras and the stored user, then setView wires
 * the continue button. A click runs validateNid, then validateNidAgain, then the length check, and
 * then putNid. The validators and the click handler share state through the nid and idType fields.
 * Once the reply arrives, onPostExecute writes the "verifications" preference and chooses the next
 * screen from isFromHome.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.payment.activity.ConfirmPaymentActivity;
import com.dorvevik.tonicapp.shared.Constant.K;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerificationActivity extends AppCompatActivity {

    private boolean isRenew;
    /**
     * When true, a successful submission closes this screen instead of opening payment
     * confirmation.
     */
    private boolean isFromHome;
    String payment_json;
    TonicAPICall tonicAPICall;
    Gson gson;
    User mUser;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    public String currentLanguage;
    String name, dob, idType, nid;
    TextInputLayout inputLayoutNid;
    TextInputLayout inputLayoutNidAgain;
    EditText editTextNid;
    EditText editTextNidAgain;
    Button btnContinue;
    TextInputLayout inputLayoutName;
    TextInputLayout inputLayoutDob;
    EditText editTextName;
    EditText editTextDob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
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
            public void onClick(View v) {

                onBackPressed();
            }
        });
        Utility.setPageTitle(toolbar, getString(R.string.verification_title));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        currentLanguage = User.selectedLanguage(VerificationActivity.this);

        // Kept unchanged and forwarded as the PAYMENT extra by continueToPayment.
        payment_json = getIntent().getStringExtra("PAYMENT");
        isRenew = getIntent().getBooleanExtra("RENEW", false);
        isFromHome = getIntent().getBooleanExtra("FROM_HOME", false);


        gson = new Gson();
        String user_string = preferences.getString(getString(R.string.USER), "");
        // mUser.msisdn is read when Continue is clicked, so a stored USER preference is required
        // by then.
        mUser = gson.fromJson(user_string ,User.class);
        tonicAPICall = new TonicAPICall(this);

        setView();
    }

    @Override
    protected void attachBaseContext(Context base) {
        Context context = Util.getLocaleContextWrapper(base);
        super.attachBaseContext(context);
    }

    private void setView() {

        inputLayoutNid = findViewById(R.id.inputLayoutNid);
        inputLayoutNidAgain =  findViewById(R.id.inputLayoutNidAgain);

        editTextNid = findViewById(R.id.editTextNid);
        editTextNidAgain = findViewById(R.id.editTextNidAgain);

        btnContinue = findViewById(R.id.btnContinue);


        editTextNid.addTextChangedListener(new VerificationActivity.MyTextWatcher(editTextNid));
        editTextNidAgain.addTextChangedListener(new VerificationActivity.MyTextWatcher(editTextNidAgain));


        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // validateNid must run first because it loads the nid field that validateNidAgain
                // compares against.
                if (!validateNid()) {
                    return;
                }

                // 10 digits: smart card; 13 or 17 digits: national ID
                if (!validateNidAgain()) {
                    Toast.makeText(VerificationActivity.this, R.string.verification_nid_input_again, Toast.LENGTH_SHORT).show();
                    return;
                } else if (nid.length() == 10) {
                    idType = K.IdType.SMART_CARD.name();
                } else if (nid.length() == 13 || nid.length() == 17) {
                    idType = K.IdType.NID.name();
                } else {
                    inputLayoutNid.setError(getString(R.string.verification_nid_invalid));
                    requestFocus(editTextNid);
                    return;
                }

                // idType is sent as the enum constant's name string.
                putNid(mUser.msisdn, idType, nid);
            }

        });

    }


    /**
     * PAYMENT, RENEW, PACKAGE and isMMB are passed on; FROM_HOME is not.
     */
    private void continueToPayment(){
        Intent paymentIntent = new Intent(this, ConfirmPaymentActivity.class);
        paymentIntent.putExtra("PAYMENT", payment_json);
        paymentIntent.putExtra("RENEW", isRenew);
        paymentIntent.putExtra("PACKAGE", getIntent().getStringExtra("PACKAGE"));
        paymentIntent.putExtra("isMMB", getIntent().getBooleanExtra("isMMB", false));
        startActivity(paymentIntent);
    }

    /**
     * Fails when the first entry is empty or the trimmed second entry differs from the trimmed
     * first. For example, "12345 " and "12345" match after trimming. On success nid is re-read
     * from the second box, which equals the first after trimming.
     */
    private boolean validateNidAgain() {
        String inputNid = editTextNidAgain.getText().toString().trim();

        if (nid.isEmpty() || !inputNid.equals(editTextNid.getText().toString().trim())) {
            inputLayoutNidAgain.setError(getString(R.string.verification_nid_input_again));
            requestFocus(editTextNidAgain);
            return false;
        } else {
            nid = editTextNidAgain.getText().toString().trim();
            inputLayoutNidAgain.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * Returns false only for empty input. Other lengths besides 10, 13 and 17 set the error but
     * still return true, which leaves the final rejection to the click handler's last branch.
     */
    private boolean validateNid() {
        nid = editTextNid.getText().toString().trim();

        if (nid.isEmpty()) {
            inputLayoutNid.setError(getString(R.string.verification_nid_invalid));
            requestFocus(editTextNid);
            return false;
        } else if(nid.length() == 10){
            idType = K.IdType.SMART_CARD.name();
            nid = editTextNid.getText().toString().trim();
            inputLayoutNid.setErrorEnabled(false);
        } else if (nid.length() == 13 || nid.length() == 17) {
            idType = K.IdType.NID.name();
            nid = editTextNid.getText().toString().trim();
            inputLayoutNid.setErrorEnabled(false);
        } else{
            inputLayoutNid.setError(getString(R.string.verification_nid_invalid));
            requestFocus(editTextNid);
        }

        return true;

    }

    private class MyTextWatcher implements TextWatcher {
        private View view;
        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            view.getId();
        }
    }


    /**
     * The soft keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void putNid(final String msisdn, final String idType, final String idNo ){
        // The network call runs off the main thread. An IOException becomes null, and then
        // onPostExecute does nothing, so the user stays on this screen with no message.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.addVerification(msisdn, idType, idNo);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject output) {
                super.onPostExecute(output);
                if (output != null) {
                    try {

                        // For a message-only reply this toast is shown, and then
                        // output.get("data") throws. The empty catch absorbs that, so nothing is
                        // stored and no navigation happens.
                        if(output.has("message") && !output.has("data"))
                            Toast.makeText(VerificationActivity.this, output.optString("message"), Toast.LENGTH_LONG).show();

                        // The reply's data is wrapped in a one-element array and saved as a string
                        // under "verifications", replacing any earlier value. apply() writes
                        // asynchronously.
                        JSONArray verificationList = new JSONArray();
                        verificationList.put(output.get("data"));
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VerificationActivity.this);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("verifications", verificationList.toString());
                        editor.apply();

                        // Reached only when "data" exists, so a reply with both fields shows its
                        // message once, here.
                        if(output.has("message"))
                            Toast.makeText(VerificationActivity.this, output.optString("message"), Toast.LENGTH_LONG).show();

                        // FROM_HOME returns to the caller. Otherwise ConfirmPaymentActivity starts
                        // on top, and this screen remains on the back stack.
                        if(isFromHome)
                            finish();
                        else
                            continueToPayment();
                    } catch (Exception e) {}
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();

    }

}
