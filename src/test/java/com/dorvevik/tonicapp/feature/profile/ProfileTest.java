/*
 * Exercises the profile area reached from the home menu under Robolectric: adding family members
 * against the age and ID rules, seeing them listed on the profile, and listing and sharing
 * prescriptions. fromHome() signs in and opens a menu screen, and bornAgo() builds birth dates
 * relative to today. submit() sets the relation, ID type and date, taps add, and returns the
 * latest toast. Accepted members are read back from the stub's MartRoutes submembers map, keyed by
 * number.
 */
package com.dorvevik.tonicapp.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubserver.routes.MartRoutes;

public class ProfileTest extends AppTest {

    /** Signs the member in and opens a screen from the home menu. */
    @SuppressWarnings("unchecked")
    private <T> T fromHome(String msisdn, int item) {
        signIn(msisdn);
        HomeNavActivity home = launch(HomeNavActivity.class);
        shadowOf(home).clickMenuItem(item);
        // The unchecked cast trusts the caller to name the activity that the menu item opens. A
        // wrong type fails with a ClassCastException where the result is assigned.
        return (T) launch(nextStarted());
    }

    /** A date of birth the given years and days ago. */
    private static String bornAgo(int years, int days) {
        Calendar c = Calendar.getInstance();
        // Years are taken off before days, so bornAgo(34, 300) lands 34 years and 300 days back,
        // still short of 35.
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    /**
     * Relation indices follow the spinner: 1 father, 2 mother, 3 wife, 4 child, as the error
     * checks and the profile labels show.
     */
    private String submit(AddFamilyMemberActivity screen, int relation, String dob) {
        ((Spinner) screen.findViewById(R.id.spinnerRelation)).setSelection(relation, false);
        // a child is verified by birth certificate, the others by National ID
        ((Spinner) screen.findViewById(R.id.spinnerVerificationType)).setSelection(relation == 4 ? 2 : 1, false);
        waitUntil(() -> true);
        ((EditText) screen.findViewById(R.id.editTxtDob)).setText(dob);
        screen.findViewById(R.id.btnAddMember).performClick();
        // Returns the latest toast, so a rejected try yields its error text. After a success the
        // caller waits for the screen to finish instead.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aFamilyMemberIsAddedOnlyWithinTheAgeRules() {
        String msisdn = "8801700000511";
        AddFamilyMemberActivity screen = fromHome(msisdn, R.id.menu_add_family_member);
        ((EditText) screen.findViewById(R.id.editTextFullName)).setText("Karim Uddin");
        ((EditText) screen.findViewById(R.id.editTextVerification)).setText("1234567890");
        screen.findViewById(R.id.radioGenderMale).performClick();

        // An empty date is refused with the date-of-birth error.
        assertEquals(app.getString(R.string.add_submember_verification_dob_error), submit(screen, 1, ""));
        // the date comes from the picker, shown on the platform fragment manager
        screen.findViewById(R.id.editTxtDob).performClick();
        waitUntil(() -> screen.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        screen.getFragmentManager().findFragmentByTag("Datepickerdialog").getView()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Pressing OK without moving the picker fills in today, which is bornAgo(0, 0).
        assertEquals(bornAgo(0, 0), ((EditText) screen.findViewById(R.id.editTxtDob)).getText().toString());
        // a father and a mother must both be 35 or older
        assertEquals(app.getString(R.string.add_submember_verification_parents_age_error), submit(screen, 1, bornAgo(34, 300)));
        assertEquals(app.getString(R.string.add_submember_verification_parents_age_error), submit(screen, 2, bornAgo(30, 0)));
        // a child must be 6 months to 19 years old
        assertEquals(app.getString(R.string.add_submember_verification_parents_child_error), submit(screen, 4, bornAgo(0, 90)));
        // None of the refused tries reached the server's submember list.
        assertNull(server.area(MartRoutes.class).submembers.get(msisdn));

        // Five years and 30 days falls inside the child range, so the screen posts the member and
        // closes.
        submit(screen, 4, bornAgo(5, 30));
        waitUntil(screen::isFinishing);
        JsonObject added = server.area(MartRoutes.class).submembers.get(msisdn).get(0).getAsJsonObject();
        assertEquals("child", added.get("relationship_with_parent").getAsString());
        assertEquals("BIRTH_CERTIFICATE", added.get("verification_id_type").getAsString());
        // Gender M comes from the male radio button set earlier.
        assertEquals("M", added.getAsJsonObject("profile").get("gender").getAsString());
        assertEquals(bornAgo(5, 30), added.getAsJsonObject("profile").get("dob").getAsString());
    }

    @Test
    public void theFamilyMembersAddedShowOnTheProfile() {
        ProfileActivity profile = fromHome("8801700000513", R.id.menu_profile);
        // Each row holds a name, a relation index and an age in years. The birth date is that many
        // years and 250 days back.
        String[][] members = {{"Rina Begum", "3", "30"}, {"Sami Uddin", "4", "5"}};
        for (String[] m : members) {
            profile.findViewById(R.id.btnAddFamilyMember).performClick();
            AddFamilyMemberActivity screen = launch(nextStarted());
            ((EditText) screen.findViewById(R.id.editTextFullName)).setText(m[0]);
            ((EditText) screen.findViewById(R.id.editTextVerification)).setText("1234567890");
            submit(screen, Integer.parseInt(m[1]), bornAgo(Integer.parseInt(m[2]), 250));
            waitUntil(screen::isFinishing);
        }
        // The profile lists the added members as name and relation, one per line.
        waitUntil(() -> texts(profile).contains("Rina Begum (Wife)\nSami Uddin (Child)"));
    }

    @Test
    public void prescriptionsOfTheLastMonthAreListedAndShared() {
        PrescriptionActivity screen = fromHome("8801700000512", R.id.menu_prescriptions);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 2);   // the one of 60 days ago is outside the range
        assertTrue(texts(screen).contains("Dr. Farhana Rahman"));

        list.getChildAt(0).findViewById(R.id.btnSaveShare).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the first 52 characters, the file provider's images path, are compared, leaving the
        // file name after it unchecked.
        assertEquals("content://com.dorvevik.tonicapp.fileprovider/images/", image.toString().substring(0, 52));
    }
}
