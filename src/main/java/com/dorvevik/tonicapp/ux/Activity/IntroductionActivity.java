/*
 * Shows a swipeable introduction built from IntroductionFragment pages, lets the user switch the
 * app language between English and Bangla, and hands off to the login screen. onCreate reads the
 * saved language to preselect a radio button, links the pager to a row of indicator radio buttons,
 * and then checks the launching intent for a Firebase dynamic link. Picking a language saves it to
 * the default shared preferences, applies the locale, and restarts the app from SplashActivity,
 * closing this screen. When the METONIC channel value equals "METONICAPP", the pager has four
 * pages instead of five, and the language picker and fifth indicator are hidden.
 */
package com.dorvevik.tonicapp.ux.Activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.auth.LoginActivity;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.shared.util.customtab.WebviewActivity;
import com.dorvevik.tonicapp.ux.Fragment.IntroductionFragment;

import java.util.Locale;

public class IntroductionActivity extends FragmentActivity
{
	/**
	 * Page count for the default channel. Each index from 0 to count minus 1 has its own indicator
	 * radio button in onPageSelected.
	 */
	private static final int NUM_PAGES       = 5;
	private static final int NUM_PAGES_METONIC       = 4;

	SharedPreferences preferences;
	Button button_proceed;
	RadioGroup radioGroup;
	RadioButton radioButtonBn;
	RadioButton radioButtonEn;
	Locale myLocale;
	String currentLang;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private LinearLayout layoutLanguageSelection;

	/**
	 * Wraps the base context through Util.getLocaleContextWrapper before any resources are
	 * resolved, so strings and layouts load through the wrapped context.
	 */
	@Override protected void attachBaseContext(Context newBase) { super.attachBaseContext(Util.getLocaleContextWrapper(newBase)); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_introduction);

		// Before Jelly Bean the fullscreen window flag is cleared. From Jelly Bean on, the system
		// UI visibility is reset to visible instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(IntroductionActivity.this);
		radioButtonBn = findViewById(R.id.radioButtonBn);
		radioButtonEn = findViewById(R.id.radioButtonEn);

