/*
 * onCreate reads the stream address, the filter flag and the resolution name, then requests
 * capture permissions. Only the granted callback creates the lsMediaCapture, starts the
 * back-camera preview on the matching view and enables the start button. The button, back key and
 * onDestroy all branch on the streaming flag. Only the SDK's finished messages in handleMessage
 * change that flag, not the button itself. The leaving flag defers finishing until the stop has
 * finished. Stopping sends a global broadcast with extra 0 when it begins and 1 when the SDK
 * confirms it; start and finish are also sent locally.
 */
package com.valralix.live.actvity;

import android.Manifest;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.LSMediaCapture.lsSurfaceView;
import com.valralix.live.R;
import com.valralix.live.base.TActivity;
import com.valralix.live.permission.MPermission;
import com.valralix.live.permission.annotation.OnMPermissionDenied;
import com.valralix.live.permission.annotation.OnMPermissionGranted;

/**
 * The host's live screen: camera preview through lsMediaCapture, and one button that starts live
 * streaming to the mediaPath extra or stops it. It tells EnterActivity through the broadcasts that
 * one listens for. Leaving the screen stops streaming and releases the SDK.
 */
public class MediaPreviewActivity extends TActivity implements lsMessageHandler {

    /**
     * Links the request made in onCreate to the annotated granted and denied methods below, which
     * must carry this same value.
     */
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 100;
    /**
     * Used both as the global broadcast action and as its int extra key: 0 when a stop is
     * requested, 1 when it has finished.
     */
    private static final String STOP_FINISHED = "LiveStreamingStopFinished";

