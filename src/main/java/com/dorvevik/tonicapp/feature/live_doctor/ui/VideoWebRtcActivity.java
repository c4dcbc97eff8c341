/*
 * Runs a two-party WebRTC video call for one appointment, taking the appointment id from the
 * launching intent. A connectivity receiver drives initiate(), which fetches a token and then ICE
 * credentials in background tasks before opening the singleton SignallingClient. Once record-audio
 * and camera permission are held, local capture and tracks are built. The SignallingClient then
 * calls back into this activity through SignalingInterface to build the PeerConnection, exchange
 * offer, answer and ICE candidates, relay short messages and end the call. Shared flags on the
 * SignallingClient (isStarted, isInitiator, isChannelReady) and the fields videoGoingOn and
 * gotUserMedia decide which step may run next.
 */
package com.dorvevik.tonicapp.feature.live_doctor.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.feature.live_doctor.helper.NavVideo;
import com.dorvevik.tonicapp.feature.live_doctor.webrtc.CustomPeerConnectionObserver;
import com.dorvevik.tonicapp.feature.live_doctor.webrtc.CustomSdpObserver;
import com.dorvevik.tonicapp.feature.live_doctor.webrtc.IceServer;
import com.dorvevik.tonicapp.feature.live_doctor.webrtc.SignallingClient;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.api.VCAPICall;
import com.dorvevik.tonicapp.shared.helper.connectivity.Connectivity;
import com.dorvevik.tonicapp.shared.helper.connectivity.NetworkBroadcastReceiver;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.LocaleUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Acts as the click listener for the call controls and as the signalling callback target;
 * callbacks that touch views or the peer post their work with runOnUiThread.
 */
public class VideoWebRtcActivity extends AppCompatActivity implements View.OnClickListener, SignallingClient.SignalingInterface {
    /**
     * Two zero-padded numbers, used by setTimer as minutes and seconds.
     */
    private static final String FORMAT = "%02d:%02d";
    TonicAPICall tonicAPICall;
    VCAPICall vcapiCall;
    Button btnRefresh;
    AudioTrack localAudioTrack;
    VideoTrack localVideoTrack;
    PeerConnection localPeer;

    AudioSource audioSource;
    VideoSource videoSource;
    VideoCapturer videoCaptureAndroid;
    /**
     * Holds remote ICE candidates that arrive before localPeer exists; the signalling path adds to
     * it and a timer task drains it, so access goes through a synchronized list.
     */
    List<IceCandidate> iceCandidates = Collections.synchronizedList(new ArrayList<>());
    List<IceServer> iceServers;
    /**
     * Filled by getIceCredential; together with a non-null token, a non-empty list lets initiate()
     * reconnect without fetching again.
     */
    List<PeerConnection.IceServer> peerIceServers = new ArrayList<>();
    /**
     * Set once the local audio and video tracks exist; onCreatedRoom and onJoinedRoom announce
     * readiness only when it is true.
     */
    boolean gotUserMedia;
    private AudioManager audioManager;
    GoogleApiClient googleApiClient;
    CoordinatorLayout layoutVideo;
    LinearLayout layoutLoader;
    LinearLayout layoutBottom;
    String token;
    /**
     * Becomes true once a remote offer or answer is applied; while true, initiate() does not
     * restart signalling, and updateVideoViews shows the call layouts instead of the loader.
     */
    Boolean videoGoingOn = false;
    CoordinatorLayout content;
    /**
     * Runs the task that feeds queued candidates into localPeer once it exists.
     */
    Timer timerIceCandidates = new Timer();
    /**
     * Repeats setSpeakerMode every three seconds; cancelled in onDestroy.
     */
    Timer speakerTimer;
    private BroadcastReceiver networkBroadCastReceiver = null;
    ImageButton btnSendMessage;
    ImageButton btnToggleVideo;
    ImageButton btnToggleAudio;
    TextView txtViewTimer;
    ImageButton hangup;
    SurfaceViewRenderer localVideoView;
    SurfaceViewRenderer remoteVideoView;

