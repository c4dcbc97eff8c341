/*
 * Shows the details of one past discount use, passed in as a JSON string. onCreate sets up the
 * toolbar and system UI, then parses the "discount_history" extra into a DiscountHistory model. It
 * fills the title with the partner's name, loads the partner logo with Picasso, and shows the
 * requested-on date. attachBaseContext runs before onCreate, so every string read here resolves in
 * the app's chosen locale.
 */
package com.dorvevik.tonicapp.feature.discount.old;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.DiscountHistory;
import com.dorvevik.tonicapp.shared.util.DateHelper;
import com.dorvevik.tonicapp.shared.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountHistoryDetailActivity extends AppCompatActivity {

    TextView txtViewTitle, txtViewPlaceType, txtViewAvailed;
    ImageView imageView;

    public String current_language;
    Gson gson;

    DiscountHistory discountHistory;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before it attaches makes getString and the layout use the
        // app's locale, not the device default.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_history_detail);

        // Below Jelly Bean the fullscreen flag is cleared; on newer versions the system UI
        // visibility is reset to visible, so the status bar shows in both cases.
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
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gson = new Gson();

        // The language is English only when the locale's language code equals the English string
        // resource, ignoring case; any other language falls back to Bangla.
        if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(getString(R.string.LANGUAGE_ENGLISH))) {
            current_language = getString(R.string.LANGUAGE_ENGLISH);
        } else {
            //Bangla
            current_language = getString(R.string.LANGUAGE_BANGLA);
        }

        //Controllers
        imageView = findViewById(R.id.imageView);
        txtViewTitle = findViewById(R.id.txtViewTitle);
        txtViewPlaceType = findViewById(R.id.txtViewPlaceType);
        txtViewAvailed = findViewById(R.id.txtViewAvailed);

        if (getIntent().getExtras() != null) {
            try {
                // The extra holds the record serialized as a JSON string; a JSONException is
                // swallowed and leaves discountHistory unassigned.
                JSONObject obj_discount_history = new JSONObject(getIntent().getExtras().getString("discount_history"));
                discountHistory = new DiscountHistory(obj_discount_history);
            } catch (JSONException e) {

            }
        }
        //Setting Parameters
        if (discountHistory.getPartner() != null) {
            txtViewTitle.setText(discountHistory.getPartner().getName());
            // The logo loads only when its URL is non-empty. Spaces become %20 so the URL stays
            // valid, fit() scales the image to the view, and the progress animation shows while it
            // loads.
            if (!discountHistory.getPartner().getLogo().equalsIgnoreCase("")) {
                Picasso.get()
                        .load(discountHistory.getPartner().getLogo().replace(" ", "%20"))
                        .fit()
                        .placeholder(R.drawable.progress_animation)
                        .into(imageView);
            }
        }

        // The "availed" text is the record's requested-on date, formatted by DateHelper's third
        // date format.
        txtViewAvailed.setText(DateHelper.formatDate3(discountHistory.getRequestedon()));
    }
}
