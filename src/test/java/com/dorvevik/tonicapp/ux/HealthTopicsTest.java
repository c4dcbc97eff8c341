/*
 * Covers two screens reached from home's menu. On the health-channel list, following or
 * unfollowing sends the member's whole topic list to the profile interests endpoint and updates
 * the stored user. On the SMS-tips chooser, each radio and topic checkbox change is saved to the
 * stub server's member record and the stored user. Saves finish asynchronously, so tests poll the
 * server record or the stored user. One test swaps the screen's API client by reflection to make a
 * follow fail and expects the button to revert. Another relaunches from the splash screen and
 * checks the chosen topics remain.
 */
package com.dorvevik.tonicapp.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.ux.Activity.ChooseSmsHealthTipsActivity;
import com.dorvevik.tonicapp.ux.Activity.MyHealthTopicsActivity;
import com.dorvevik.tonicapp.ux.view.CheckBoxGroupView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;


public class HealthTopicsTest extends UxTest {

    @Test
    public void everyChannelLoadsPageByPageAndCanBeFollowedAndUnfollowed() {
        String msisdn = "8801700000331";
        MyHealthTopicsActivity screen = openFromHome(msisdn, R.id.menu_health_topics);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits until six channel rows are present, so following is only tried on a loaded list.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);

        Button follow = row(list, 0).findViewById(R.id.health_channel_follow);
        follow.performClick();
        // Follow and unfollow both PUT here. The body's topics array is the full list after the
        // change: following C100 sends ["C100"] and unfollowing it sends [].
        String path = "/core/members/" + msisdn + "/profile/interests";
        // server.last gives the latest matching request, read after the stored user shows the
        // follow.
        waitUntil(() -> storedUser().arrInterest_topics.contains("C100"));
        assertEquals("[\"C100\"]", server.last("PUT", path).body().get("topics").toString());
        // The row is fetched again on each poll because rebinding can replace the button the test
        // first held.
        waitUntil(() -> app.getString(R.string.health_topics_unfollow).contentEquals(((Button) row(list, 0).findViewById(R.id.health_channel_follow)).getText()));