    MediaConstraints sdpConstraints;
    MediaConstraints videoConstraints;
    MediaConstraints audioConstraints;
    MediaStream localStream;

    Gson gson;


    private static final String TAG = "VideoWebRtcActivityTAG";
    /**
     * Captured together with oldAudioMode in setAudio when audioManager is first created;
     * onDestroy restores both only when audioManager is set, which is the same condition.
     */
    Boolean oldSpeakerMode;
    int oldAudioMode;
    int oldRingerMode;
    private String scheduleId;

    PeerConnectionFactory peerConnectionFactory;
    String msisdn;

    EglBase rootEglBase;

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with the app's locale so resources resolve in the chosen
        // language.
        super.attachBaseContext(Util.getLocaleContextWrapper(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_web_rtc);
        tonicAPICall = new TonicAPICall(this);
        vcapiCall = new VCAPICall(this);
        gson = new Gson();
        if (getIntent() != null) {
            // The appointment id that getToken sends to obtain the call token.
            scheduleId = getIntent().getStringExtra(NavVideo.Companion.getVideoAppointment());
        }
        // Nammu must be initialised before setAudio and initPeerConnection check permissions
        // through it.
        Nammu.init(getApplicationContext());
        handleBroadcastReceiver();
        // Views and rootEglBase must exist before setAudio, because setAudio can run
        // initPeerConnection, which renders into both surface views using rootEglBase.
        initViews();
        setAudio();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in handleBroadcastReceiver, so connectivity changes stop
        // calling initiate() on a finished activity.
        unregisterReceiver(networkBroadCastReceiver);
        // Closing and clearing localPeer makes the candidate timer task find null and skip its
        // drain.
        if (localPeer != null) {
            localPeer.close();
            this.localPeer = null;
        }
        // Frees the camera, so the next capture (a refresh recreates this screen) can open it.
        if (videoCaptureAndroid != null) {
            try {
                videoCaptureAndroid.stopCapture();
            } catch (InterruptedException e) {
            }
            videoCaptureAndroid.dispose();
        }
        // Drops the signalling connection held by the shared SignallingClient instance.
        SignallingClient.getInstance().disconnect();
        if (speakerTimer != null) {
            speakerTimer.cancel();
        }
        // Puts back the speakerphone state and audio mode captured in setAudio.
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(oldSpeakerMode);
            audioManager.setMode(oldAudioMode);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen directly; onDestroy then releases the peer, camera, signalling and
        // audio state.
        finish();
    }


    /**
     * Called on each connectivity broadcast and after local media is ready. With a fast connection
     * and no call in progress, it either reuses the token and ICE servers or starts the getToken,
     * getIceCredential, startServer chain. Without connectivity, it disconnects signalling and
     * shows the loader.
     */
    private void initiate() {
        if (Connectivity.isConnectedFast(this)) {
            Log.d(TAG, "Connectivity CONNECTED " + videoGoingOn);
            if (!videoGoingOn) {
                // Clears the started flag so onTryToStart may build a fresh peer connection after
                // signalling reconnects.
                SignallingClient.getInstance().isStarted = false;
                // Both a token and at least one ICE server must be held to skip the network fetch;
                // otherwise the full chain runs again.
                if (token != null && peerIceServers.size() > 0)
                    startServer(token);
                else
                    getToken(scheduleId);
            }
        } else {
            Log.d(TAG, "Connectivity NOT CONNECTED" + videoGoingOn);
            // Marks the call as stopped, so the next connected broadcast is allowed to restart
            // signalling.
            SignallingClient.getInstance().disconnect();
            videoGoingOn = false;
            updateVideoViews();
        }
    }


