/*
 * Checks the app's start-up paths against the test server: a first install going through language
 * and introduction to sign-in, sign-in by one-time code, refusal of bad input, a returning member
 * reaching home, and push token registration. Each test follows the activities the app starts, and
 * launches each one in turn, because Robolectric only records started activities without running
 * them.
 */
package com.dorvevik.tonicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dorvevik.tonicapp.feature.auth.LoginActivity;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.ux.Activity.IntroductionActivity;
import com.dorvevik.tonicapp.ux.Activity.LanguageSelectionActivity;
import com.dorvevik.tonicapp.ux.Activity.SplashActivity;
import com.google.gson.Gson;

import org.junit.Test;

import stubserver.routes.CoreRoutes;

public class StartUpTest extends AppTest {

    /**
     * Waits for the next started activity, fails unless it is the given screen, and returns its
     * intent so the test can launch it.
     */
    private Intent expect(Class<?> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Reads the member profile the app saved as JSON in the default preferences.
     */
    private User storedUser() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        return new Gson().fromJson(prefs.getString(app.getString(R.string.USER), ""), User.class);
    }

    @Test
    public void freshInstallLeadsThroughLanguageAndIntroductionToSignIn() {
        launch(SplashActivity.class);
        LanguageSelectionActivity language = launch(expect(LanguageSelectionActivity.class));
        language.findViewById(R.id.button_proceed).performClick();
        // The language choice must be saved before the introduction opens, or the splash would
        // show the language screen again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.IS_LANGUAGE_SELECTED), false));
        IntroductionActivity intro = launch(expect(IntroductionActivity.class));
        intro.findViewById(R.id.intro_button_get_started).performClick();
        expect(LoginActivity.class);
    }

    @Test
    public void signInWithTheCodeStoresTheMemberAndOpensHome() {
        // Marks the language as chosen so the login screen can be opened directly without the
        // splash redirecting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.IS_LANGUAGE_SELECTED), true).commit();
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextMobile)).setText("01711000001");
        login.findViewById(R.id.btnGetOtp).performClick();
        View otp = login.findViewById(R.id.layoutOtp);
        waitUntil(() -> otp.getVisibility() == View.VISIBLE);
        // The server keys codes by the full number, so local "01711000001" is looked up as
        // "8801711000001". The test reads the code the server issued.
        String code = server.area(CoreRoutes.class).otps.get("8801711000001");
        ((EditText) login.findViewById(R.id.editTextOtp)).setText(code);
        login.findViewById(R.id.btnVerify).performClick();

        // After verification the app goes back through the splash, which loads the profile before
        // opening home.
        launch(expect(SplashActivity.class));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean(app.getString(R.string.IS_USER_LOGED), false));
        assertEquals("GP", prefs.getString(app.getString(R.string.UserType), ""));
        expect(HomeNavActivity.class);
        assertEquals("8801711000001", storedUser().msisdn);
        // The membership type comes from the server's profile, not from anything the login screen
        // entered.
        assertEquals("TONIC_BASIC", storedUser().membershipType);
    }

    @Test
    public void aMalformedNumberOrAWrongCodeIsRefused() {
        LoginActivity login = launch(LoginActivity.class);
        EditText mobile = login.findViewById(R.id.editTextMobile);
        mobile.setText("0171100");
        login.findViewById(R.id.btnGetOtp).performClick();
        // A seven-digit number is refused on the device. The server map shows that no code was
        // ever requested for it.
        assertNotNull(mobile.getError());
        assertFalse(server.area(CoreRoutes.class).otps.containsKey("880171100"));

        mobile.setText("01911000002");
        login.findViewById(R.id.btnGetOtp).performClick();
        View otp = login.findViewById(R.id.layoutOtp);
        waitUntil(() -> otp.getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.editTextOtp)).setText("000000x");
        login.findViewById(R.id.btnVerify).performClick();
        TextView message = login.findViewById(R.id.txtLoginMessage);
        // The refusal text is read from the login screen once the server's answer has arrived, and
        // the member is not marked as signed in.
        waitUntil(() -> message.getText().toString().equals("The code is not valid."));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.IS_USER_LOGED), false));
    }

    @Test
    public void returningMemberLandsOnHomeWithTheProfileLoaded() {
        signIn("8801911000003");
        assertEquals("TONIC_BASIC", storedUser().membershipType);
        // signIn stores "GP" as the operator, so reading NON_GP here shows the splash replaced the
        // stored user with the server's profile.
        assertEquals("NON_GP", storedUser().operator);
        assertEquals("Tonic Basic", storedUser().userCatalog.catalogTitle);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.CATALOG), "").contains("TONIC_PREMIUM"));
    }

    @Test
    public void aCampaignTheServerNoLongerKnowsStillOpensHome() {
        // Points the member at a campaign code the server does not know. signIn's own check that
        // home opens is the whole assertion.
        server.area(CoreRoutes.class).member("8801911000006").getAsJsonObject("memberInfo").getAsJsonObject("campaign").addProperty("campaign_code", "ENDED_OFFER");
        signIn("8801911000006");   // the campaign lookup answers with an error; home opens all the same
    }

    @Test
    public void aNewPushTokenIsRegisteredOnTheMember() {
        signIn("8801911000004");
        // The token counts as registered only once it is both saved locally and recorded on the
        // member at the server.
        org.robolectric.Robolectric.setupService(firebase.MyFirebaseMessagingService.class).onNewToken("fcm-token-4");
        waitUntil(() -> "fcm-token-4".equals(PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.FIREBASE), "")));
        assertEquals("fcm-token-4", server.area(CoreRoutes.class).member("8801911000004").get("fcm_id").getAsString());
    }
}
