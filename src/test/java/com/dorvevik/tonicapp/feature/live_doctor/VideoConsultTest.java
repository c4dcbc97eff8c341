/*
 * Tests of the video consultation flow. They cover booking a slot and paying, refusing a slot that
 * is already taken, the appointment list with its join button, and the WebRTC call screen talking
 * to a scripted doctor. member writes the signed-in preferences directly, and ongoing books a
 * confirmed appointment in room 1's current half-hour slot. startCall prepares permissions, a
 * camera and a network, launches the call activity, and waits until the app relays "got user
 * media". doctor must be called after startCall, because it looks up the call token that the app's
 * start obtained; it then joins over Socket.IO and records what it receives.
 */
package com.dorvevik.tonicapp.feature.live_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.activity.SpecialityAppointmentSelectActivity;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.feature.live_doctor.adapter.VideoUpcomingAdapter;
import com.dorvevik.tonicapp.feature.live_doctor.helper.NavVideo;
import com.dorvevik.tonicapp.feature.live_doctor.ui.AllVideoAppointmentActivity;
import com.dorvevik.tonicapp.feature.live_doctor.ui.VideoAppointmentConfirmationActivity;
import com.dorvevik.tonicapp.feature.live_doctor.ui.VideoWebRtcActivity;
import com.dorvevik.tonicapp.feature.payment.Helper.NavPayment;
import com.dorvevik.tonicapp.feature.payment.activity.GeneralPaymentActivity;
import com.dorvevik.tonicapp.feature.payment.model.Order;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.VideoSource;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;
import stubserver.routes.PaymentRoutes;
import stubserver.routes.VideoRoutes;

public class VideoConsultTest extends AppTest {

    private VideoRoutes video() {
        return server.area(VideoRoutes.class);
    }

    /** A signed-in member, as the sign-in screen leaves the preferences. */
    private void member(String msisdn) {
        // commit() writes the preferences synchronously, so they are in place before any activity
        // launches. The token comes from the server, so requests made with it are accepted as this
        // msisdn.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.IS_USER_LOGED), true)
                .putString(app.getString(R.string.AGGR_TOKEN), server.issueToken(msisdn))
                .putString(app.getString(R.string.USER), "{\"msisdn\":\"" + msisdn + "\",\"operator\":\"GP\"}")
                .commit();
    }

    /** The time now, away from the end of a half-hour slot: the next slot starts rather than one ends mid-test. */
    private static LocalTime awayFromSlotEnd() throws InterruptedException {
        LocalTime now = LocalTime.now();
        // Only the last 30 seconds of a slot count as too close. For example, at 10:29:45 it
        // sleeps (61 - 45) = 16 s and wakes at 10:30:01, inside the next slot; at 10:29:20 it does
        // not sleep.
        if (now.getMinute() % 30 == 29 && now.getSecond() > 30) Thread.sleep((61 - now.getSecond()) * 1000L);
        return LocalTime.now();
    }

    /** A confirmed appointment in the slot of room 1 that is on now. */
    private JsonObject ongoing(String msisdn) throws InterruptedException {
        LocalTime now = awayFromSlotEnd();
        // Rounds down to the slot start: 14:47 gives 14:30 and 14:12 gives 14:00. The booking is
        // always in room 1.
        return video().book(msisdn, LocalDate.now(), 1, LocalTime.of(now.getHour(), now.getMinute() < 30 ? 0 : 30), VideoRoutes.CONFIRMED);
    }

