package com.dorvevik.tonicapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.feature.payment.Helper.NavPayment;
import com.dorvevik.tonicapp.feature.payment.activity.GeneralPaymentActivity;
import com.dorvevik.tonicapp.ux.Activity.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: the stand-in server runs, and screens start the way the app starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // the library's manifest (which declares Picasso's provider) is not merged under Robolectric
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper and waits for background work until the condition holds (at most 15 s). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The next activity the app started, waited for. */
    protected Intent nextStarted() {
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        ComponentName c = intent.getComponent();
        try {
            Class<T> type = (Class<T>) Class.forName(c.getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app, type));
    }

    /** Signs the member in as the sign-in screen leaves it, then lets the splash load profile and catalogs. */
    protected void signIn(String msisdn) {
        String token = server.issueToken(msisdn);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.IS_LANGUAGE_SELECTED), true)
                .putBoolean(app.getString(R.string.IS_USER_LOGED), true)
                .putString(app.getString(R.string.AGGR_TOKEN), token)
                .putString(app.getString(R.string.UserType), "GP")
                .putString(app.getString(R.string.USER), "{\"msisdn\":\"" + msisdn + "\",\"operator\":\"GP\"}")
                .commit();
        launch(SplashActivity.class);
        Intent home = nextStarted();
        assertTrue(home.getComponent().getClassName().equals(HomeNavActivity.class.getName()));
    }

    /** Opens the payment screen and hands it the gateway page's answer, as the page's script would (no script runs here). */
    protected void payOnPage(Intent pay) throws IOException {
        String page = new String(fetch(pay.getStringExtra(NavPayment.URL)), StandardCharsets.UTF_8);
        this.<GeneralPaymentActivity>launch(pay).tonicPayPaymentCallback(page.substring(page.indexOf("stringify(") + 10, page.lastIndexOf("))")));
    }

    /** The bytes at an address of the stand-in, fetched as a browser would (without the member's token). */
    protected static byte[] fetch(String url) throws IOException {
        try (okhttp3.Response res = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertTrue(url + " answered " + res.code(), res.isSuccessful());
            return res.body().bytes();
        }
    }

    /** Every visible text under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.append(t).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