        row(list, 0).findViewById(R.id.health_channel_follow).performClick();
        waitUntil(() -> storedUser().arrInterest_topics.isEmpty());
        assertEquals("[]", server.last("PUT", path).body().get("topics").toString());
    }

    @Test
    public void aFollowThatNeverReachedTheServerIsUndone() throws Exception {
        MyHealthTopicsActivity screen = openFromHome("8801700000334", R.id.menu_health_topics);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        // A one-element array, because the anonymous subclass cannot assign a captured local
        // boolean.
        boolean[] tried = {false};
        // The field is private, so reflection replaces the client after launch; the follow click
        // then goes through this failing client.
        Field api = MyHealthTopicsActivity.class.getDeclaredField("tonicAPICall");
        api.setAccessible(true);
        api.set(screen, new TonicAPICall(screen) {   // the network is down
            @Override
            public JSONObject updateProfileInterests(String body, String id) throws IOException {
                tried[0] = true;
                throw new IOException("no network");
            }
        });
        row(list, 0).findViewById(R.id.health_channel_follow).performClick();
        waitUntil(() -> {
            // notifyItemChanged rebinds row 0 on every poll so its label shows the adapter's
            // current state. Requiring tried[0] ensures the "follow" label follows a real failed
            // attempt, not the untouched initial label.
            list.getAdapter().notifyItemChanged(0);
            return tried[0] && app.getString(R.string.health_topics_follow).contentEquals(((Button) row(list, 0).findViewById(R.id.health_channel_follow)).getText());
        });
    }

    @Test
    public void eachTipsChoiceIsSaved() {
        String msisdn = "8801700000332";
        ChooseSmsHealthTipsActivity screen = openFromHome(msisdn, R.id.menu_sms_tips);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The adapter is set asynchronously; row 1 holds the topic group, whose six checkboxes are
        // checked next.
        waitUntil(() -> list.getAdapter() != null && row(list, 1) != null);
        CheckBoxGroupView topics = row(list, 1).findViewById(R.id.health_tips_topics);
        assertEquals(6, topics.getChildCount());
        String path = "/core/members/" + msisdn + "/profile";

        ((RadioButton) row(list, 0).findViewById(R.id.radio_yes)).performClick();
        ((RadioButton) row(list, 0).findViewById(R.id.radio_two)).performClick();
        ((CheckBox) topics.getChildAt(1)).performClick();
        // radio_yes turns tips on, radio_two sets the weekly limit and ticking child 1 subscribes
        // to Heart. Together they should give one subscription with active true and weekly_limit
        // 2.
        waitUntil(() -> subscriptions(msisdn).size() == 1);
        JsonObject heart = subscriptions(msisdn).get(0).getAsJsonObject();
        assertEquals("Heart", heart.get("name").getAsString());
        assertTrue(heart.get("active").getAsBoolean());
        assertEquals(2, heart.get("weekly_limit").getAsInt());

        ((RadioButton) row(list, 0).findViewById(R.id.radio_no)).performClick();
        // Choosing "no" keeps the subscription but marks it inactive, both on the server and in
        // the stored user.
        waitUntil(() -> !subscriptions(msisdn).get(0).getAsJsonObject().get("active").getAsBoolean());
        assertFalse(storedUser().subscription.get(0).isActive());

        ((RadioButton) row(list, 0).findViewById(R.id.radio_app)).performClick();
        // radio_app sets preferences.message_method to "APP", and the stored user's messageMethod
        // follows.
        waitUntil(() -> "APP".equals(member(msisdn).getAsJsonObject("preferences").get("message_method").getAsString()));
        assertEquals("APP", storedUser().messageMethod);
    }

    @Test
    public void twoTickedTopicsAreSavedAndKeptAfterARestart() {
        String msisdn = "8801700000333";
        ChooseSmsHealthTipsActivity screen = openFromHome(msisdn, R.id.menu_sms_tips);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && row(list, 1) != null);
        ((CheckBox) ((CheckBoxGroupView) row(list, 1).findViewById(R.id.health_tips_topics)).getChildAt(1)).performClick();
        ((CheckBox) ((CheckBoxGroupView) row(list, 1).findViewById(R.id.health_tips_topics)).getChildAt(2)).performClick();
        // Two ticked topics give two server subscriptions, and the group reports both as checked.
        waitUntil(() -> subscriptions(msisdn).size() == 2);
        CheckBoxGroupView topics = row(list, 1).findViewById(R.id.health_tips_topics);
        assertEquals(2, topics.getCheckedIds().size());

        // the app starts again, then one topic is unticked
        launch(com.dorvevik.tonicapp.ux.Activity.SplashActivity.class);
        // Consumes the intent the splash screen started. The stored user must still hold both
        // subscriptions after this start.
        nextStarted();
        assertEquals(2, storedUser().subscription.size());
        // Launched directly rather than from home, since the member is still signed in.
        ChooseSmsHealthTipsActivity again = launch(new android.content.Intent(app, ChooseSmsHealthTipsActivity.class));
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        waitUntil(() -> list2.getAdapter() != null && row(list2, 1) != null);
        ((CheckBox) ((CheckBoxGroupView) row(list2, 1).findViewById(R.id.health_tips_topics)).getChildAt(1)).performClick();
        // Unticking one of the two topics drops the server's list to one subscription.
        waitUntil(() -> subscriptions(msisdn).size() == 1);
    }

    /**
     * Reads the stub server's member record, the state the screens' saves land in.
     */
    private JsonObject member(String msisdn) {
        return server.area(stubserver.routes.CoreRoutes.class).member(msisdn);
    }

    private JsonArray subscriptions(String msisdn) {
        return member(msisdn).getAsJsonArray("subscriptions");
    }
}
