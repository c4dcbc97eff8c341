/*
 * Shows one health article handed over as JSON text in the CONTENT extra, then pages in related
 * articles and related questions below it. onCreate parses that JSON once. It renders the title,
 * date, image and body into a WebView, fills in the author, wires the share and bookmark buttons,
 * and derives two search keys: the comma-joined tag names and the category name. It then asks for
 * page one of each list. Later pages come from scroll listeners that fetch when the last item is
 * on screen. Each fetch runs in an AsyncTask whose main-thread steps set and clear an in-flight
 * flag and advance a page counter shared with the listeners.
 */
package com.dorvevik.tonicapp.feature.healtharticle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.activity.SpecialityAppointmentSelectActivity;
import com.dorvevik.tonicapp.shared.api.CassAPICall;
import com.dorvevik.tonicapp.shared.api.QandaAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.HealthArticlesAdapter;
import com.dorvevik.tonicapp.ux.Adapters.QandaAdapter;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthArticleDetailActivity extends AppCompatActivity {


    private HealthArticlesAdapter healthArticlesAdapter;
    RecyclerView recyclerView;
    RecyclerView qandaRecyclerView;
    private Toolbar toolbar;
    /**
     * When true, the next onScrolled that sees the last item fires a fetch and clears this flag. A
     * drag that starts while no page is pending sets it again. Starting true means no drag is
     * needed before the first check.
     */
    private boolean questionLoading = true;
    private boolean articleLoading = true;
    // A page on its way: a drag then must not ask for the same page again.
    private boolean questionInFlight = false;
    private boolean articleInFlight = false;
    /**
     * The next page to ask for. It grows by one only when a page comes back non-empty, so an empty
     * or failed page is asked for again after a later drag.
     */
    private int articlePageCounter = 1;
    private int questionPageCounter = 1;

    CassAPICall cassAPICall;
    QandaAPICall qandaAPICall;

    /**
     * Scratch values from the latest onScrolled of the article list. The three Question fields
     * below hold the same values for the question list.
     */
    int pastVisiblesItems = 0;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItemsQuestion = 0;
    int visibleItemCountQuestion = 0;
    int totalItemCountQuestion = 0;
    LinearLayoutManager llm;
    LinearLayoutManager llmQanda;
    /**
     * Every tag name of the article followed by a comma: tags a and b give "a,b,". It is sent as
     * the tag filter for related articles.
     */
    String parameter = "";
    /**
     * The article's category name, sent as the topic for related questions.
     */
    String articleTopic = "";
    String current_language;

    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;
    Gson gson;

    private QandaAdapter qandaAdapter;
    User mUser;
    ImageView ivCross;
    RelativeLayout rlRenownedDoctorCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {//Initial Setup Of Components and required variables
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_articles_detail);
        cassAPICall = new CassAPICall(this);
        qandaAPICall = new QandaAPICall(this);

        // Any device language other than the English resource value falls back to Bangla; a French
        // device, for example, gets the Bangla value.
        String locale = getResources().getConfiguration().locale.getLanguage();
        if(locale.equalsIgnoreCase(getString(R.string.LANGUAGE_ENGLISH))) {
            current_language = getString(R.string.LANGUAGE_ENGLISH);
        }
        else {
            current_language = getString(R.string.LANGUAGE_BANGLA);
        }


        // Both branches make the status bar show. Older versions drop the fullscreen window flag,
        // and newer ones reset the system UI flags to visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        toolbar = findViewById(R.id.article_details_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        gson = new Gson();

        // The signed-in user is kept as JSON in the default preferences. The doctor card below
        // reads its catalog to decide where a tap goes.
        String user_string = preferences.getString(getString(R.string.USER),"");
        mUser = gson.fromJson(user_string, User.class);

        healthArticlesAdapter = new HealthArticlesAdapter(this,true);
        recyclerView = findViewById(R.id.health_channel_articles_list);
        recyclerView.setAdapter(healthArticlesAdapter);
        recyclerView.setHasFixedSize(true);
        // Both lists scroll sideways. Their layout managers are kept in fields because the scroll
        // listeners read positions from them.
        llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);


        qandaAdapter = new QandaAdapter(this,true);
        qandaRecyclerView = findViewById(R.id.related_questions_list);
        qandaRecyclerView.setAdapter(qandaAdapter);
        qandaRecyclerView.setHasFixedSize(true);
        llmQanda = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        qandaRecyclerView.setLayoutManager(llmQanda);

        //backpress enable from toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        rlRenownedDoctorCard = findViewById(R.id.rlRenownedDoctorCard);
        ivCross = findViewById(R.id.cross);
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                rlRenownedDoctorCard.setVisibility(View.GONE);
            }
        });
        //Check membership active
        rlRenownedDoctorCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Users with active appointments go on to choose a speciality. Others get an
                // upgrade prompt naming their current catalog title.
                if (mUser.userCatalog.isActiveAppointment){
                    Intent i = new Intent(HealthArticleDetailActivity.this, SpecialityAppointmentSelectActivity.class);
                    HealthArticleDetailActivity.this.startActivity(i);
                }else{
                    Utility.upgradePackageAlert(mUser.userCatalog.catalogTitle,HealthArticleDetailActivity.this);
                }
            }
        });

        this.setRecyclerViewScrollListener();
        // The article arrives as JSON text, the same form a bookmark stores.
        String data = getIntent().getExtras().getString("CONTENT");


        // If any key read below is missing, the rest of this block is skipped. The two first-page
        // requests after it still run, with whatever parameter and articleTopic hold by then; both
        // are empty if the failure came first.
        try {

            final JSONObject jsonObject= new JSONObject(data);
            ImageView authorImage = findViewById(R.id.author_image);
            ImageView bookmark = findViewById(R.id.bookmark);
            TextView authorName = findViewById(R.id.author_name);
            CircleImageView shareButton = findViewById(R.id.share);
            authorName.setText(jsonObject.getJSONObject("meta").getString("author"));

            // An empty author_image string leaves the layout's own image in place.
            if(jsonObject.getJSONObject("meta")!=null && !jsonObject.getJSONObject("meta").getString("author_image").isEmpty()){
                Picasso.get()
                        .load(jsonObject.getJSONObject("meta").getString("author_image"))
                        .into(authorImage);
            }
            loadWebView(jsonObject);
            // Tag names are joined in array order with a comma after each. Tags "diet" and "sleep"
            // give "diet,sleep,".
            for (int i = 0 ; i<jsonObject.getJSONObject("tags").getJSONArray("data").length();i++){
                parameter = parameter + ((JSONObject)jsonObject.getJSONObject("tags").getJSONArray("data").get(i)).getString("name") +",";
            }
            articleTopic = jsonObject.getJSONObject("category").getJSONObject("data").getString("name");

            // Bookmarks live in a separate preferences file named Tonic, one entry per article id
            // holding the whole article JSON. Any stored entry marks this article as bookmarked.
            SharedPreferences sharedPreferences = getSharedPreferences("Tonic", MODE_PRIVATE);
            String article = sharedPreferences.getString(jsonObject.getString("id"),null);
            if(article!=null){
                bookmark.setImageResource(R.drawable.bookmarked);
            }
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/html");
                        // Only the article link is shared, as the message text. A missing
                        // article_uri ends the tap with nothing shown.
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                jsonObject.getJSONObject("meta").getString("article_uri"));
                        startActivity(Intent.createChooser(sendIntent,"Share using"));
                    } catch (JSONException e) {
                    }

                }
            });
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sharedPreferences = getSharedPreferences("Tonic", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    try {
                        // The entry is written under the article id, so tapping again rewrites the
                        // same entry and the icon stays bookmarked.
                        editor.putString(jsonObject.getString("id"),jsonObject.toString());
                        editor.apply();
                        bookmark.setImageResource(R.drawable.bookmarked);
                    } catch (JSONException e) {
                    }

                }
            });


        } catch (JSONException e) {
        }
        // The lists are empty, so onScrolled cannot ask for their first pages.
        updateArticlesRecyclerView(articlePageCounter);
        updateQuestionRecyclerView(questionPageCounter);
    }

    @Override
    protected void attachBaseContext(Context base) {//Language Update
        // This activity's resources come from the wrapped context, so the locale read in onCreate
        // is the one it supplies.
        super.attachBaseContext(Util.getLocaleContextWrapper(base));
    }

    private void listOnClick(){
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(HealthArticleDetailActivity.this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    Intent start_detail = new Intent(HealthArticleDetailActivity.this, HealthArticleDetailActivity.class);
                    start_detail.putExtra("CONTENT", healthArticlesAdapter.mDataList.getJSONObject(position).toString());
                    HealthArticleDetailActivity.this.startActivity(start_detail);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void setRecyclerViewScrollListener() {//Inserting New Views Of Articles and Questions
        RecyclerView.OnScrollListener articleRecylcerViewScrollListner = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A drag re-arms the check only when no article page is pending, so at most one
                // article request is out at a time.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING && !articleInFlight) {
                    articleLoading = true;

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = llm.getChildCount();
                totalItemCount = llm.getItemCount();
                pastVisiblesItems = llm.findFirstVisibleItemPosition();
                if (articleLoading) {
                    // This is true once the last item is on screen. With 5 items, the first
                    // visible at position 2 and 3 on screen, 3 + 2 >= 5, so the next page is asked
                    // for. Clearing the flag first stops later scroll events from repeating the
                    // request before the next drag.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        articleLoading = false;
                        Log.v("...", "Last Item Wow !");
                        updateArticlesRecyclerView(articlePageCounter);
                    }
                }
            }
        };
        RecyclerView.OnScrollListener questionRecyclerViewScrollListner = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This mirrors the article list: no re-arm while a question page is pending.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING && !questionInFlight) {
                    questionLoading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCountQuestion = llmQanda.getChildCount();
                totalItemCountQuestion = llmQanda.getItemCount();
                pastVisiblesItemsQuestion = llmQanda.findFirstVisibleItemPosition();
                if (questionLoading) {
                    // This uses the same last-item test as the article list. With 4 questions, the
                    // first visible at position 1 and 3 on screen, 3 + 1 >= 4 fires a fetch.
                    if ( (visibleItemCountQuestion + pastVisiblesItemsQuestion) >= totalItemCountQuestion) {
                        questionLoading = false;
                        Log.v("...", "Last Item Wow !");
                        updateQuestionRecyclerView(questionPageCounter);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(articleRecylcerViewScrollListner);
        qandaRecyclerView.addOnScrollListener(questionRecyclerViewScrollListner);

    }

    /**
     * Reads parameter at call time, so every page uses the tags gathered in onCreate.
     */
    private void updateArticlesRecyclerView(int page_number) {
        getRelatedArticles(page_number,parameter);
    }
    /**
     * Reads articleTopic at call time, the category name gathered in onCreate.
     */
    private void updateQuestionRecyclerView(int page_number) {
        getRelatedQuestions(articleTopic, page_number);
    }

    /**
     * Builds one HTML page: a header with the encoded title and creation date, then the lead
     * image, then the description inserted as markup, closed by back. A missing key throws before
     * loading, so nothing is loaded into the WebView.
     */
    private void loadWebView(JSONObject webData) {
        try {
            WebView healthArticleDetailWebview = findViewById(R.id.webview_health_article_detail);

            // Spaces in the image URL become %20 before HTML encoding, so "a b.jpg" becomes
            // "a%20b.jpg" inside the src attribute.
            final String imageTag ="<img src=\""+ TextUtils.htmlEncode(webData.getString("image").replace(" ", "%20")) +"\" style=\"max-width:100%; width: auto; height: auto;\" /> ";
            final String back = "</div><br/><br/><br/> </div></body></html>";
            // Every img tag in the description gets an inline style, so its images shrink to the
            // page width instead of overflowing.
            final String front = "<html><head></head><style type=\\\"text/css\\\">@font-face {font-family: solaimanlipi;src: url(\"file:///res/raw/solaimanlipi.ttf\")}body {font-family: solaimanlipi;font-size: medium;text-align: justify;}}</style> <body style=\"margin:0;\"> <div><div style=\"margin-left:25px;margin-right:25px;margin-top:25px\"> <h2 style=\"font-family:solaimanlipi;font-weight:300;margin-bottom:0px;\">"+ TextUtils.htmlEncode(webData.getString("name"))+"</h2> <p style=\"color:#bababa;font-size:12px;font-weight:100;\">"+TextUtils.htmlEncode(webData.getJSONObject("meta").getString("created_on")) +"</p></div> "+imageTag+"  <div style=\"font-size:12px;margin-left:15px;margin-right:15px;\">" + webData.getString("description").replace("<img","<img style=\"max-width:100%; width: auto; height: auto;\"")+ back;

            healthArticleDetailWebview.getSettings().setJavaScriptEnabled(false);
            // Relative URLs in the page resolve against the res/raw base, and JavaScript stays off
            // for this content.
            healthArticleDetailWebview.loadDataWithBaseURL("file:///res/raw/", front, "text/html", "UTF-8", null);

        } catch (JSONException e) {
        }
    }

    /**
     * Fetches one page of related articles off the main thread. An IOException turns into a null
     * result, which leaves the list and the page counter unchanged.
     */
    private void getRelatedArticles(final int page_number, final String tags){
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    return cassAPICall.getRelatedArticles(current_language,""+page_number,tags);
                } catch (IOException e) {
                    return null;
                }
            }
            @Override
            protected void onPostExecute(JSONArray result) {
                super.onPostExecute(result);
                // The flag is cleared before the result is checked, so even a failed page lets the
                // next drag re-arm loading.
                articleInFlight = false;
                if(result != null) {
                    try {
                        // Page 1 replaces the list and later pages add to its end. Only a
                        // non-empty page moves the counter on.
                        if(page_number == 1) healthArticlesAdapter.setData(result);
                        else healthArticlesAdapter.appendData(result);
                        if(result.length() > 0 ) articlePageCounter++;
                    } catch (Exception e) {
                    }
                }
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This runs on the main thread inside execute(), so the flag is already set when
                // the call returns.
                articleInFlight = true;
            }
        }.execute();
    }
    /**
     * Mirrors getRelatedArticles for questions: the topic and page go to the Q&A call, and a
     * failure returns null and changes nothing.
     */
    private void getRelatedQuestions(final String topic, final int page_number){
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    return qandaAPICall.getRelatedQuestions(current_language,topic,""+page_number);
                } catch (IOException e) {
                    return null;
                }
            }
            @Override
            protected void onPostExecute(JSONArray result) {
                super.onPostExecute(result);
                // Cleared before the null check, for the same reason as articleInFlight.
                questionInFlight = false;
                if(result != null) {
                    try {
                        // Page 1 replaces the questions and later pages append. An empty page
                        // keeps the counter, so that page is asked for again.
                        if(page_number == 1) qandaAdapter.setData(result);
                        else qandaAdapter.appendData(result);
                        if(result.length() > 0 ) questionPageCounter++;
                    } catch (Exception e) {
                    }
                }
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Set before the background request starts, so a drag in the meantime cannot
                // re-arm questionLoading.
                questionInFlight = true;
            }
        }.execute();
    }
}
