/*
 * Shows the page URL passed in WebviewActivity.EXTRA_URL through a data-bound layout driven by
 * AboutLiveDataViewModel. The toolbar gets the about title and an up arrow that acts as Back.
 */
package com.dorvevik.tonicapp.feature.home.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.databinding.ActivityAboutWebviewBinding;
import com.dorvevik.tonicapp.feature.home.model.AboutLiveDataViewModel;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.shared.util.customtab.WebviewActivity;
import com.dorvevik.tonicapp.ux.Helper.Utility;

/**
 * The about page of home's menu: the data-bound activity_about_webview showing the page it is
 * given (WebviewActivity.EXTRA_URL), with the progress bar until the page has loaded.
 */
public class AboutWebviewActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context gives this screen the app's chosen locale before any resources are
        // read.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAboutWebviewBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_about_webview);
        // A lifecycle owner is needed for LiveData in the binding to update the views.
        binding.setLifecycleOwner(this);
        binding.setViewmodel(new AboutLiveDataViewModel(getIntent().getStringExtra(WebviewActivity.EXTRA_URL)));
        Utility.setPageTitle(binding.tonicToolbar, getString(R.string.more_menu_about_tonic));
        setSupportActionBar(binding.tonicToolbar);
        // setSupportActionBar must run first, otherwise getSupportActionBar has no toolbar to
        // return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        binding.tonicToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
