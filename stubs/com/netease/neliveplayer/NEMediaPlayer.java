/*
 * Keeps the player's lifecycle as one state number, which the lifecycle calls test through
 * checkState, throwing IllegalStateException when a call comes in the wrong state; it moves from
 * idle through initialized, preparing and prepared to started, paused, stopped, error or end.
 * Settings that would shape sound or decoding, such as volume, mute, looping, buffer strategy,
 * wake mode and audio stream type, are only stored. The completion, buffering-update and
 * video-size listeners are kept but never called, since nothing here plays to an end or learns a
 * frame size.
 */
package com.netease.neliveplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.misc.ITrackInfo;
import com.netease.neliveplayer.misc.NEMediaDataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the native player: a plain replacement that decodes and draws nothing. It keeps and
 * reports the state NELivePlayer describes: data source, display, preparation (OnPrepared on the
 * main thread), start/pause/stop, a position in ms that runs with the clock while playing, the
 * listeners, and OnInfo NELP_RELEASE_SUCCESS on release. An address with no scheme it plays, or a
 * local file that is not there, ends in OnError. After each preparation it sends NEStatisticsLog's
 * connection report from a worker thread; the report answers through the callbacks below.
 */
public class NEMediaPlayer implements NELivePlayer {
    private static final String TAG = "NEMediaPlayer";
    private static final String VERSION = "stand-in";
    /** Schemes of the addresses it plays; an address without a scheme is a local file path. */
    private static final List<String> STREAM_SCHEMES = Arrays.asList("http", "https", "rtmp", "rtsp");

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_ERROR = 7;
    private static final int STATE_END = 8;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final NEStatisticsLog mStatisticsLog = new NEStatisticsLog();
    private final NELogUtils mLogUtils = new NELogUtils();
    private final long mCreateTime = System.currentTimeMillis();
    private final String mSessionID = UUID.randomUUID().toString();
    private int mState = STATE_IDLE;

    private String mPath;
    private NEMediaDataSource mMediaDataSource;
    private SurfaceHolder mSurfaceHolder;
    private boolean mHardware;
    private boolean mShouldAutoplay;
    private boolean mLooping;
    private boolean mMute;
    private boolean mScreenOnWhilePlaying;
    private boolean mKeepInBackground;
    private boolean mLogEnabled;
    private int mBufferStrategy = NELPLOWDELAY;
    private int mAudioStreamType;
    private int mWakeMode;
    private float mVolume = 1.0f;
    private float mSpeed = 1.0f;
    private String mLogPath;
    private int mLogLevel = NELP_LOG_DEBUG;
    /** Position at mStartedAt; while started the position runs on from it at mSpeed. */
    private long mPositionMs;
    private long mStartedAt;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    @Override
    public void setHardwareDecoder(boolean isOpen) {
        mHardware = isOpen;
        // Only recorded and handed to the statistics report; no decoder of either kind is opened
        // here.
        mStatisticsLog.setCodecType(isOpen);
    }

