/*
 * Robolectric tests drive the doctor-chat flow against the stub server, checking both what the
 * screens show and what the server recorded. A member is signed in by writing the login flag, a
 * server-issued token and a user JSON into default shared preferences. The chat home's
 * security-question popup is then answered, replaced after an OTP, or skipped because the stored
 * answer list cannot be read. chat() reaches the server's video routes, where tests seed saved
 * answers and then read back chat sessions and messages. Each test follows the screens' hand-offs
 * by taking the next started intent and launching it.
 */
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.routes.VideoRoutes;

public class DoctorChatTest extends AppTest {

    /**
     * Returns the stub server's route area that keeps security answers and chat sessions; tests
     * seed it before a launch and inspect it afterwards.
     */
    private VideoRoutes chat() {
        return server.area(VideoRoutes.class);
    }

    /** A signed-in member on a paid package. */
    private void member(String msisdn) {
        // commit() writes synchronously, so the session exists before the next launch reads it;
        // the token comes from the stub server so its requests are accepted for this number.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.IS_USER_LOGED), true)
                .putString(app.getString(R.string.AGGR_TOKEN), server.issueToken(msisdn))
                .putString(app.getString(R.string.USER), "{\"msisdn\":\"" + msisdn
                        + "\",\"operator\":\"GP\",\"userCatalog\":{\"packageCode\":\"PREMIUM\"}}")
                .commit();
    }

    /** The security-question popup shown after the given one, waited for. */
    private Dialog popup(Dialog before) {
        // A matching dialog must differ from before, be showing and contain button1, so a progress
        // dialog or the previous popup is never taken for the question; a null before accepts the
        // first such dialog.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(R.id.button1) != null;
        });
        // The wait has just proved the latest dialog is the wanted one, so it is read again here.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theSecurityQuestionGuardsTheChatWithADoctor() {
        member("8801700000511");
        // The answer is seeded before launch so the home screen finds a saved question and shows
        // the popup.
        chat().saveAnswer("8801700000511", "What was the name of your first school?", "Green Field");
        ChatHomeActivity home = launch(ChatHomeActivity.class);
        Dialog question = popup(null);
        // The session counter reads "3 " followed by the localized suffix for this seeded member.
        assertEquals("3 " + app.getString(R.string.chat_left_sessions),
                ((TextView) home.findViewById(R.id.chat_active_left_session)).getText().toString());

        ((EditText) question.findViewById(R.id.editText1)).setText("x".repeat(70));   // a pasted answer is cut to 59 characters
        assertEquals(59, ((EditText) question.findViewById(R.id.editText1)).length());
        ((EditText) question.findViewById(R.id.editText1)).setText("Blue Hill");
        question.findViewById(R.id.button1).performClick();
        // A wrong answer puts the error text inside the popup and leaves it open.
        assertEquals(app.getString(R.string.wrong_secuity_answer), ((TextView) question.findViewById(R.id.txtError)).getText().toString());
        assertTrue(question.isShowing());
        ((EditText) question.findViewById(R.id.editText1)).setText("Green Field");
        question.findViewById(R.id.button1).performClick();
        assertFalse(question.isShowing());

        home.findViewById(R.id.chat_home_button_start_chat).performClick();
        // Start chat hands over to DoctorChatActivity, which in turn starts the chat screen, so
        // two intents are followed in turn.
        Intent start = nextStarted();
        assertEquals(DoctorChatActivity.class.getName(), start.getComponent().getClassName());
        launch(start);
        Intent open = nextStarted();
        // The default is true, so the assertion also fails when the extra is missing.
        assertFalse(open.getBooleanExtra(app.getString(R.string.CHAT_FROM_HISTORY), true));
        // The session id from the intent keys the server's chat record, which the test then
        // watches for the message the screen posts.
        JsonObject session = chat().chats.get(open.getStringExtra(app.getString(R.string.CHAT_SESSION_ID)));
        ChatActivity chatScreen = launch(open);
        ((EditText) chatScreen.findViewById(R.id.inputMessage)).setText("I have a headache");
        chatScreen.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> session.getAsJsonArray("messages").size() == 1);

        chat().addMessage(session, "doctor", "Since when?");
        // Advances the main looper's clock by 6 seconds so work the chat screen posted with a
        // delay can run and fetch the doctor's reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ListView messages = chatScreen.findViewById(R.id.listMessages);
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        // Item 0 is the member's own message; item 1 is the reply, prefixed with the localized
        // doctor label and a colon.
        assertEquals(app.getString(R.string.chat_doctor) + ": Since when?", messages.getAdapter().getItem(1));
    }

    @Test
    public void aForgottenAnswerIsReplacedAfterAnOtp() {
        member("8801700000513");
        chat().saveAnswer("8801700000513", "What was the name of your first school?", "Green Field");
        launch(ChatHomeActivity.class);
        Dialog question = popup(null);
        question.findViewById(R.id.btnForgotPassword).performClick();
        // Forgot-password opens a second popup, told apart from the question by passing it as
        // before.
        Dialog reset = popup(question);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.layoutOtp).getVisibility());
        ((android.widget.Spinner) reset.findViewById(R.id.spinner1)).setSelection(1);
        // Idling lets the spinner's selection handling run before the answer is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) reset.findViewById(R.id.editText1)).setText("x".repeat(70));
        assertEquals(59, ((EditText) reset.findViewById(R.id.editText1)).length());
        ((EditText) reset.findViewById(R.id.editText1)).setText("Rajshahi");
        ((EditText) reset.findViewById(R.id.inputOtp)).setText(server.area(stubserver.routes.CoreRoutes.class).otps.get("8801700000513"));
        reset.findViewById(R.id.button1).performClick();
        // The popup closes only once the reset has gone through, so the saved answer is read after
        // this wait.
        waitUntil(() -> !reset.isShowing());
        JsonObject saved = chat().answers.get("8801700000513").get(0).getAsJsonObject();
        assertEquals("In which town was your mother born?", saved.get("question").getAsString());
        assertEquals("Rajshahi", saved.get("answer").getAsString());
        // The new answer is also stored locally under the security-answer preference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.SECURITY_QUESTION_ANSWER), "").contains("Rajshahi"));
    }

    @Test
    public void anUnreadableAnswerListClosesTheScreen() {
        member("8801700000515");
        // An array holding a bare number instead of question objects makes the answer list
        // unreadable, and the home screen is expected to finish.
        chat().answers.put("8801700000515", JsonParser.parseString("[1]").getAsJsonArray());
        ChatHomeActivity home = launch(ChatHomeActivity.class);
        waitUntil(home::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the progress
    }

    @Test
    public void askADoctorOpensItsPage() throws Exception {
        // signIn, unlike member, gives a Basic member, whose home shows the free section.
        signIn("8801700000521");   // a Basic member: chat home shows the free section with more ways to a doctor
        ChatHomeActivity home = launch(ChatHomeActivity.class);
        RecyclerView options = home.findViewById(R.id.chat_home_free_recycleView_more_doctor_options);
        // Idling in half-second steps inside the poll lets delayed layout work run until both
        // options are shown.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return options.isShown() && options.getChildCount() == 2;
        });
        View ask = options.getChildAt(1);
        float x = ask.getLeft() + ask.getWidth() / 2f, y = ask.getTop() + ask.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the child's centre, in the list's own coordinates, make
        // a tap that the list itself handles.
        options.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        options.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The page the intent points at is fetched from the stub server, and its heading is
        // checked.
        assertTrue(new String(fetch(open.getDataString())).contains("<h1>Ask a doctor</h1>"));
    }
}
