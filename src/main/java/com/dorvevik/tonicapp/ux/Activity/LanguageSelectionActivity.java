/*
 * Lets the user choose Bangla or English, highlights the chosen button, and then moves on to
 * IntroductionActivity. The initial highlight comes from the language of the current resource
 * configuration. Tapping a language saves it under APP_LANGUAGE, updates the resources' locale,
 * and restarts through SplashActivity, finishing this screen. Proceed instead stores
 * IS_LANGUAGE_SELECTED as true and opens the introduction.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.dorvevik.tonicapp.R;

import java.util.Locale;

public class LanguageSelectionActivity extends Activity
{

	SharedPreferences preferences;
	Button            button_bangla;
	Button            button_english;
	Button            button_proceed;
	Locale          myLocale;



	/**
	 * Window flags are set before the layout is inflated. The click handlers are wired after
	 * mapControllers because they use the button fields it fills.
	 */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		setContentView(R.layout.activity_language_selection);
		preferences = PreferenceManager.getDefaultSharedPreferences(LanguageSelectionActivity.this);

		mapControllers();
		buttonClickBangla();
		buttonClickEnglish();
		buttonClickProceed();
	}

	private void mapControllers()
	{
		button_bangla = findViewById(R.id.button_bangala);
		button_english = findViewById(R.id.button_english);
		button_proceed = findViewById(R.id.button_proceed);

		// Reads the language code of the active resource locale. "en", in any case, highlights
		// English, and every other code highlights Bangla.
		String currentLang = getResources().getConfiguration().locale.getLanguage();
		if(currentLang.equalsIgnoreCase("en")){
			button_english.setBackground(ContextCompat.getDrawable(
					LanguageSelectionActivity.this,
					R.drawable.bg_button_rounded));
			button_bangla.setBackgroundColor(ContextCompat.getColor(
					LanguageSelectionActivity.this,
					R.color.transparent));
		}
		else{
			button_bangla.setBackground(ContextCompat.getDrawable(
					LanguageSelectionActivity.this,
					R.drawable.bg_button_rounded));
			button_english.setBackgroundColor(ContextCompat.getColor(
					LanguageSelectionActivity.this,
					R.color.transparent));
		}
	}



	 /**
	  * Highlights Bangla at once and then calls setLocale, which saves the choice, restarts
	  * through SplashActivity, and closes this screen.
	  */
	 private void buttonClickBangla()
	{
		button_bangla.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				button_bangla.setBackground(ContextCompat.getDrawable(
						LanguageSelectionActivity.this,
						R.drawable.bg_button_rounded));
				button_english.setBackgroundColor(ContextCompat.getColor(
						LanguageSelectionActivity.this,
						R.color.transparent));
				setLocale(getString(R.string.LANGUAGE_BANGLA));
			}
		});
	}


	/**
	 * Mirrors the Bangla handler with English highlighted and saved.
	 */
	private void buttonClickEnglish()
	{
		button_english.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				button_english.setBackground(ContextCompat.getDrawable(
						LanguageSelectionActivity.this,
						R.drawable.bg_button_rounded));
				button_bangla.setBackgroundColor(ContextCompat.getColor(
						LanguageSelectionActivity.this,
						R.color.transparent));
				setLocale(getString(R.string.LANGUAGE_ENGLISH));

			}
		});
	}

	private void buttonClickProceed()
	{
		button_proceed.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// apply updates the in-memory preferences immediately and writes them to disk in
				// the background before the introduction opens.
				SharedPreferences.Editor sh_editor = preferences.edit();
				sh_editor.putBoolean(getString(R.string.IS_LANGUAGE_SELECTED), true).apply();

				Intent intent = new Intent(LanguageSelectionActivity.this, IntroductionActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Re-reads the default preferences and saves the language with a synchronous commit. It
	 * updates the resource configuration's locale field on every API level, unlike
	 * IntroductionActivity, which picks the call by version. It then restarts in a new task via
	 * SplashActivity and finishes.
	 */
	public void setLocale(String lang) {

        preferences = PreferenceManager.getDefaultSharedPreferences(LanguageSelectionActivity.this);
		SharedPreferences.Editor sh_editor = preferences.edit();
		sh_editor.putString(getString(R.string.APP_LANGUAGE), lang);
		sh_editor.commit();

		myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
		Intent refresh = new Intent(LanguageSelectionActivity.this, SplashActivity.class);
		refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(refresh);

		finish();
	}
}
