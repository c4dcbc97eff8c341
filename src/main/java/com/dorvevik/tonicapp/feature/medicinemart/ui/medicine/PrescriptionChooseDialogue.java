/*
 * Dialog that offers the next step for a medicine order that needs a prescription. In onCreate it
 * loads the signed-in user from default SharedPreferences, stored as JSON under the R.string.USER
 * key, before setView wires the buttons. Close dismisses the dialog. Upload opens
 * MedicineDeliveryActivity. Doctor chat opens ChatHomeActivity only if the user's catalog allows
 * active chat. The dialog stays open after either activity starts.
 */
package com.dorvevik.tonicapp.feature.medicinemart.ui.medicine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.chat.ChatHomeActivity;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;

public class PrescriptionChooseDialogue  extends Dialog{
    ImageButton btnClose;
    Button btnUploadPrescription,btnDoctorChat,btnNext;
    public Dialog dialog;
    public Context activity;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    Gson gson;
    User mUser;
    /**
     * The given context is kept so that activities can be started from it.
     */
    public PrescriptionChooseDialogue(Context a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_prescription_choose_dialogue);
        preferences= PreferenceManager.getDefaultSharedPreferences(activity);
        sh_editor=preferences.edit();
        gson=new Gson();
        // If no user has been stored, the empty string is handed to Gson.
        String userString=preferences.getString(activity.getString(R.string.USER),"");

        mUser = gson.fromJson(userString,User.class);
        setView();
    }

    private void setView(){
        btnClose=findViewById(R.id.btnClose);
        btnUploadPrescription=findViewById(R.id.btnUploadPrescription);
        btnDoctorChat=findViewById(R.id.btnDoctorChat);
        btnNext=findViewById(R.id.btnNext);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnUploadPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(activity, MedicineDeliveryActivity.class);
                activity.startActivity(mainIntent);
            }
        });
        btnDoctorChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat flag is read from the user as loaded in onCreate, so later changes to
                // the stored user are not seen while this dialog is open.
                if(mUser.userCatalog.isActiveChat){
                    Intent mainIntent = new Intent(activity, ChatHomeActivity.class);
                    activity.startActivity(mainIntent);
                }else{
                    // When chat is not active, Util.showNoGo is shown instead of opening the chat
                    // screen.
                    Util.showNoGo(getContext());

                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
