/*
 * Binds one chamber row in a doctor's details list and routes its buttons. The constructor looks
 * up the row's views and attaches listeners at once. The listeners read jsonObject_chamber,
 * jsonObject_doctor and selected_index only when clicked, so mapChamber and mapDoctor must be
 * called for the row before any click. View-in-map sends the chamber to the map screen, book-now
 * either opens booking or shows an alert, and tapping the row body shows the alert.
 */
package com.dorvevik.tonicapp.ux.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentBookNowActivity;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentChamberMapActivity;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;

import org.json.JSONObject;

public class DoctorDetailsChamberHolder extends RecyclerView.ViewHolder {
     public TextView textView_title,textView_address,textView_new_patient,textView_returning_patient,textView_report_patient;
     public LinearLayout linearLayout_new_patient,linearLayout_report_patient,linearLayout_returning_patient,linearLayout_click;
     public Button button_view_in_map,button_book_now;
     /**
      * Set by mapChamber and mapDoctor and null until then, so a click before binding throws on
      * toString.
      */
     JSONObject jsonObject_doctor, jsonObject_chamber;
    /**
     * Position of this chamber within the doctor's data, sent to the booking screen as
     * CHAMBER_INDEX.
     */
    int selected_index;
    private Context mContext;


    public DoctorDetailsChamberHolder(View itemView, Context context) {
        super(itemView);
        mContext=context;
        textView_title=itemView.findViewById(R.id.chamber_title);
        textView_address=itemView.findViewById(R.id.chamber_address);
        textView_new_patient=itemView.findViewById(R.id.chamber_new_patient);
        textView_returning_patient=itemView.findViewById(R.id.chamber_returning_patient);
        textView_report_patient=itemView.findViewById(R.id.chamber_followup_patient);
        linearLayout_new_patient=itemView.findViewById(R.id.chamber_new_patient_linearlayout);
        linearLayout_report_patient= itemView.findViewById(R.id.chamber_followup_patient_linearlayout);
        linearLayout_returning_patient= itemView.findViewById(R.id.chamber_returning_linearlayout);
        linearLayout_click=itemView.findViewById(R.id.linerlayout_chamber);
        button_view_in_map= itemView.findViewById(R.id.chamber_view_map_button);
        button_book_now= itemView.findViewById(R.id.chamber_book_now_button);
        onClick();
    }

    /**
     * Stores the chamber for the map button. A later call rebinds the holder when RecyclerView
     * reuses it for another row.
     */
    public void mapChamber(JSONObject chamber) {
        jsonObject_chamber=chamber;
    }

    /**
     * Stores the whole doctor object and this chamber's index. Book-now sends both, rather than
     * the chamber object alone.
     */
    public void mapDoctor(JSONObject doctor,int index) {
        jsonObject_doctor=doctor;
        selected_index=index;
    }
    private void onClick() {
        button_view_in_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AppointmentChamberMapActivity.class);
                // The chamber travels to the map screen as a JSON string under the CHAMBER key.
                intent.putExtra("CHAMBER", jsonObject_chamber.toString());
                mContext.startActivity(intent);
            }
        });
        button_book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the METONIC channel, booking opens the booking screen at this chamber;
                // otherwise an alert shows the customer care number inside the appointment_20000
                // message.
                if ("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())) {
                    Intent intent = new Intent(mContext, AppointmentBookNowActivity.class);
                    intent.putExtra("DOCTOR", jsonObject_doctor.toString());
                    intent.putExtra("CHAMBER_INDEX", selected_index);
                    mContext.startActivity(intent);
                } else {

                    Util.showAlert(mContext, FormatWithLocale.INSTANCE.withString(mContext, mContext.getString(R.string.appointment_20000), TonicApplication.tonicApplication.getCustomerCareNumber()));
                }
            }
        });
        linearLayout_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row body shows the same customer care alert on every channel and
                // never takes the booking path.
                Util.showAlert(mContext, FormatWithLocale.INSTANCE.withString(mContext, mContext.getString(R.string.appointment_20000), TonicApplication.tonicApplication.getCustomerCareNumber()));
            }
        });
    }
}
