package com.dorvevik.tonicapp.ux.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dorvevik.tonicapp.R;

/**
 * Tells the user that the discount is availed and its code is on the way by SMS; OK closes it.
 */
public class AvailDiscountSuccessDialog extends Dialog {

    public AvailDiscountSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avail_discount_success);
        findViewById(R.id.btnOk).setOnClickListener(v -> dismiss());
    }
}
