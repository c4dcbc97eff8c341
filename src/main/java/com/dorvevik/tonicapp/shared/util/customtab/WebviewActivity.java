/*
 * Loads the web page whose address arrives in the launching intent's EXTRA_URL extra into a
 * WebView with JavaScript enabled, under a toolbar with an up button. The private Client callback
 * hides the progress bar once the page finishes or a load error is reported, and the toolbar's
 * home item closes the activity.
 */
package com.dorvevik.tonicapp.shared.util.customtab;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class WebviewActivity extends AppCompatActivity {

    /**
     * Intent extra key under which callers must put the page address that onCreate passes to
     * setTitle and loadUrl.
     */
    public static final String EXTRA_URL = "extra.url";

    ProgressBar progressBar;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_webview );

        String targetURL = getIntent().getStringExtra( EXTRA_URL );

        Toolbar toolbar = findViewById( R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled( true );
        Utility.setPageTitle(toolbar, getString(R.string.more_menu_about_tonic));
        WebView webView = findViewById( R.id.webview );
        progressBar = findViewById( R.id.progress_bar );
        // The client is attached before loadUrl so that its callbacks already apply to this first
        // load and can hide the progress bar.
        webView.setWebViewClient( new Client() );
        webView.getSettings().setJavaScriptEnabled( true );
        setTitle( targetURL );
        webView.loadUrl( targetURL );
    }

    /**
     * Only a true argument changes anything; GONE also removes the bar from the layout, so the
     * WebView can take its space.
     */
    private void setHideProgress(boolean withGone) {
        if (withGone)
            progressBar.setVisibility( View.GONE );
    }

    /**
     * Both the error callback and the finished callback hide the bar, so it disappears whether the
     * load succeeds or fails.
     */
    private class Client extends WebViewClient {

        @Override
        public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error ) {
            super.onReceivedError( view, request, error );
            setHideProgress( true );
        }

        @Override
        public void onPageFinished( WebView view, String url ) {
            super.onPageFinished( view, url );

            setHideProgress( true );
        }
    }

    /**
     * The home item ends the activity and reports the event as handled by returning true; every
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
