package com.dorvevik.tonicapp.feature.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.routes.VideoRoutes;

public class DoctorChatTest extends AppTest {

    private VideoRoutes chat() {
        return server.area(VideoRoutes.class);
    }

    /** A signed-in member on a paid package. */
    private void member(String msisdn) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.IS_USER_LOGED), true)
                .putString(app.getString(R.string.AGGR_TOKEN), server.issueToken(msisdn))
                .putString(app.getString(R.string.USER), "{\"msisdn\":\"" + msisdn
                        + "\",\"operator\":\"GP\",\"userCatalog\":{\"packageCode\":\"PREMIUM\"}}")
                .commit();
    }

    private JsonObject session(String msisdn, String id, String date, String... messages) {
        JsonObject s = new JsonObject();
        s.addProperty("session_id", id);
        s.addProperty("msisdn", msisdn);
        s.addProperty("date", date);
        s.add("messages", new JsonArray());
        for (int i = 0; i < messages.length; i++) chat().addMessage(s, i % 2 == 0 ? "member" : "doctor", messages[i]);
        chat().chats.put(id, s);
        return s;
    }

    @Test
    public void theSecurityQuestionGuardsTheChatWithADoctor() {
        member("8801700000511");
        chat().saveAnswer("8801700000511", "What was the name of your first school?", "Green Field");
        ChatHomeActivity home = launch(ChatHomeActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("3 " + app.getString(R.string.chat_left_sessions),
                ((TextView) home.findViewById(R.id.chat_active_left_session)).getText().toString());

        ((EditText) question.findViewById(R.id.editText1)).setText("Blue Hill");
        question.findViewById(R.id.button1).performClick();
        assertEquals(app.getString(R.string.wrong_secuity_answer), ((TextView) question.findViewById(R.id.txtError)).getText().toString());
        assertTrue(question.isShowing());
        ((EditText) question.findViewById(R.id.editText1)).setText("Green Field");
        question.findViewById(R.id.button1).performClick();
        assertFalse(question.isShowing());

        home.findViewById(R.id.chat_home_button_start_chat).performClick();
        Intent start = nextStarted();
        assertEquals(DoctorChatActivity.class.getName(), start.getComponent().getClassName());
        launch(start);
        Intent open = nextStarted();
        assertFalse(open.getBooleanExtra(app.getString(R.string.CHAT_FROM_HISTORY), true));
        JsonObject session = chat().chats.get(open.getStringExtra(app.getString(R.string.CHAT_SESSION_ID)));
        ChatActivity chatScreen = launch(open);
        ((EditText) chatScreen.findViewById(R.id.inputMessage)).setText("I have a headache");
        chatScreen.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> session.getAsJsonArray("messages").size() == 1);

        chat().addMessage(session, "doctor", "Since when?");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ListView messages = chatScreen.findViewById(R.id.listMessages);
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        assertEquals(app.getString(R.string.chat_doctor) + ": Since when?", messages.getAdapter().getItem(1));
    }

    @Test
    public void chatHistoryShowsTheNewestFirstAndOpensASession() {
        member("8801700000512");
        session("8801700000512", "s-old", "2026-01-05 10:00:00", "Fever", "Take rest");
        session("8801700000512", "s-new", "2026-02-07 18:30:00", "Back pain", "Stretch daily");
        ChatHistoryActivity history = launch(ChatHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.chat_history_list);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Stretch daily", ((TextView) list.getChildAt(0).findViewById(R.id.txtChatSummary)).getText().toString());
        assertEquals("Take rest", ((TextView) list.getChildAt(1).findViewById(R.id.txtChatSummary)).getText().toString());

        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        Intent open = nextStarted();
        assertEquals("s-new", open.getStringExtra(app.getString(R.string.CHAT_SESSION_ID)));
        assertTrue(open.getBooleanExtra(app.getString(R.string.CHAT_FROM_HISTORY), false));
        ChatActivity chatScreen = launch(open);
        ListView messages = chatScreen.findViewById(R.id.listMessages);
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        assertEquals(View.GONE, chatScreen.findViewById(R.id.layoutSend).getVisibility());
    }
}
