/*
 * Feeds data messages to the Firebase messaging service and checks the notification screen and
 * default preferences. Preferences hold the list as JSON under "Notifications" and a counter under
 * "unread". An open screen must show delivered messages as they arrive, and its delete and
 * clear-all buttons must edit the stored list. A message with a click action is expected neither
 * listed nor counted, and three messages should leave one system notification. The second test
 * checks that a message with both data and notification parts is counted once, and that a
 * destroyed screen shows nothing new.
 */
package com.dorvevik.tonicapp.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.ux.Activity.NotificationActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import firebase.MyFirebaseMessagingService;

public class NotificationTest extends UxTest {

    /**
     * The click_action key is added only when given, so the other messages carry no such key; no
     * notification part is attached.
     */
    private static RemoteMessage message(String title, String body, String clickAction) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("message", body);
        if (clickAction != null) data.put("click_action", clickAction);
        return new RemoteMessage("tonic", data, null);
    }

    @Test
    public void aDeliveredMessageIsStoredShownLiveAndCounted() {
        NotificationActivity screen = openFromHome("8801700000311", R.id.menu_notifications);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtViewEmptyNotification).getVisibility());

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message("Checkup", "Time for your yearly checkup", null));
        service.onMessageReceived(message("Tips", "Drink more water", null));
        service.onMessageReceived(message("Offer", "Opens a page", "OPEN_OFFER"));
        // Idling the main looper runs the UI updates the service posted before the screen's texts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        String shown = texts(screen);
        assertTrue(shown, shown.contains("Time for your yearly checkup") && shown.contains("Drink more water"));
        // The OPEN_OFFER message is expected absent from the list; an unread count of 2 shows it
        // was not counted either.
        assertFalse(shown.contains("Opens a page"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(2, prefs.getInt("unread", 0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three messages are expected to leave exactly one posted system notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Row 0 holds the checkup message; deleting it must also remove it from the stored JSON
        // and keep the other one.
        row(list, 0).findViewById(R.id.notification_delete).performClick();
        waitUntil(() -> !texts(screen).contains("Time for your yearly checkup"));
        assertFalse(prefs.getString("Notifications", "").contains("yearly checkup"));
        assertTrue(prefs.getString("Notifications", "").contains("Drink more water"));

        screen.findViewById(R.id.btnClearAll).performClick();
        // Clear all leaves an empty JSON array stored, not a missing key.
        assertEquals("[]", prefs.getString("Notifications", ""));
    }

    @Test
    public void aMessageWithBothPartsIsSavedOnceAndALeftScreenNoLongerListens() {
        // The screen is run through its whole lifecycle and destroyed before any message arrives.
        NotificationActivity left = Robolectric.buildActivity(NotificationActivity.class).setup().pause().stop().destroy().get();
        // Title and text appear in both the data part and the notification part of one message.
        RemoteMessage both = new RemoteMessage("tonic", message("Checkup", "Time for your yearly checkup", null).getData(),
                new RemoteMessage.Notification("Checkup", "Time for your yearly checkup"));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(both);
        shadowOf(Looper.getMainLooper()).idle();
        // An unread count of 1 shows the two parts were stored once.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("unread", 0));
        // The destroyed screen still shows the empty-list label, so it took no update.
        assertEquals(View.VISIBLE, left.findViewById(R.id.txtViewEmptyNotification).getVisibility());
    }
}