    @Override
    public void setShouldAutoplay(boolean shouldAutoplay) {
        mShouldAutoplay = shouldAutoplay;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public void prepareAsync(final Context context) throws IllegalStateException {
        checkState("prepareAsync", STATE_INITIALIZED, STATE_STOPPED);
        mState = STATE_PREPARING;
        mPositionMs = 0;
        final boolean canOpen = canOpen();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (canOpen) {
                    mState = STATE_PREPARED;
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(NEMediaPlayer.this);
                    }
                    if (mShouldAutoplay && mState == STATE_PREPARED) {
                        start();
                    }
                } else {
                    mState = STATE_ERROR;
                    log(NELP_LOG_ERROR, "can not open " + mPath);
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(NEMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
                sendConnStatus(context, canOpen);
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        checkState("start", STATE_PREPARED, STATE_STARTED, STATE_PAUSED);
        if (mState != STATE_STARTED) {
            mStartedAt = SystemClock.elapsedRealtime();
            mState = STATE_STARTED;
        }
        updateSurfaceScreenOn();
    }

    @Override
    public void pause() throws IllegalStateException {
        checkState("pause", STATE_STARTED, STATE_PAUSED);
        mPositionMs = getCurrentPosition();
        mState = STATE_PAUSED;
        updateSurfaceScreenOn();
    }

    @Override
    public void stop() throws IllegalStateException {
        checkState("stop", STATE_PREPARED, STATE_STARTED, STATE_PAUSED, STATE_STOPPED);
        mPositionMs = getCurrentPosition();
        mState = STATE_STOPPED;
        updateSurfaceScreenOn();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        checkState("seekTo", STATE_PREPARED, STATE_STARTED, STATE_PAUSED);
        mPositionMs = msec;
        mStartedAt = SystemClock.elapsedRealtime();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(NEMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (mState == STATE_STARTED) {
            // No media end exists here, so the position keeps growing while the player stays
            // started and completion is never reached; setPlaybackSpeed only scales this clock.
            return mPositionMs + (long) ((SystemClock.elapsedRealtime() - mStartedAt) * mSpeed);
        }
        return mPositionMs;
    }

    /**
     * Nothing is decoded, so the length is unknown, as for a live stream: 0.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getPlayableDuration() {
        return getDuration();
    }

    @Override
    public int getVideoWidth() {
        // Always 0 here, like the aspect-ratio getters below, since no frame is decoded to give a
        // size; a real player reports the stream's dimensions once they are known.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        return 0;
    }

    @Override
    public int getVideoSarDen() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    @Override
    public boolean isPlayable() {
        return mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED;
    }

    @Override
    public void setBufferStrategy(int type) {
        mBufferStrategy = type;
    }

    @Override
    public void setLooping(boolean isLooping) {
        // Stored only: with no end ever reached, looping never restarts anything here.
        mLooping = isLooping;
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        mPositionMs = getCurrentPosition();
        mStartedAt = SystemClock.elapsedRealtime();
        mSpeed = speed;
    }

    @Override
    public void setVolume(float volume) {
        // Stored only, as with setMute: no sound is produced here, so neither changes anything
        // audible.
        mVolume = volume;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mAudioStreamType = streamtype;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        updateSurfaceScreenOn();
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mWakeMode = mode;
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
        mKeepInBackground = keepInBackground;
    }

    @Override
    public void setLogEnabled(boolean enable) {
        mLogEnabled = enable;
    }

    @Override
    public void setLogPath(int logLevel, String value) {
        mLogLevel = logLevel;
        mLogPath = value;
    }

    @Override
    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        // Always empty here, since no stream is opened to read tracks from.
        return new ITrackInfo[0];
    }

    /**
     * Nothing is decoded, so there is no media information: null.
     */
    @Override
    public NEMediaInfo getMediaInfo() {
        return null;
    }

    /**
     * No frame is ever decoded, so the bitmap is left as it is.
     */
    @Override
    public boolean getSnapshot(Bitmap bitMap) {
        return false;
    }

    @Override
    public int setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        checkState("setDataSource", STATE_IDLE);
        mPath = path;
        mMediaDataSource = null;
        mState = STATE_INITIALIZED;
        return 0;
    }

    @Override
    public String getDataSource() {
        return mPath;
    }

    @Override
    public void setDataSource(NEMediaDataSource mediaDataSource) {
        checkState("setDataSource", STATE_IDLE);
        mPath = null;
        mMediaDataSource = mediaDataSource;
        mState = STATE_INITIALIZED;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        updateSurfaceScreenOn();
    }

    @Override
    public void setMute(boolean isMute) {
        mMute = isMute;
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mPath = null;
        mMediaDataSource = null;
        mPositionMs = 0;
        mState = STATE_IDLE;
        updateSurfaceScreenOn();
    }

    /**
     * No audio is decoded, so the queue is left as it is.
     */
    @Override
    public void getAudioQueue(NEAudioQueue audioQueue) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mState = STATE_END;
        updateSurfaceScreenOn();
        mSurfaceHolder = null;
        final OnInfoListener onInfoListener = mOnInfoListener;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(NEMediaPlayer.this, NELP_RELEASE_SUCCESS, 0);
                }
            }
        });
    }

    /** NEStatisticsLog calls these from the report's worker thread. */
    public void sendConnectionStatusFinished() {
        log(NELP_LOG_INFO, "connection report sent");
    }

    public void sendConnectionStatusError() {
        log(NELP_LOG_ERROR, "connection report failed");
    }

    public void onStatisticsLogFinished() {
        log(NELP_LOG_INFO, "statistics log sent");
    }

    public void onStatisticsLogError() {
        log(NELP_LOG_ERROR, "statistics log failed");
    }

    private void checkState(String method, int... states) {
        for (int state : states) {
            if (mState == state) {
                return;
            }
        }
        throw new IllegalStateException(method + " called in state " + mState);
    }

    private boolean canOpen() {
        if (mMediaDataSource != null) {
            return true;
        }
        if (mPath == null) {
            return false;
        }
        String scheme = Uri.parse(mPath).getScheme();
        if (scheme == null) {
            return new File(mPath).isFile();
        }
        if (scheme.equalsIgnoreCase("file")) {
            return new File(Uri.parse(mPath).getPath()).isFile();
        }
        // A stream address counts as opened from its scheme alone: no connection is tried, so an
        // unreachable server still leads to OnPrepared here.
        return STREAM_SCHEMES.contains(scheme.toLowerCase(Locale.ROOT));
    }

    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mState == STATE_STARTED);
        }
    }

    private void log(int level, String msg) {
        if (level >= mLogLevel) {
            mLogUtils.logUtil(level, msg, TAG);
        }
    }

    /**
     * Fills the report's fields from the device, then posts it off the main thread (it does network
     * I/O). connectStats is 1 when the address opened and 2 when it did not, as in the capture
     * SDK's report.
     */
    private void sendConnStatus(Context context, boolean connected) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        final int power = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        final int connectStats = connected ? 1 : 2;
        mStatisticsLog.setInfo(mLogPath, mLogLevel, mLogUtils);
        mStatisticsLog.setStaticsInfo(Long.toString(mCreateTime), getVersion(), mPath, telephony.getNetworkOperatorName(),
                null, deviceID, network != null ? network.getTypeName() : "none", mSessionID, mHardware);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mStatisticsLog.sendConnStatus(NEMediaPlayer.this, System.currentTimeMillis(), power, connectStats);
            }
        }, "NEStatisticsLog").start();
    }
}
