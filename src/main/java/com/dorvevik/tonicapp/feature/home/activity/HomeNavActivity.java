/*
 * Home screen that holds HomeFragment in home_container and turns each options-menu item into a
 * screen. Most items start an activity, while the health mart replaces the home fragment in place.
 * A local broadcast receiver is registered in onCreate and unregistered in onDestroy. It recreates
 * the activity so attachBaseContext applies the locale again.
 */
package com.dorvevik.tonicapp.feature.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.healtharticle.HealthArticlesActivity;
import com.dorvevik.tonicapp.feature.home.fragment.HomeFragment;
import com.dorvevik.tonicapp.feature.healtharticle.SavedArticlesActivity;
import com.dorvevik.tonicapp.feature.discount.old.DiscountHubActivity;
import com.dorvevik.tonicapp.feature.medicinemart.fragment.HealthMartFragment;
import com.dorvevik.tonicapp.feature.medicinemart.ui.MediMartActivity;
import com.dorvevik.tonicapp.feature.profile.AddFamilyMemberActivity;
import com.dorvevik.tonicapp.feature.profile.PrescriptionActivity;
import com.dorvevik.tonicapp.feature.profile.ProfileActivity;
import com.dorvevik.tonicapp.feature.appointment.old.DoctorAdviceListActivity;
import com.dorvevik.tonicapp.feature.cash.TonicCashActivity;
import com.dorvevik.tonicapp.feature.live_doctor.ui.AllVideoAppointmentActivity;
import com.dorvevik.tonicapp.feature.tonic_package.PackageStatusActivity;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.shared.util.customtab.WebviewActivity;
import com.dorvevik.tonicapp.ux.Activity.ActivityLogActivity;
import com.dorvevik.tonicapp.ux.Activity.ChooseSmsHealthTipsActivity;
import com.dorvevik.tonicapp.ux.Activity.MyHealthTopicsActivity;
import com.dorvevik.tonicapp.ux.Activity.NotificationActivity;
import com.dorvevik.tonicapp.ux.Activity.SettingsActivity;
import com.dorvevik.tonicapp.ux.Activity.SupportActivity;

/**
 * Home: hosts the home feed and the health mart, and leads to the screens that nothing else
 * starts through its menu.
 */
public class HomeNavActivity extends AppCompatActivity {

    /** A language change in the settings rebuilds home in the new language. */
    private final BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recreating runs attachBaseContext again, so every text reloads in the new locale.
            recreate();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale wrapper must be applied here, before any resources are read.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_nav);
        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        // Registration is local to the app, and its pairing with onDestroy keeps one registration
        // per activity instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(profileUpdateReceiver,
                new IntentFilter("BROADCAST_PROFILE_UPDATE"));
        // Home is added only on first creation. After a recreate the fragment manager restores the
        // existing fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, HomeFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes before super.onDestroy, while the instance is still live.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_nav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true so the event goes no further.
        if (item.getItemId() == R.id.menu_package_status) {
            startActivity(new Intent(this, PackageStatusActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_health_articles || item.getItemId() == R.id.menu_saved_articles) {
            // One branch serves both article items and chooses the screen from the item id.
            startActivity(new Intent(this, item.getItemId() == R.id.menu_health_articles ? HealthArticlesActivity.class : SavedArticlesActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_discount_hub) {
            startActivity(new Intent(this, DiscountHubActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_cash_claim) {
            startActivity(new Intent(this, TonicCashActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_video_appointments) {
            startActivity(new Intent(this, AllVideoAppointmentActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_health_mart_shop) {
            // The back-stack entry makes Back bring the home feed back instead of leaving the
            // activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new HealthMartFragment()).addToBackStack(null).commit();
            return true;
        }
        if (item.getItemId() == R.id.menu_medi_mart) {
            startActivity(new Intent(this, MediMartActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_add_family_member) {
            startActivity(new Intent(this, AddFamilyMemberActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_prescriptions) {
            startActivity(new Intent(this, PrescriptionActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_doctor_advice || item.getItemId() == R.id.menu_doctor_prescription) {
            startActivity(new Intent(this, DoctorAdviceListActivity.class)
                    .putExtra(getString(R.string.DOCTOR_ADVICE_LIST), item.getItemId() == R.id.menu_doctor_advice));
            return true;
        }
        int id = item.getItemId();
        // The chain maps the remaining ids to screens that take no extras, and gives null when
        // none match.
        Class<?> screen = id == R.id.menu_notifications ? NotificationActivity.class
                : id == R.id.menu_health_topics ? MyHealthTopicsActivity.class
                : id == R.id.menu_profile ? ProfileActivity.class
                : id == R.id.menu_sms_tips ? ChooseSmsHealthTipsActivity.class
                : id == R.id.menu_activity_log ? ActivityLogActivity.class
                : id == R.id.menu_settings ? SettingsActivity.class
                : id == R.id.menu_support ? SupportActivity.class : null;
        if (screen != null) {
            startActivity(new Intent(this, screen));
            return true;
        }
        if (id == R.id.menu_about) {
            // The about URL comes from resources and travels under the EXTRA_URL key that
            // AboutWebviewActivity reads.
            startActivity(new Intent(this, AboutWebviewActivity.class).putExtra(WebviewActivity.EXTRA_URL, getString(R.string.about_url)));
            return true;
        }
        // Unmatched items go to the framework.
        return super.onOptionsItemSelected(item);
    }
}
