/*
 * Shows a checkout form with amount and wallet fields, a sale/auth choice preset to sale, and a
 * checkout button. The only action the button takes is a toast when both fields are empty.
 */
package com.dorvevik.tonicapp.feature.payment.activity.bkash.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvevik.tonicapp.R;

public class BkashActivity extends AppCompatActivity{

    private EditText amount, wallet;

    private RadioButton auth, sale;
    private Button buttonCheckOut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_bkash );

        amount = findViewById( R.id.checkout_amount );
        wallet = findViewById( R.id.checkout_wallet );
        sale = findViewById( R.id.intent_sale );
        auth = findViewById( R.id.intent_auth );
        // Sale starts checked so that one of the two choices is always selected when the screen
        // opens.
        sale.setChecked( true );
        buttonCheckOut = findViewById( R.id.buttonUrlCheckout );

        buttonCheckOut.setOnClickListener( v -> {
            // The check uses &&, so the toast appears only when both fields are empty. If either
            // field has text, the click does nothing here.
            if(amount.getText().toString().isEmpty() && wallet.getText().toString().isEmpty()){
                Toast.makeText( getApplicationContext(), "Please enter the field values", Toast.LENGTH_SHORT ).show();
            }
        } );

    }


}
