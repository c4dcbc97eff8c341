/*
 * Screen offering ways to reach a doctor: dialing customer care, opening chat, booking an
 * appointment or upgrading the package. onCreate calls mapControllers, which binds the views and
 * loads the stored user into mUser, then configUI, which sets visibility and text from the
 * membership type, then OnClick, which wires the listeners. The later two read views and mUser
 * assigned in mapControllers, so that call order must hold.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.activity.SpecialityAppointmentSelectActivity;
import com.dorvevik.tonicapp.feature.chat.ChatHomeActivity;
import com.dorvevik.tonicapp.feature.tonic_package.PackageActivity;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class CallDoctorActivity extends AppCompatActivity {

    TextView textView_charge;
    TextView textView_charge_info;
    TextView textView_upgrade_info;
    Button button_upgrade;
    LinearLayout linearLayout_call_doctor_info;
    LinearLayout linearLayout_call_now;
    LinearLayout linearLayout_chat;
    LinearLayout linearLayout_appointment_booking;
    LinearLayout update_now;
    TextView txtViewDial;
    private Toolbar toolbar;
    /**
     * Loaded from the USER preference in mapControllers; configUI and each click handler read it
     * afterwards.
     */
    User mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_call_doctor);
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
        }

        toolbar = findViewById( R.id.tonic_toolbar );
        Utility.setPageTitle(toolbar, getString(R.string.call_doctor_page_title));
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled( true );

        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        } );

        // Reordering these calls would leave configUI and OnClick reading fields that are still
        // null.
        mapControllers();
        configUI();
        OnClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));

    }

    private void mapControllers() {
        txtViewDial = findViewById( R.id.txtViewDial );
        linearLayout_call_doctor_info = findViewById( R.id.call_doctor_linear_layout_info );
        linearLayout_call_now = findViewById( R.id.call_doctor_linear_layout_call );
        linearLayout_chat = findViewById( R.id.call_doctor_linear_layout_chat );
        linearLayout_appointment_booking = findViewById( R.id.call_doctor_linear_layout_appointment );
        update_now = findViewById( R.id.updateNow );
        // When the literal equals the METONIC channel value, the update-now section is removed
        // from the layout.
        if ( "METONICAPP".equals( KEnum.ChannelType.METONIC.getValue() ) ) {
            update_now.setVisibility( View.GONE );
        }
        textView_charge_info = findViewById( R.id.call_doctor_textview_charge );
        textView_charge = findViewById( R.id.call_doctor_textview_charge_amount );
        textView_upgrade_info = findViewById( R.id.call_doctor_textview_upgrade_info );
        button_upgrade = findViewById( R.id.call_doctor_button_upgrade );
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( this );
        Gson gson = new Gson();
        String userInfoJson = preferences.getString( getString( R.string.USER ), "" );
        mUser = gson.fromJson( userInfoJson, User.class );
        // The dial text is built from the call_doctor_dial string and the application's customer
        // care number, the same number dialed below.
        txtViewDial.setText( FormatWithLocale.INSTANCE.withString( this, getString( R.string.call_doctor_dial ), TonicApplication.tonicApplication.getCustomerCareNumber() ) );
        // The upgrade button is hidden if the user is B2B or the operator equals the NON_GP text;
        // either condition is enough.
        if ( mUser.isB2B ) {
            button_upgrade.setVisibility( View.GONE );
        }
        if ( mUser.operator.equals( KEnum.Operator.NON_GP.getText() ) ) {
            button_upgrade.setVisibility( View.GONE );
        }
    }

    private void configUI() {
        // Premium and Shurokkha members lose the info panel; every other membership type shows it.
        if ( mUser.getProfile().getMembershipType().equalsIgnoreCase( getString( R.string.PACKAGE_PRIMIUM_CODE ) ) || mUser.getProfile().getMembershipType().equalsIgnoreCase( getString( R.string.PACKAGE_Tonic_Shurokkha ) ) ) {
            linearLayout_call_doctor_info.setVisibility( View.GONE );
        } else {
            linearLayout_call_doctor_info.setVisibility( View.VISIBLE );
        }
        // Basic gets the free-call text, Advance or Astha the advanced text; any other type keeps
        // whatever text the layout supplies.
        if ( mUser.getProfile().getMembershipType().equalsIgnoreCase( getString( R.string.PACKAGE_BASIC_CODE ) ) ) {
            textView_upgrade_info.setText( getString( R.string.call_doctor_free_info ) );
        } else if ( mUser.getProfile().getMembershipType().equalsIgnoreCase( getString( R.string.PACKAGE_ADVANCE_CODE ) ) || mUser.getProfile().getMembershipType().equalsIgnoreCase( getString( R.string.PACKAGE_Tonic_Astha ) ) ) {
            textView_upgrade_info.setText( getString( R.string.call_doctor_advanced_info ) );
        }

        // For the four paid types the charge label and amount turn INVISIBLE, keeping their space;
        // others, such as basic, see them.
        if ( mUser.getProfile().getMembershipType().equalsIgnoreCase( getString( R.string.PACKAGE_PRIMIUM_CODE ) ) || mUser.getProfile().getMembershipType().equalsIgnoreCase( getString( R.string.PACKAGE_ADVANCE_CODE ) ) || mUser.getProfile().getMembershipType().equalsIgnoreCase( getString( R.string.PACKAGE_Tonic_Shurokkha ) ) || mUser.getProfile().getMembershipType().equalsIgnoreCase( getString( R.string.PACKAGE_Tonic_Astha ) ) ) {
            textView_charge_info.setVisibility( View.INVISIBLE );
            textView_charge.setVisibility( View.INVISIBLE );
        } else {
            textView_charge_info.setVisibility( View.VISIBLE );
            textView_charge.setVisibility( View.VISIBLE );
        }
        // Runs after the membership checks and overrides them: the amount is hidden and the info
        // panel removed, while the charge label keeps its earlier visibility.
        if ( "METONICAPP".equals( KEnum.ChannelType.METONIC.getValue() ) ) {
            textView_charge.setVisibility( View.INVISIBLE );
            linearLayout_call_doctor_info.setVisibility( View.GONE );
        }
    }

    private void OnClick() {
        button_upgrade.setOnClickListener( view -> {
            Intent intent = new Intent(this, PackageActivity.class);
            startActivity(intent);
        } );

        linearLayout_chat.setOnClickListener( view -> {
            // Activate Chat
            if ( mUser.userCatalog.isActiveChat ) {
                Intent intent = new Intent(this, ChatHomeActivity.class);
                startActivity(intent);
            } else {
                Util.showNoGo(this);
            }
        } );

        linearLayout_appointment_booking.setOnClickListener( view -> {
            // Activate Appointment
            if ( mUser.userCatalog.isActiveAppointment ) {
                Intent intent = new Intent(this, SpecialityAppointmentSelectActivity.class);
                startActivity(intent);
            } else {
                Util.showNoGo(this);
            }
        } );

        linearLayout_call_now.setOnClickListener( view -> {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent intent = new Intent( Intent.ACTION_DIAL );
            intent.setData(Uri.parse("tel:" + TonicApplication.tonicApplication.getCustomerCareNumber()));
            startActivity( intent );
        } );
    }
}
