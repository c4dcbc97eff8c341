/*
 * Lists the articles kept in the private "Tonic" preferences file and shows how many there are.
 * onCreate reads every entry of that file, keeps each value that parses as a JSON object, and
 * hands the resulting array to a HealthArticlesAdapter through setDataSaved. The User is read from
 * the default preferences, a different store, while sh_editor edits the "Tonic" file. A button
 * opens HealthArticlesNewActivity.
 */
package com.dorvevik.tonicapp.feature.healtharticle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.HealthArticlesAdapter;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedArticlesActivity extends AppCompatActivity {
    Button btnHealthTips;
    TextView txtViewCounter;
    JSONArray results;

    private Toolbar toolbar;
    private HealthArticlesAdapter healthArticlesAdapter;

    private static final String TAG = "SavedArticlesActivity";
     RecyclerView recyclerView;
    public String current_language;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;

    User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_articles);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        // The toolbar and list ids come from the metlife R class, not from this module's R.
        toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Any language other than the English code is treated as Bangla.
        if (SavedArticlesActivity.this.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(SavedArticlesActivity.this.getString(R.string.LANGUAGE_ENGLISH))) {
            current_language = SavedArticlesActivity.this.getString(R.string.LANGUAGE_ENGLISH);
        } else {
            current_language = SavedArticlesActivity.this.getString(R.string.LANGUAGE_BANGLA);
        }
        // Saved articles live in the "Tonic" file, separate from the default preferences that hold
        // the User on the next line.
        preferences = getSharedPreferences("Tonic", Context.MODE_PRIVATE);
        String json = PreferenceManager.getDefaultSharedPreferences(SavedArticlesActivity.this).getString(SavedArticlesActivity.this.getString(R.string.USER), "");
        mUser = new Gson().fromJson(json, User.class);
        sh_editor = preferences.edit();

        txtViewCounter = this.findViewById(R.id.txtViewCounter);
        btnHealthTips = this.findViewById(R.id.btnHealthTips);
        btnHealthTips.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SavedArticlesActivity.this, HealthArticlesNewActivity.class);
                startActivity(intent);
            }
        });
        results = new JSONArray();
        JSONObject result;
        // getAll returns every key in the file, and each value is read through toString, so
        // non-string entries are tried as well.
        Map<String,?> keys = preferences.getAll();

        for(String key : keys.keySet()) {
            try {
                // A value that is not JSON object text throws JSONException and is skipped, so
                // only parseable objects reach the list. Their order follows the map's key
                // iteration, which Map does not tie to the order of saving.
                result = new JSONObject(keys.get(key).toString());
                results.put(result);
            } catch (JSONException e) {

            }
        }

        // The count is the number of saved articles; entries that are not articles, such as
        // "Bookmark", are left out.
        int count = results.length();
        int index = count;

        if(index < 0) index = 0;
        // The text is the first counter string, the count and the second counter string, joined by
        // spaces. For example, 4 parsed objects show as counter_1, then 4, then counter_2.
        txtViewCounter.setText(getString(R.string.profile_article_counter_1) + " " + index + " " + getString(R.string.profile_article_counter_2));

        recyclerView = findViewById(com.dorvevik.tonicapp.metlife.R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        healthArticlesAdapter = new HealthArticlesAdapter(this,true);
        recyclerView.setAdapter(healthArticlesAdapter);
        // The adapter gets the array once in onCreate, so the file is reread only when the
        // activity is created again.
        healthArticlesAdapter.setDataSaved(results);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }
}