    /**
     * Null until camera permission is granted and again after onDestroy; the start button is
     * enabled only once it has been created.
     */
    private lsMediaCapture mediaCapture;
    private String mediaPath;
    private boolean useFilter;
    private int videoWidth;
    private int videoHeight;
    /**
     * True between the SDK's start-finished and stop-finished messages; a tap on the button does
     * not change it directly.
     */
    private boolean streaming;
    /**
     * Set when back is pressed during streaming, so the screen finishes only after the stop has
     * completed.
     */
    private boolean leaving;
    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);
        mediaPath = getIntent().getStringExtra("mediaPath");
        useFilter = getIntent().getBooleanExtra("filter", false);
        // Preview and stream sizes of the resolution names: HD, SD, else LD.
        String resolution = getIntent().getStringExtra("videoResolution");
        if ("HD".equals(resolution)) {
            videoWidth = 1280;
            videoHeight = 720;
        } else if ("SD".equals(resolution)) {
            videoWidth = 640;
            videoHeight = 480;
        } else {
            videoWidth = 320;
            videoHeight = 240;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.master);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Exactly one preview view is visible: the GL view when filtering, the plain surface
        // otherwise, matching the preview call chosen after permission.
        findViewById(R.id.live_preview).setVisibility(useFilter ? View.GONE : View.VISIBLE);
        findViewById(R.id.live_preview_gl).setVisibility(useFilter ? View.VISIBLE : View.GONE);
        startButton = (Button) findViewById(R.id.live_start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (streaming) {
                    stopStreaming();
                } else {
                    startStreaming();
                }
            }
        });
        // Camera, microphone and phone-state permissions must all be granted before anything is
        // captured; the outcome arrives at the annotated methods below.
        MPermission.with(this)
                .addRequestCode(CAPTURE_PERMISSION_REQUEST_CODE)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // MPermission turns the result into a call to the annotated method whose value matches
        // requestCode.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(CAPTURE_PERMISSION_REQUEST_CODE)
    public void onCapturePermissionGranted() {
        // Uses the size fixed in onCreate; for example "SD" gives 640x480, and a missing or
        // unknown name gives 320x240.
        mediaCapture = new lsMediaCapture(this, this, videoWidth, videoHeight, useFilter);
        if (useFilter) {
            mediaCapture.startVideoPreviewOpenGL((GLSurfaceView) findViewById(R.id.live_preview_gl), lsMediaCapture.CAMERA_POSITION_BACK);
        } else {
            mediaCapture.startVideoPreview((lsSurfaceView) findViewById(R.id.live_preview), lsMediaCapture.CAMERA_POSITION_BACK);
        }
        startButton.setEnabled(true);
    }

    @OnMPermissionDenied(CAPTURE_PERMISSION_REQUEST_CODE)
    public void onCapturePermissionDenied() {
        Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void startStreaming() {
        // The button stays disabled until handleMessage re-enables it on the start-finished
        // message or on an error.
        startButton.setEnabled(false);
        startButton.setText("初始化中...");
        // Streaming is started only if init with mediaPath succeeds; success is reported later as
        // MSG_START_LIVESTREAMING_FINISHED.
        if (mediaCapture.initLiveStream(mediaPath)) {
            mediaCapture.startLiveStreaming();
        }
    }

    private void stopStreaming() {
        startButton.setEnabled(false);
        startButton.setText("直播停止中...");
        // Announces that a stop has begun (extra 0); handleMessage sends extra 1 once the SDK
        // confirms the stop.
        sendBroadcast(new Intent(STOP_FINISHED).putExtra(STOP_FINISHED, 0));
        mediaCapture.stopLiveStreaming();
    }

    @Override
    public void onBackPressed() {
        if (streaming) {
            // Finishing waits for MSG_STOP_LIVESTREAMING_FINISHED, so the stop completes before
            // the activity is torn down.
            leaving = true;
            stopStreaming();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void handleMessage(int msg, Object obj) {
        switch (msg) {
            case MSG_START_LIVESTREAMING_FINISHED:
                streaming = true;
                startButton.setEnabled(true);
                startButton.setText("停止直播");
                // Sent through LocalBroadcastManager, so only receivers inside this app get it.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(EnterActivity.STREAM_START));
                break;
            case MSG_STOP_LIVESTREAMING_FINISHED:
                streaming = false;
                startButton.setEnabled(true);
                startButton.setText("开始直播");
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(EnterActivity.STREAM_FINISH));
                // Extra 1 pairs with the extra 0 sent by stopStreaming, marking that stop as
                // finished.
                sendBroadcast(new Intent(STOP_FINISHED).putExtra(STOP_FINISHED, 1));
                // Back was pressed while streaming; now that the stop is done, the screen can
                // close.
                if (leaving) {
                    finish();
                }
                break;
            // The server or QoS asks for a stop; it takes the same path as the button, and only if
            // a stream is running.
            case MSG_SERVER_COMMAND_STOP_LIVESTREAMING:
            case MSG_QOS_TO_STOP_LIVESTREAMING:
                if (streaming) {
                    stopStreaming();
                }
                break;
            // Progress and info messages that need no reaction on this screen.
            case MSG_START_PREVIEW_FINISHED:
            case MSG_STOP_VIDEO_CAPTURE_FINISHED:
            case MSG_STOP_RESUME_VIDEO_CAPTURE_FINISHED:
            case MSG_STOP_AUDIO_CAPTURE_FINISHED:
            case MSG_STOP_RESUME_AUDIO_CAPTURE_FINISHED:
            case MSG_SWITCH_CAMERA_FINISHED:
            case MSG_SEND_STATICS_LOG_FINISHED:
            case MSG_SEND_HEARTBEAT_LOG_FINISHED:
            case MSG_GET_STATICS_INFO:
            case MSG_SCREENSHOT_FINISHED:
            case MSG_MIX_AUDIO_FINISHED:
                break;
            default:
                // an error: the stream did not start, or stopped
                Toast.makeText(this, "直播出错（" + msg + "）", Toast.LENGTH_LONG).show();
                // When no stream is running, for example after a failed start, the button is
                // restored so the user can try again; while streaming it keeps its stop label.
                if (!streaming) {
                    startButton.setEnabled(true);
                    startButton.setText("开始直播");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Null when permission was denied, so there is nothing to release.
        if (mediaCapture != null) {
            if (streaming) {
                // the SDK reports the stop (above), then ends its message thread
                mediaCapture.stopLiveStreaming();
            }
            // The preview is stopped and destroyed before the SDK is uninitialised.
            mediaCapture.stopVideoPreview();
            mediaCapture.destroyVideoPreview();
            // Passes true only when no stream was running at destroy time.
            mediaCapture.uninitLsMediaCapture(!streaming);
            mediaCapture = null;
        }
        super.onDestroy();
    }
}
