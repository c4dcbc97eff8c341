/*
 * Checks the chat history list against sessions stored straight in the stub server's VideoRoutes,
 * then opens one in the chat screen. The member is signed in by writing the login flag, a token
 * issued by the stub server and a user record on a paid package into the default shared
 * preferences. Messages in each session alternate between member and doctor. The list is expected
 * newest first, each row summarised by its last message.
 */
package com.dorvevik.tonicapp.feature.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.routes.VideoRoutes;

public class ChatHistoryTest extends AppTest {

    private VideoRoutes chat() {
        return server.area(VideoRoutes.class);
    }

    /** A signed-in member on a paid package. */
    private void member(String msisdn) {
        // commit writes at once, so the screens launched afterwards find the signed-in member.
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
        // Even indexes are the member's and odd ones the doctor's, so with two messages the
        // doctor's reply comes last.
        for (int i = 0; i < messages.length; i++) chat().addMessage(s, i % 2 == 0 ? "member" : "doctor", messages[i]);
        // The session is stored under its id in the server's chats map.
        chat().chats.put(id, s);
        return s;
    }

    @Test
    public void chatHistoryShowsTheNewestFirstAndOpensASession() {
        member("8801700000512");
        session("8801700000512", "s-old", "2026-01-05 10:00:00", "Fever", "Take rest");
        session("8801700000512", "s-new", "2026-02-07 18:30:00", "Back pain", "Stretch daily");
        ChatHistoryActivity history = launch(ChatHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.chat_history_list);
        waitUntil(() -> list.getChildCount() == 2);
        // Each row's summary is the session's last message, and the newer session comes first.
        assertEquals("Stretch daily", ((TextView) list.getChildAt(0).findViewById(R.id.txtChatSummary)).getText().toString());
        assertEquals("Take rest", ((TextView) list.getChildAt(1).findViewById(R.id.txtChatSummary)).getText().toString());

        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The touch lands 5 px inside the top row's corner, with down and up 50 ms apart.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        Intent open = nextStarted();
        assertEquals("s-new", open.getStringExtra(app.getString(R.string.CHAT_SESSION_ID)));
        // Opened from history, the chat carries the session id and a from-history flag; once both
        // messages load, the send bar is gone.
        assertTrue(open.getBooleanExtra(app.getString(R.string.CHAT_FROM_HISTORY), false));
        ChatActivity chatScreen = launch(open);
        ListView messages = chatScreen.findViewById(R.id.listMessages);
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        assertEquals(View.GONE, chatScreen.findViewById(R.id.layoutSend).getVisibility());
    }
}