    private void handleBroadcastReceiver() {
        // Each broadcast runs the base receiver's handling first and then re-evaluates the call
        // state through initiate().
        networkBroadCastReceiver = new NetworkBroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                super.onReceive(context, intent);
                initiate();
            }
        };
        // Listens for the platform connectivity-change action; unregistered in onDestroy.
        registerReceiver(networkBroadCastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void timerScheduler() {
        // A new Timer is created on each call; setAudio calls this only once per audioManager, so
        // one timer runs per screen.
        speakerTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                setSpeakerMode();
            }
        };
        // First run at once, then every 3000 ms, so plugging or unplugging a wired headset
        // switches the speaker within about three seconds.
        speakerTimer.schedule(task, 0L, 3000);
    }

    private void startServer(String token) {
        // Builds the socket address from the configured host with an https scheme and hands over
        // the call token; this activity receives the signalling callbacks.
        SignallingClient.getInstance().init(VideoWebRtcActivity.this, "https://" + getResources().getString(R.string.video_socket_url), token);
    }

    private void checkForPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result to Nammu so the matching PermissionCallback fires.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Granted continues with initPeerConnection; refused asks again, so the request repeats until
     * camera access is given.
     */
    final PermissionCallback permissionCameraCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            initPeerConnection();
        }

        @Override
        public void permissionRefused() {
            Nammu.askForPermission(VideoWebRtcActivity.this, Manifest.permission.CAMERA, permissionCameraCallback);
        }
    };

    /**
     * Granted re-enters setAudio, which then sets up audio and goes on to the camera step; refused
     * asks again.
     */
    final PermissionCallback permissionAudioCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            setAudio();
        }

        @Override
        public void permissionRefused() {
            Nammu.askForPermission(VideoWebRtcActivity.this, Manifest.permission.RECORD_AUDIO, permissionAudioCallback);
        }
    };


    private void initViews() {
        btnRefresh = findViewById(R.id.btnRefresh);
        content = findViewById(R.id.content);
        layoutVideo = findViewById(R.id.layoutVideo);
        layoutLoader = findViewById(R.id.layoutLoader);
        layoutBottom = findViewById(R.id.layoutBottom);
        btnToggleVideo = findViewById(R.id.btnToggleVideo);
        btnToggleAudio = findViewById(R.id.btnToggleAudio);
        btnSendMessage = findViewById(R.id.btnSendMessage);
        txtViewTimer = findViewById(R.id.txtViewTimer);
        hangup = findViewById(R.id.end_call);
        localVideoView = findViewById(R.id.local_gl_surface_view);
        remoteVideoView = findViewById(R.id.remote_gl_surface_view);

        hangup.setOnClickListener(this);
        btnToggleVideo.setOnClickListener(this);
        btnToggleAudio.setOnClickListener(this);
        btnSendMessage.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);

        // One EGL context is shared by both renderers, the video codecs and the capture thread's
        // texture helper.
        rootEglBase = EglBase.create();
        localVideoView.init(rootEglBase.getEglBaseContext(), null);
        remoteVideoView.init(rootEglBase.getEglBaseContext(), null);
        // Both views are media overlays; on API levels above M the local view is also set on top,
        // so the local preview draws over the remote video.
        localVideoView.setZOrderMediaOverlay(true);
        remoteVideoView.setZOrderMediaOverlay(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            localVideoView.setZOrderOnTop(true);
    }

    public void setAudio() {
        // Audio permission is checked first, and the camera step runs only from here, so the order
        // is audio, then camera.
        if (Nammu.checkPermission(Manifest.permission.RECORD_AUDIO)) {
            // The null check makes the setup run once, so the saved audio state is the one from
            // before the call.
            if (audioManager == null) {
                audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
                // Store current audio state so we can restore it when quit.
                oldAudioMode = audioManager.getMode();
                oldSpeakerMode = audioManager.isSpeakerphoneOn();
                // Switches to communication mode for the call; onDestroy restores oldAudioMode.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // The periodic speaker check starts first, setSpeakerMode applies it immediately,
                // and then local media is set up.
                timerScheduler();
                setSpeakerMode();
                initPeerConnection();
            }
        } else {
            Nammu.askForPermission(this, Manifest.permission.RECORD_AUDIO, permissionAudioCallback);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. End call asks for confirmation, and the message button opens the
        // reply dialog with no text.
        int id = v.getId();
        if (id == R.id.end_call) {
            showHangUpConfirmation();
        } else if (id == R.id.btnToggleAudio) {
            toggleAudio();
        } else if (id == R.id.btnToggleVideo) {
            toggleVideo();
        } else if (id == R.id.btnSendMessage) {
            showShortMessageReplier("");
        } else if (id == R.id.btnRefresh) {
            // Recreating runs onDestroy, which releases the camera, peer and signalling, and then
            // onCreate starts the whole flow again.
            this.recreate();
        }
    }

    private void setSpeakerMode() {
        if (audioManager != null) {
            // A wired headset routes audio to itself; otherwise the loudspeaker is used.
            if (audioManager.isWiredHeadsetOn()) {
                audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setSpeakerphoneOn(true);
            }
        }
    }

    private void hangup() {
        // A confirmed call in progress (peer exists and signalling marked started) is closed, and
        // the app returns to the home screen.
        if (localPeer != null && SignallingClient.getInstance().isStarted) {
            localPeer.close();
            this.localPeer = null;
            SignallingClient.getInstance().close();
            videoGoingOn = false;
            updateVideoViews();
            Intent intent = new Intent(VideoWebRtcActivity.this, HomeNavActivity.class);
            // The new-task flag lets the home screen start as the launcher for a fresh task, and
            // finishAffinity then finishes this activity and those below it in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Local broadcast telling in-app listeners that the video call has ended.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BROADCAST_VIDEO_COMPLETED"));
            finishAffinity();
        } else {
            // No call in progress: the loader is shown and the screen simply closes.
            videoGoingOn = false;
            updateVideoViews();
            onBackPressed();
        }
    }

    private void toggleAudio() {
        if (localAudioTrack != null) {
            // Flips the track's enabled state and then sets the icon from the new state, so the
            // icon always matches the track.
            localAudioTrack.setEnabled(!localAudioTrack.enabled());
            if (localAudioTrack.enabled()) {
                btnToggleAudio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic));
            } else {
                btnToggleAudio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_off));
            }
        }
    }

    private void toggleVideo() {
        if (localVideoTrack != null) {
            // Same pattern as toggleAudio, for the camera track.
            localVideoTrack.setEnabled(!localVideoTrack.enabled());
            if (localVideoTrack.enabled()) {
                btnToggleVideo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_videocam));
            } else {
                btnToggleVideo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_videocam_off));
            }
        }
    }

    /**
     * Shows the remaining call time as a countdown until the end time received with the ICE
     * credentials.
     */
    private void setTimer(String endTime) {
        // The trailing Z is matched as a literal, so the parsed time carries no zone; the next
        // line treats it as UTC and converts it to the device zone.
        LocalDateTime localTime = LocalDateTime.parse(endTime, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        Date mDate = DateTimeUtils.toDate(localTime.atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault()).toInstant());
        // Milliseconds from now until the end; a past end time gives zero or less, and
        // CountDownTimer then calls onFinish straight away.
        long end = mDate.getTime() - Calendar.getInstance().getTime().getTime();
        new CountDownTimer(end, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Under 300000 ms (five minutes), the text turns red.
                if (millisUntilFinished < 300000) {
                    txtViewTimer.setTextColor(ContextCompat.getColor(VideoWebRtcActivity.this, R.color.colorTonicRed));
                }
                // Hours are dropped. For example, 3725000 ms gives 62 minutes minus 60 = 2 and
                // 3725 seconds minus 3720 = 5, shown as 02:05.
                txtViewTimer.setText("" + String.format(LocaleUtils.toLocale(User.selectedLanguage(VideoWebRtcActivity.this)),
                        FORMAT,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                // The timer text is hidden once the countdown ends.
                txtViewTimer.setVisibility(View.GONE);
            }
        }.start();
    }


    public void initPeerConnection() {
        // Needs camera permission; without it, the request goes through Nammu and
        // permissionCameraCallback re-enters here.
        if (Nammu.checkPermission(Manifest.permission.CAMERA)) {
            //Initialize PeerConnectionFactory globals.
            PeerConnectionFactory.InitializationOptions initializationOptions =
                    PeerConnectionFactory.InitializationOptions.builder(this)
                            .setEnableInternalTracer(true)
                            .setFieldTrials("WebRTC-FlexFEC-03/Enabled/")
                            .createInitializationOptions();
            // Global initialisation must happen before the factory is built.
            PeerConnectionFactory.initialize(initializationOptions);

            //Create a new PeerConnectionFactory instance.
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(
                    rootEglBase.getEglBaseContext(),
                    /* enableIntelVp8Encoder */true,
                    /* enableH264HighProfile */false);
            DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());


            // Codecs use the shared EGL context so decoded and encoded frames can stay on the GPU.
            peerConnectionFactory = PeerConnectionFactory.builder()
                    .setOptions(options)
                    .setVideoEncoderFactory(defaultVideoEncoderFactory)
                    .setVideoDecoderFactory(defaultVideoDecoderFactory)
                    .createPeerConnectionFactory();
            //Now create a VideoCapturer instance.
            // Passing false makes the camera deliver frames in memory buffers rather than
            // textures.
            videoCaptureAndroid = createCameraCapturer(new Camera1Enumerator(false));

            //Create MediaConstraints for video, audio and sdp.
            audioConstraints = new MediaConstraints();
            videoConstraints = new MediaConstraints();
            sdpConstraints = new MediaConstraints();

            //Create a VideoSource instance
            if (videoCaptureAndroid != null) {
                // Capture runs on a thread named CaptureThread; the capturer feeds frames to the
                // video source through its capturer observer.
                SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
                videoSource = peerConnectionFactory.createVideoSource(videoCaptureAndroid.isScreencast());
                videoCaptureAndroid.initialize(surfaceTextureHelper, this.getApplicationContext(), videoSource.getCapturerObserver());
            }
            // Track labels 100, 101 and the stream label 102 are only local identifiers.
            localVideoTrack = peerConnectionFactory.createVideoTrack("100", videoSource);

            //create an AudioSource instance
            audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
            // The audio track starts enabled at full volume, matching the mic icon state that
            // toggleAudio flips.
            localAudioTrack = peerConnectionFactory.createAudioTrack("101", audioSource);
            localAudioTrack.setEnabled(true);
            localAudioTrack.setVolume(1.0);


            if (videoCaptureAndroid != null) {
                // Requests 1024 by 720 at 30 frames per second.
                videoCaptureAndroid.startCapture(1024, 720, 30);
            }
            // The local preview shows the captured frames.
            localVideoTrack.addSink(localVideoView);
            
            localVideoView.setMirror(true);
            remoteVideoView.setMirror(true);

            // From here on, the room callbacks may announce that local media is ready.
            gotUserMedia = true;
            // The initiator may already have a ready channel, so it tries to start the peer
            // connection now rather than waiting for a later callback.
            if (SignallingClient.getInstance().isInitiator) {
                onTryToStart();
            }
            // The connectivity broadcast starts signalling. Here it only restarts when the token
            // and ICE servers came before the local media, so the room hears of it.
            if (token != null && peerIceServers.size() > 0) {
                initiate();
            }
        } else {
            Nammu.askForPermission(this, Manifest.permission.CAMERA, permissionCameraCallback);
        }

    }

    @Override
    public void onTryToStart() {
        Log.d(TAG, "SignallingClient onTryToStart " + !SignallingClient.getInstance().isInitiator + " " + !SignallingClient.getInstance().isStarted);
        runOnUiThread(() -> {
            if (!SignallingClient.getInstance().isStarted && localVideoTrack != null && SignallingClient.getInstance().isChannelReady) {
                createPeerConnection();
                // Setting the flag right after creation prevents a second peer on a repeated
                // callback.
                SignallingClient.getInstance().isStarted = true;
                if (SignallingClient.getInstance().isInitiator) {
                    doCall();
                }
            }
        });
    }

    private void createPeerConnection() {
        Log.d(TAG, "SignallingClient createPeerConnection " + !SignallingClient.getInstance().isInitiator + " " + !SignallingClient.getInstance().isStarted);
        // TCP candidates off, audio and video bundled on one transport with RTCP multiplexed,
        // gathering kept alive across network changes, and an ECDSA certificate.
        PeerConnection.RTCConfiguration rtc = new PeerConnection.RTCConfiguration(this.peerIceServers);
        rtc.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtc.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtc.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtc.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtc.keyType = PeerConnection.KeyType.ECDSA;
        // Local candidates are forwarded to signalling as they are found; a remote stream is
        // attached to the remote view.
        localPeer = peerConnectionFactory.createPeerConnection(rtc, new CustomPeerConnectionObserver("localPeerCreation") {
            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);
                sendIceCandidate(iceCandidate);
            }

            @Override
            public void onAddStream(MediaStream mediaStream) {
                showToast("Received Remote stream");
                super.onAddStream(mediaStream);
                gotRemoteStream(mediaStream);
            }
        });

        // Local tracks must be added before an offer or answer is created so they appear in the
        // SDP.
        addStreamToLocalPeer();
        Log.d(TAG, "SignallingClient createPeerConnection " + localPeer);
    }

    private void addStreamToLocalPeer() {
        //creating localMediaStream instance
        localStream = peerConnectionFactory.createLocalMediaStream("102");


        //Add Both Video and Audio tracks to localMediaStream
        localStream.addTrack(localAudioTrack);
        localStream.addTrack(localVideoTrack);
        localPeer.addStream(localStream);
    }

    private void doCall() {
        // The offer asks to receive both audio and video from the other side.
        sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        localPeer.createOffer(new CustomSdpObserver("localCreateOffer") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                // The offer is emitted right after the set call is issued; the emit does not wait
                // for the local description to be applied.
                localPeer.setLocalDescription(new CustomSdpObserver("localSetLocalDesc"), sessionDescription);

                Log.d("onCreateSuccess", "SignallingClient emit ");
                SignallingClient.getInstance().emitMessage("offer_sdp", sessionDescription);
            }
        }, sdpConstraints);
    }

    private void gotRemoteStream(MediaStream stream) {
        //we have remote video stream. add to the renderer.
        // A stream without video (the other side's camera is off) leaves the remote view as it is.
        if (stream.videoTracks.isEmpty()) return;
        // Only the first video track is rendered; audio tracks play without a sink.
        final VideoTrack videoTrack = stream.videoTracks.get(0);
        Log.d("gotRemoteStream 1", stream.videoTracks.size() + "");
        Log.d("gotRemoteStream 2", stream.audioTracks.size() + "");
        // View changes are posted to the UI thread.
        runOnUiThread(() -> {
            try {
                remoteVideoView.setVisibility(View.VISIBLE);
                videoTrack.addSink(remoteVideoView);
            } catch (Exception e) {
            }
        });
    }


    private void showShortMessager(String message) {
        // An indefinite snackbar stays until the user acts; its action opens the reply dialog with
        // the received text.
        Snackbar.make(content, getString(R.string.video_message_doctor_sent_message), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.video_view), view -> showShortMessageReplier(message)).show();
    }

    private void showShortMessageReplier(String message) {
        // The dialog receives the given message; the send button passes an empty one.
        ShortMessageFragment.Companion.newInstance(message).show(getSupportFragmentManager(), "");
    }

    public void sendMessage(String message) {
        // Sends the text on the short_message signalling event.
        SignallingClient.getInstance().emitMessage("short_message", message);
    }

    /**
     * Sends each locally gathered candidate on the ice_candidate event.
     */
    public void sendIceCandidate(IceCandidate iceCandidate) {
        //we have a local ice candidate. Send it to the other peer.
        SignallingClient.getInstance().emitIceCandidate("ice_candidate", iceCandidate);
    }

    /**
     * Both room callbacks tell the other side that local media is ready, but only once
     * gotUserMedia is set.
     */
    @Override
    public void onCreatedRoom() {
        showToast("You created the room " + gotUserMedia);
        if (gotUserMedia) {
            SignallingClient.getInstance().emitMessage("message", "got user media");
        }
    }

    /**
     * Shows the notice on the UI thread.
     */
    @Override
    public void onShortMessage(String message) {
        runOnUiThread(() -> showShortMessager(message));
    }

    @Override
    public void onJoinedRoom() {
        showToast("You joined the room " + gotUserMedia);
        if (gotUserMedia) {
            SignallingClient.getInstance().emitMessage("message", "got user media");
        }
    }

    @Override
    public void onNewPeerJoined() {
        showToast("Remote Peer Joined");
    }

    private void showHangUpConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sure_confirmation));
        builder.setMessage(getString(R.string.video_sure_confirmation));
        builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
            hangup();
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Runs the same teardown as a local hang-up, on the UI thread.
     */
    @Override
    public void onRemoteHangUp() {
        runOnUiThread(() -> {
            hangup();
        });
    }

    /**
     * The receiving side builds its peer on the first offer, then applies the offer, answers and
     * shows the call. If the start conditions are not met, localPeer stays null and the offer is
     * dropped.
     */
    @Override
    public void onOfferReceived(JSONObject data) {
        Log.d(TAG, "SignallingClient onOfferReceived" + data);
        Log.d(TAG, "SignallingClient " + !SignallingClient.getInstance().isInitiator + " " + !SignallingClient.getInstance().isStarted);
        showToast("Received Offer");
        runOnUiThread(() -> {
            if (!SignallingClient.getInstance().isInitiator && !SignallingClient.getInstance().isStarted) {
                onTryToStart();
            }
            try {
                if (localPeer != null) {
                    localPeer.setRemoteDescription(new CustomSdpObserver("localSetRemote"), new SessionDescription(SessionDescription.Type.OFFER, data.getString("sdp")));
                    doAnswer();
                    videoGoingOn = true;
                    updateVideoViews();
                }
            } catch (JSONException e) {
            }
        });
    }

    /**
     * The answer is set locally and sent on the answer_sdp event; no extra constraints are used.
     */
    private void doAnswer() {
        localPeer.createAnswer(new CustomSdpObserver("localCreateAns") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                localPeer.setLocalDescription(new CustomSdpObserver("localSetLocal"), sessionDescription);
                SignallingClient.getInstance().emitMessage("answer_sdp", sessionDescription);
            }
        }, new MediaConstraints());
    }

    /**
     * Only runs when something is queued. Each run schedules a repeating task that starts after
     * 5000 ms and repeats every 5000 ms.
     */
    private void queueIceCandidates() {
        if (iceCandidates.size() != 0) {
            timerIceCandidates.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The signalling thread adds to the list and onDestroy clears localPeer meanwhile.
                    PeerConnection peer = localPeer;
                    if (peer != null) {
                        // Holding the list's lock for both the loop and the clear means no
                        // candidate added in between can be cleared unapplied.
                        synchronized (iceCandidates) {
                            for (int i = 0; i < iceCandidates.size(); i++)
                                peer.addIceCandidate(iceCandidates.get(i));
                            iceCandidates.clear();
                        }
                    }
                }
            }, 5000, 5000);
        }
    }

    /**
     * The type string is lower-cased because fromCanonicalForm expects the lower-case SDP type
     * name.
     */
    @Override
    public void onAnswerReceived(JSONObject data) {
        showToast("Received Answer");
        try {
            localPeer.setRemoteDescription(new CustomSdpObserver("localSetRemote"), new SessionDescription(SessionDescription.Type.fromCanonicalForm(data.getString("type").toLowerCase()), data.getString("sdp")));
            videoGoingOn = true;
            updateVideoViews();
        } catch (JSONException e) {
        }
    }

    @Override
    public void onIceCandidateReceived(JSONObject data) {
        try {
            // The message's sdpMid, sdpMLineIndex and candidate fields build the candidate.
            IceCandidate candidate = new IceCandidate(data.getString("sdpMid"), data.getInt("sdpMLineIndex"), data.getString("candidate"));
            Log.d(TAG, "SignallingClient onIceCandidateReceived " + localPeer);
            if (localPeer != null) {
                Log.d(TAG, "SignallingClient onIceCandidateReceived adding " + localPeer);
                localPeer.addIceCandidate(candidate);
            } else {
                Log.d(TAG, "SignallingClient onIceCandidateReceived queing " + localPeer);
                // Without a peer yet, the candidate waits in the queue for the timer task.
                iceCandidates.add(candidate);
                queueIceCandidates();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Posted to the UI thread because it is called from connectivity and signalling callbacks.
     */
    private void updateVideoViews() {
        runOnUiThread(() -> {
            if (videoGoingOn) {
                layoutBottom.setVisibility(View.VISIBLE);
                layoutVideo.setVisibility(View.VISIBLE);
                layoutLoader.setVisibility(View.GONE);
            } else {
                layoutBottom.setVisibility(View.GONE);
                layoutVideo.setVisibility(View.GONE);
                layoutLoader.setVisibility(View.VISIBLE);
            }
        });
    }


    public void showToast(String message) {
    }


    /**
     * Takes the first front-facing camera that yields a capturer, then any other camera, and
     * returns null if none does.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Log.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Log.d(TAG, "Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Log.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Log.d(TAG, "Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Fetches the ICE configuration in the background; on success it sets the countdown, stores
     * the TURN/STUN server and opens signalling.
     */
    private void getIceCredential(String token) {
        Log.d(TAG, "getIceCredential");
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // An IOException yields null, so onPostExecute does nothing and the loader
                    // stays until the next connectivity change.
                    return vcapiCall.getIceCredentials(token);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject apiResponseModel) {
                super.onPostExecute(apiResponseModel);
                if (apiResponseModel != null) {
                    try {
                        // Expects ice_config.iceServers and info.end_time in the response.
                        if (apiResponseModel.has("ice_config")) {
                            if (apiResponseModel.optJSONObject("ice_config").has("iceServers")) {
                                iceServers = new ArrayList<>();
                                // Uses the entry at index 1. With fewer than two entries,
                                // getJSONObject throws, the catch below swallows it, and
                                // signalling never starts.
                                JSONObject origin = apiResponseModel.optJSONObject("ice_config").optJSONArray("iceServers").getJSONObject(1);
                                setTimer(apiResponseModel.optJSONObject("info").optString("end_time"));
                                IceServer iceServer = new IceServer();
                                iceServer.credential = origin.getString("credential");
                                iceServer.url = origin.optString("urls");
                                iceServer.username = origin.optString("username");
                                iceServers.add(iceServer);
                                // Servers with a credential get a username and password; the
                                // converted entries are added to peerIceServers.
                                for (IceServer ic : iceServers) {
                                    PeerConnection.IceServer peerIceServer;
                                    if (ic.credential == null) {
                                        peerIceServer = PeerConnection.IceServer.builder(ic.url).createIceServer();
                                        peerIceServers.add(peerIceServer);
                                    } else {
                                        peerIceServer = PeerConnection.IceServer.builder(ic.url).setUsername(ic.username).setPassword(ic.credential).createIceServer();
                                        peerIceServers.add(peerIceServer);
                                    }
                                }
                                // Opens signalling only after the ICE servers are stored, since
                                // createPeerConnection reads them.
                                startServer(token);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }


    /**
     * First step of the connection chain: exchanges the appointment id for a call token.
     */
    private void getToken(String appointmentID) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return tonicAPICall.getVideoAppointmentToken(appointmentID);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject apiResponseModel) {
                super.onPostExecute(apiResponseModel);
                if (apiResponseModel != null) {
                    try {
                        // On success, the token in data is kept for reconnection and passed on to
                        // fetch ICE credentials; on failure, the server's error text is shown in
                        // an alert.
                        if (apiResponseModel.optBoolean("success")) {
                            Log.d("getToken", appointmentID + " ~~~~~~  token received");
                            token = apiResponseModel.optString("data");
                            getIceCredential(token);
                        } else {
                            Util.showAlert(VideoWebRtcActivity.this, apiResponseModel.optString("error"));
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }
}
