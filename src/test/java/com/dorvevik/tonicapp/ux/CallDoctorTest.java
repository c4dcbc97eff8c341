package com.dorvevik.tonicapp.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Activity.UpgradePackageMessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CallDoctorTest extends UxTest {

    @Test
    public void theUpgradeMessageNamesThePackageAndDialsCareAfterConfirming() {
        signIn("8801700000353");
        UpgradePackageMessageActivity screen = launch(new Intent(app, UpgradePackageMessageActivity.class).putExtra("membershipType", "TONIC_BASIC"));
        assertTrue(((TextView) screen.findViewById(R.id.txtViewTitle2)).getText().toString().contains("Tonic Basic"));
        screen.findViewById(R.id.btnDial789).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TonicApplication.tonicApplication.getCustomerCareNumber(), dialed(nextStarted()));
    }
}