		//set selected language from the saved preference
		if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())){
			currentLang = preferences.getString(getString(R.string.APP_LANGUAGE), getString(R.string.LANGUAGE_ENGLISH));
		}else{
			currentLang = preferences.getString(getString(R.string.APP_LANGUAGE), getString(R.string.LANGUAGE_ENGLISH));
		}

		// The check uses contains, not equals. A stored value containing the English string
		// selects English, and any other value selects the Bangla button.
		if(currentLang.contains(getString(R.string.LANGUAGE_ENGLISH))){
			radioButtonEn.setChecked(true);
		}else{
			// This preselection runs before the change listeners below are attached. The
			// programmatic setChecked calls therefore never reach setLocale, which would otherwise
			// save the language and restart the app on every launch.
			radioButtonBn.setChecked(true); radioButtonEn.setChecked(false);
		}


		// onCheckedChanged runs on every state change of this button, checked or unchecked. Only
		// the button that becomes checked saves its language.
		radioButtonEn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked) setLocale(getString(R.string.LANGUAGE_ENGLISH));
			}
		});

		radioButtonBn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
                if (isChecked) setLocale(getString(R.string.LANGUAGE_BANGLA));
			}
		});


		radioGroup = findViewById(R.id.radiogroup);
		button_proceed = findViewById(R.id.intro_button_get_started);
		// Instantiate a ViewPager and a PagerAdapter.
		mPager = findViewById(R.id.pager);
		// getFragmentManager is the framework manager, matching the android.app Fragment type that
		// the legacy FragmentStatePagerAdapter works with.
		mPagerAdapter = new IntroductionPagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		layoutLanguageSelection = findViewById(R.id.layoutLanguageSelection);
		// The METONIC channel has no language picker, so its container is removed from layout.
		if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())){
			layoutLanguageSelection.setVisibility(View.GONE);
		}
		RadioButton radioButtonFive = findViewById(R.id.radioButton_five);
		if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())){
			radioButtonFive.setVisibility(View.GONE);
		}

		// Keeps the indicator in step with swipes. Positions 0 to 4 each check one radio button,
		// and anything else checks none. invalidateOptionsMenu then makes onCreateOptionsMenu
		// rebuild the Previous/Next labels for the new page.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					radioGroup.check(R.id.radioButton_one);
				} else if (position == 1) {
					radioGroup.check(R.id.radioButton_two);
				} else if (position == 2) {
					radioGroup.check(R.id.radioButton_three);
				} else if (position == 3) {
					radioGroup.check(R.id.radioButton_four);
				} else if (position == 4) {
					radioGroup.check(R.id.radioButton_five);
				}
				invalidateOptionsMenu();
			}
		});
		// Runs after all views are looked up, because the click listener uses button_proceed.
		buttonClickProceed();
		handleDynamicLink();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.fragment_introduction, menu);
		// Previous is disabled on page 0. Next is added in code, and its label switches to
		// action_finish on the last page. For example, with 5 pages the label switches at index 4.
		menu.findItem(R.id.action_previous).setEnabled(mPager.getCurrentItem() > 0);
		MenuItem item = menu.add(Menu.NONE, R.id.action_next, Menu.NONE,
				(mPager.getCurrentItem() == mPagerAdapter.getCount() - 1)
						? R.string.action_finish
						: R.string.action_next);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar home action navigates up to HomeNavActivity.
				NavUtils.navigateUpTo(this, new Intent(this, HomeNavActivity.class));
				return true;
			case R.id.action_previous:
				// Previous and Next move the pager one page from its current item.
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				return true;
			case R.id.action_next:
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks Firebase Dynamic Links to resolve the intent that launched this activity. Because the
	 * listeners are registered with this activity, the Tasks API removes them when the activity
	 * stops.
	 */
	private void handleDynamicLink() {
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(this, data -> {
                // The resolved data is null when the intent carries no dynamic link. In that case,
                // and when the link itself is null, nothing happens.
                Uri deepLink = null;
                if (data != null) {
                    deepLink = data.getLink();
                }
                if (deepLink == null)
                    return;
					// The link path is checked before use because Uri.getPath can return null.
					if(deepLink.getPath() != null) {
						// Only links whose path contains the Mytonic value open WebviewActivity,
						// with the full link as its URL extra.
						if (deepLink.getPath().contains(KEnum.DeepLink.Mytonic.getValue()))  //open webview for the mytonic link
						{
							Intent intent = new Intent(this, WebviewActivity.class);
							intent.putExtra(WebviewActivity.EXTRA_URL, deepLink.toString());
							this.startActivity(intent);
						} else
						{
							final Intent marketIntent = new Intent();
							marketIntent.setAction(Intent.ACTION_VIEW);
							marketIntent.setData(Uri.parse(deepLink.toString()));
						}

						Log.d("HomeNavActivity", "getDynamicLink: " + deepLink);
					}else{
						final Intent marketIntent = new Intent();
						marketIntent.setAction(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse(deepLink.toString()));
					}
            }).addOnFailureListener(this, e -> Log.w("HomeNavActivity", "getDynamicLink:onFailure", e));
	}
	/**
	 * Opens LoginActivity and finishes this screen, so Back from login does not return to the
	 * introduction.
	 */
	private void buttonClickProceed()
	{
		button_proceed.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(IntroductionActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Saves the language with commit, a synchronous write, so the value is stored before the
	 * restart below. From API 17 on, the locale is set through Configuration.setLocale; older
	 * versions set the locale field and call updateConfiguration. SplashActivity is then started
	 * in a new task and this activity finishes, so screens are rebuilt after the change.
	 */
	public void setLocale(String lang) {
		Log.d("INTRO1",lang);
		SharedPreferences.Editor sh_editor = preferences.edit();
		sh_editor.putString(getString(R.string.APP_LANGUAGE), lang);
		sh_editor.commit();

		myLocale = new Locale(lang);
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		DisplayMetrics displayMetrics = res.getDisplayMetrics();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(myLocale);
			getApplicationContext().createConfigurationContext(config);
		} else {
			config.locale = myLocale;
			res.updateConfiguration(config, displayMetrics);
		}
		Intent refresh = new Intent(IntroductionActivity.this, SplashActivity.class);
		refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(refresh);
		finish();
	}

	/**
	 * Creates a fresh IntroductionFragment per position. As a state pager adapter, it may destroy
	 * off-screen fragments and keep only their saved state.
	 */
	private class IntroductionPagerAdapter extends FragmentStatePagerAdapter {
		public IntroductionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return IntroductionFragment.create(position);
		}

		@Override
		public int getCount() {
			// Returns 4 for the METONIC channel and 5 otherwise. This count also drives the Finish
			// label in onCreateOptionsMenu.
			if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())){
				return NUM_PAGES_METONIC;
			}else{
				return NUM_PAGES;
			}
		}
	}
}