    @Test
    public void bookingAVideoConsultKeepsItAndGoesOnToPay() throws Exception {
        signIn("8801700000501");
        // The result is ignored. The call keeps the whole booking flow inside one slot, since the
        // slot list offered below depends on the current time.
        awayFromSlotEnd();
        SpecialityAppointmentSelectActivity select = launch(SpecialityAppointmentSelectActivity.class);
        ListView list = select.findViewById(R.id.list);
        // Waits for the three specialities.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("General physician", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // After a speciality is chosen, the same ListView is refilled with the price line and the
        // slot entries.
        waitUntil(() -> texts(select).contains(app.getString(R.string.video_choose_slot)));
        assertTrue(((String) list.getAdapter().getItem(0)).contains("300 Tk"));
        int female = 0;   // room 2's first free slot: the one on now (the other tests take room 1's)
        while (!((String) list.getAdapter().getItem(female)).startsWith("Female")) female++;
        list.performItemClick(null, female, 0);

        Intent confirm = nextStarted();
        assertEquals(VideoAppointmentConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        VideoAppointmentConfirmationActivity activity = launch(confirm);
        assertTrue(texts(activity).contains("300 Tk"));
        activity.findViewById(R.id.btnConfirmPayment).performClick();
        Intent payment = nextStarted();

        // Finds the stored booking by msisdn. It must stay pending, sit in room 2 as sent in the
        // book request, and share its id with the order handed to payment.
        JsonObject booked = video().appointments.values().stream()
                .filter(a -> a.get("msisdn").getAsString().equals("8801700000501")).findFirst().orElse(null);
        assertNotNull(booked);
        assertEquals(VideoRoutes.PENDING, booked.get("status").getAsInt());
        assertEquals("2", server.last("POST", "/api/v1/video/schedule/book").p("room_id"));
        assertEquals(GeneralPaymentActivity.class.getName(), payment.getComponent().getClassName());
        String id = booked.get("id").getAsString();
        assertEquals(id, ((Order) payment.getParcelableExtra(NavPayment.order)).getOrderId());

        // billing unpaid: the page rejects and the consult cannot be joined; paid: it shows on home and can be
        payOnPage(payment);
        assertEquals(HomeNavActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("The appointment is not paid.", new TonicAPICall(app).getVideoAppointmentToken(id).optString("error"));
        // The flag is reset in finally, so paid billing cannot outlast this step even if payOnPage
        // throws.
        server.area(PaymentRoutes.class).paid = true;
        try {
            payOnPage(payment);
        } finally {
            server.area(PaymentRoutes.class).paid = false;
        }
        // Launching the home intent that the paid page started shows the consult, and its call
        // token is now granted.
        HomeNavActivity home = launch(nextStarted());
        waitUntil(() -> texts(home).contains("Upcoming video consultations: 1"));
        assertTrue(new TonicAPICall(app).getVideoAppointmentToken(id).optBoolean("success"));
    }

    @Test
    public void aTakenSlotIsRefusedAndTheProgressGoes() {
        member("8801700000502");
        // Another member's pending booking already holds room 2's 10:00 slot tomorrow.
        JsonObject taken = video().book("8801700000599", LocalDate.now().plusDays(1), 2, LocalTime.of(10, 0), VideoRoutes.PENDING);
        JsonObject slot = taken.getAsJsonObject("slot");
        // Builds the confirmation screen's intent by hand: the taken slot's id with a 30-minute
        // length, room 2, tomorrow's date, and the first product of the video seed parsed as a
        // VasProduct.
        Intent intent = new Intent(app, VideoAppointmentConfirmationActivity.class)
                .putExtra(NavVideo.SLOT, new com.dorvevik.tonicapp.feature.live_doctor.model.Slot(slot.get("id").getAsInt(), "10:00:00", 30))
                .putExtra(NavVideo.ROOM, new com.dorvevik.tonicapp.feature.live_doctor.model.Room(2, "female"))
                .putExtra(NavVideo.DATE, LocalDate.now().plusDays(1).toString())
                .putExtra(NavVideo.VasProduct, new com.google.gson.Gson().fromJson(
                        StubServer().get("products").getAsJsonArray().get(0).toString(),
                        com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct.class));
        VideoAppointmentConfirmationActivity activity = launch(intent);
        activity.findViewById(R.id.btnConfirmPayment).performClick();
        // The refusal must appear as text, and no progress dialog may still be showing afterwards.
        waitUntil(() -> texts(activity).contains("This time is no longer free."));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // The refused request must not have added a second appointment on that slot id.
        assertEquals(1, video().appointments.values().stream().filter(a -> a.getAsJsonObject("slot").get("id").equals(slot.get("id"))).count());
    }

    /**
     * Returns the video seed JSON; its products array supplies the VasProduct for the hand-built
     * intent.
     */
    private static JsonObject StubServer() {
        return stubserver.StubServer.seed("video");
    }

    @Test
    public void anOngoingAppointmentOffersToJoinTheCall() throws Exception {
        member("8801700000503");
        JsonObject now = ongoing("8801700000503");
        // A second confirmed appointment tomorrow in room 2, so the list holds one ongoing row and
        // one upcoming row.
        video().book("8801700000503", LocalDate.now().plusDays(1), 2, LocalTime.of(10, 0), VideoRoutes.CONFIRMED);
        AllVideoAppointmentActivity activity = launch(AllVideoAppointmentActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The adapter count alone is not enough: both rows must also be laid out as children
        // before they are inspected.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View going = null;
        // For each row, the join button must be visible exactly when the remaining-time text reads
        // the "going" string. The ongoing row is kept for the click.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            boolean on = ((TextView) row.findViewById(R.id.timeReamaining)).getText().toString().equals(app.getString(R.string.going));
            assertEquals(on, row.findViewById(R.id.btChatRoom).getVisibility() == View.VISIBLE);
            if (on) going = row;
        }
        assertNotNull(going);
        going.findViewById(R.id.btChatRoom).performClick();
        // Runs the pending main-thread work, so the dialog fragment shown by the click is attached
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent call = nextStarted();
        assertEquals(VideoWebRtcActivity.class.getName(), call.getComponent().getClassName());
        // The call screen receives the ongoing appointment's id.
        assertEquals(now.get("id").getAsString(), call.getStringExtra(NavVideo.Companion.getVideoAppointment()));
        // the row, bound again to the appointment that is not on, no longer offers to join
        VideoUpcomingAdapter.ViewHolder row = (VideoUpcomingAdapter.ViewHolder) list.getChildViewHolder(going);
        ((VideoUpcomingAdapter) list.getAdapter()).bindViewHolder(row, 1 - row.getLayoutPosition());
        assertEquals(View.GONE, going.findViewById(R.id.btChatRoom).getVisibility());
    }

    /** The call screen of an ongoing appointment as a device starts it: camera and microphone allowed, a front camera, the network up (its broadcast is sticky). */
    private ActivityController<VideoWebRtcActivity> startCall(JsonObject appointment) {
        // Grants both runtime permissions and registers one front-facing camera at index 0.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Reports a connected Wi-Fi network. The sticky broadcast is also delivered to receivers
        // that register after it was sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // relayed lists the messages the signalling server forwarded; counting first makes the
        // wait look only at messages from this call.
        List<String> relayed = video().signalling().relayed;
        int before = relayed.size();
        ActivityController<VideoWebRtcActivity> call = Robolectric.buildActivity(VideoWebRtcActivity.class, new Intent(app, VideoWebRtcActivity.class)
                .putExtra(NavVideo.Companion.getVideoAppointment(), appointment.get("id").getAsString())).setup();
        // the app gets its call token and ICE servers, then opens the room first
        waitUntil(() -> relayed.stream().skip(before).anyMatch("message got user media"::equals));
        return call;
    }

    /** The doctor's end: joins the appointment's room, answers the offer with the description given and sends a candidate; what it gets goes to got. */
    private Socket doctor(JsonObject appointment, String answer, List<String> got) throws Exception {
        // Finds the call token issued for this appointment's id. get() throws if the app has not
        // fetched one yet, which is why startCall must run first.
        String token = video().callTokens.entrySet().stream().filter(e -> e.getValue() == appointment.get("id").getAsInt()).findFirst().get().getKey();
        IO.Options options = new IO.Options();
        // The token goes in the query string, and only the WebSocket transport is allowed.
        options.query = "token=" + token;
        options.transports = new String[]{WebSocket.NAME};
        Socket doctor = IO.socket("https://localhost:8443", options);
        // After joining, the doctor announces its media with the same message the app sends.
        doctor.on("joined", a -> doctor.emit("message", "got user media"));
        // Each offer is recorded, then answered with the given description and one host ICE
        // candidate.
        doctor.on("offer_sdp", a -> {
            got.add("offer " + ((JSONObject) a[0]).optString("sdp"));
            try {
                doctor.emit("answer_sdp", new JSONObject().put("type", "ANSWER").put("sdp", answer));
                doctor.emit("ice_candidate", new JSONObject().put("sdpMid", "0").put("sdpMLineIndex", 0)
                        .put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 9100 typ host"));
            } catch (Exception e) {
                // JSONObject.put declares a checked JSONException, which the listener cannot
                // throw, so it is wrapped.
                throw new RuntimeException(e);
            }
        });
        doctor.on("ice_candidate", a -> got.add("candidate"));
        doctor.on("short_message", a -> got.add("message " + a[0]));
        doctor.on("bye", a -> got.add("bye"));
        // Every handler is registered before connect(), so no early event is missed; the room is
        // joined once the connection is up.
        doctor.on(Socket.EVENT_CONNECT, a -> doctor.emit("create or join"));
        doctor.connect();
        return doctor;
    }

    @Test
    public void theVideoCallConnectsToTheDoctorAndHangsUp() throws Exception {
        member("8801700000504");
        JsonObject appointment = ongoing("8801700000504");
        // CopyOnWriteArrayList, because socket callbacks add entries on their own threads while
        // waitUntil reads them.
        List<Intent> completed = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter("BROADCAST_VIDEO_COMPLETED"));

        VideoWebRtcActivity activity = startCall(appointment).get();
        // one call token, though the network's broadcast came besides the local media
        assertEquals(1, video().callTokens.values().stream().filter(id -> id == appointment.get("id").getAsInt()).count());

        // the doctor's end joins the room and answers the offer
        List<String> doctorGot = new CopyOnWriteArrayList<>();
        // The answer has audio and video sections, both marked with the doctor's msid.
        Socket doctor = doctor(appointment, "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:doctor 201\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:doctor 200\r\n", doctorGot);
        try {
            View video = activity.findViewById(R.id.layoutVideo);
            // Waits until the call layout is shown and the doctor has received the app's ICE
            // candidate. It then checks that the app's offer carried video.
            waitUntil(() -> video.getVisibility() == View.VISIBLE && doctorGot.contains("candidate"));
            assertTrue(doctorGot.stream().anyMatch(g -> g.startsWith("offer") && g.contains("m=video")));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.remote_gl_surface_view).getVisibility());
            // The call timer must be running in mm:ss form.
            waitUntil(() -> ((TextView) activity.findViewById(R.id.txtViewTimer)).getText().toString().matches("\\d\\d:\\d\\d"));

            activity.findViewById(R.id.btnToggleAudio).performClick();
            // Muting swaps the button's image to the mic-off drawable.
            assertEquals(R.drawable.ic_mic_off, shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.btnToggleAudio)).getDrawable()).getCreatedFromResId());

            // a short message from the doctor, and one back
            doctor.emit("short_message", "Please show me your report");
            // The doctor's message arrives as a snackbar; its action opens the reply dialog
            // quoting that message.
            waitUntil(() -> texts(activity).contains(app.getString(R.string.video_message_doctor_sent_message)));
            activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(reply.getWindow().getDecorView()).contains("Please show me your report"));
            ((EditText) reply.findViewById(R.id.inputShortMessage)).setText("Sent it");
            reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The typed reply reaches the doctor as a short_message.
            waitUntil(() -> doctorGot.contains("message Sent it"));

            // Ending the call and confirming must open home, send bye to the doctor, and send
            // exactly one completion broadcast.
            activity.findViewById(R.id.end_call).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent home = nextStarted();
            assertTrue(home.getComponent().getClassName().endsWith("HomeNavActivity"));
            waitUntil(() -> doctorGot.contains("bye") && completed.size() == 1);
        } finally {
            // Disconnecting in finally keeps the doctor's socket from outliving a failed test.
            doctor.disconnect();
        }
    }

    @Test
    public void aCallWithoutTheDoctorsVideoGoesOnAndLeavingFreesTheCamera() throws Exception {
        member("8801700000505");
        JsonObject appointment = ongoing("8801700000505");
        ActivityController<VideoWebRtcActivity> call = startCall(appointment);
        // An audio-only answer with no video section.
        Socket doctor = doctor(appointment, "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:doctor 201\r\n", new CopyOnWriteArrayList<>());
        try {
            // The call layout must still appear without the doctor's video.
            waitUntil(() -> call.get().findViewById(R.id.layoutVideo).getVisibility() == View.VISIBLE);
            // Runs the full teardown. The activity's video source, read by reflection, must then
            // have stopped capturing.
            call.pause().stop().destroy();
            assertFalse(((VideoSource) ReflectionHelpers.getField(call.get(), "videoSource")).isCapturing());
        } finally {
            doctor.disconnect();
        }
    }
}
