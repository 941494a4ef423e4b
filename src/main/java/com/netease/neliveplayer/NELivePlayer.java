package com.netease.neliveplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.misc.ITrackInfo;
import com.netease.neliveplayer.misc.NEMediaDataSource;

import java.io.IOException;

/**
 * Playback contract implemented by NEMediaPlayer; listeners receive this interface, and the
 * lifecycle methods throw IllegalStateException when called in the wrong state.
 */
public interface NELivePlayer {
    void setHardwareDecoder(boolean isOpen);

    void setShouldAutoplay(boolean shouldAutoplay);

    String getVersion();
    
    //*****************************************************************
    //         播放器生命周期
    //*****************************************************************

    void prepareAsync(Context context) throws IllegalStateException;

    /**
     * Playback begins only after preparation; with setShouldAutoplay(true), preparation may start
     * playback on its own.
     */
    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    /**
     * Position is in milliseconds, the same unit returned by getCurrentPosition and getDuration.
     */
    void seekTo(long msec) throws IllegalStateException;

    long getCurrentPosition();

    long getDuration();
    
    /**
     * Get playable duration
     *
     * @return playable duration
     */
    long getPlayableDuration();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Sample aspect ratio numerator; the displayed width is the video width times num/den, so a
     * 720x576 frame with 16/15 shows as 768x576.
     */
    int getVideoSarNum();

    int getVideoSarDen();

    //*****************************************************************
    //         状态监控
    //*****************************************************************

    boolean isPlaying();

    @Deprecated
    boolean isPlayable();

    /**
     * Takes NELPANTIJITTER (1) or NELPLOWDELAY (0), declared below.
     */
    void setBufferStrategy(int type);

    void setLooping(boolean isLooping);

    boolean isLooping();

    /**
     * Speed is a multiplier of normal playback rate, so 1.0 is normal.
     */
    void setPlaybackSpeed(float speed);
    
    //*****************************************************************
    //         功能控制项
    //*****************************************************************

    void setVolume(float volume);

    void setAudioStreamType(int streamtype);

    void setScreenOnWhilePlaying(boolean screenOn);

    @Deprecated
    void setWakeMode(Context context, int mode);

    @Deprecated
    void setKeepInBackground(boolean keepInBackground);

    @Deprecated
    void setLogEnabled(boolean enable);

    /**
     * 设置log输出路径
     *
     * @param logLevel log等级
     * @param value    输出路径
     */
    void setLogPath(int logLevel, String value);

    /**
     * 设置log输出等级
     * @param logLevel log等级
     */
    void setLogLevel(int logLevel);

    /**
     * 获取音频会话id
     *
     * @return 音频会话id
     */
    int getAudioSessionId();

    //*****************************************************************
    //         媒体信息
    //*****************************************************************
    /**
     * 获取码流信息
     *
     * @return 码流信息数组
     */
    ITrackInfo[] getTrackInfo();

    /**
     * 媒体信息
     *
     * @return 媒体信息
     */
    NEMediaInfo getMediaInfo();
    /**
     * 获取当前视频截图
     *
     * @param bitMap 初始化的bitMap，截图成功后改变bitMap内容
     * @return true 成功； false 失败
     */
    boolean getSnapshot(Bitmap bitMap);


    //*****************************************************************
    //         外部数据源
    //*****************************************************************

    /**
     * Sets the data source (file path or URL) to use.
     *
     * @param path the path or URL of the media you want to play
     */
    int setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Returns the path given to setDataSource(String).
     */
    String getDataSource();

    /**
     * Sets the data source (NEMediaDataSource) to use.
     *
     * @param mediaDataSource the NEMediaDataSource for the media you want to play
     */
    void setDataSource(NEMediaDataSource mediaDataSource);

    /**
     * The holder supplies the surface that frames are drawn on.
     */
    void setDisplay(SurfaceHolder sh);

    void setMute(boolean isMute);

    /**
     * Returns the player to the unset state, so a new data source must be set and prepareAsync
     * called again before playback.
     */
    void reset();

    /**
     * Fired once after prepareAsync finishes, which is when start() becomes valid.
     */
    interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the NEMediaPlayer that is ready for playback
         */
        void onPrepared(NELivePlayer mp);
    }

    interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during playback.
         *
         * @param mp the NEMediaPlayer that reached the end of the file
         */
        void onCompletion(NELivePlayer mp);
    }

    /**
     * Percent runs 0..100 and reports how much content has been buffered.
     */
    interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream.
         *
         * @param mp      the NEMediaPlayer the update pertains to
         * @param percent the percentage of the content that has been buffered
         */
        void onBufferingUpdate(NELivePlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp the NEMediaPlayer that issued the seek operation
         */
        void onSeekComplete(NELivePlayer mp);
    }//end interface

    /**
     * 监听对象是否有错误或警告信息
     */
    interface OnErrorListener {
        /**
         * 错误
         *
         * @param mp    NEMediaPlayer对象
         * @param what  错误代码
         * @param extra 信息
         */
        boolean onError(NELivePlayer mp, int what, int extra);
    }

    /**
     * 监听对象各种信息
     */
    interface OnInfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp    the NEMediaPlayer the info pertains to.
         * @param what  the type of info or warning.
         *              <ul>
         *              <li>{@link #NELP_BUFFERING_START}: buffering has started.
         *              <li>{@link #NELP_BUFFERING_END}: buffering has ended.
         *              <li>{@link #NELP_FIRST_VIDEO_RENDERED}: the first video frame has been rendered.
         *              <li>{@link #NELP_FIRST_AUDIO_RENDERED}: the first audio has been rendered.
         *              <li>{@link #NELP_HARDWARE_DECODER_OPEN}: hardware decoding is in use.
         *              <li>{@link #NELP_RELEASE_SUCCESS}: release成功后的回调.
         *              <li>{@link #NELP_STARTED_AS_NEXT}: the player has been started as next.
         *              </ul>
         * @param extra an extra code, specific to the info.
         */
        boolean onInfo(NELivePlayer mp, int what, int extra);
    }//end interface

    /**
     * Width and height are stored pixels; divide by sar_den and multiply by sar_num to get display
     * proportions.
     */
    interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size
         *
         * @param mp      the NEMediaPlayer associated with this callback
         * @param width   the width of the video
         * @param height  the height of the video
         * @param sar_num the numerator of the sample aspect ratio of the video pixels
         * @param sar_den the denominator of the sample aspect ratio of the video pixels
         */
        void onVideoSizeChanged(NELivePlayer mp, int width, int height, int sar_num, int sar_den);
    }//end interface

    /**
     * Fills the caller-supplied queue with audio data rather than returning a new one.
     */
    void getAudioQueue(NEAudioQueue audioQueue);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    /**
     * After release the instance must not be used again; OnInfoListener reports
     * NELP_RELEASE_SUCCESS when it is done.
     */
    void release();

    /**
     * Values for setBufferStrategy.
     */
    int NELPANTIJITTER = 1;
    int NELPLOWDELAY = 0;

    /**
     * Option categories that group player settings.
     */
    int OPT_CATEGORY_FORMAT = 1;
    int OPT_CATEGORY_CODEC = 2;
    int OPT_CATEGORY_SWS = 3;
    int OPT_CATEGORY_PLAYER = 4;

    /**
     * Log levels in ascending order of severity, passed to setLogLevel and setLogPath; a level
     * prints messages at or above it, and SILENT (8) suppresses all.
     */
    int NELP_LOG_UNKNOWN = 0;
    int NELP_LOG_DEFAULT = 1;

    int NELP_LOG_VERBOSE = 2;
    int NELP_LOG_DEBUG = 3;
    int NELP_LOG_INFO = 4;
    int NELP_LOG_WARN = 5;
    int NELP_LOG_ERROR = 6;
    int NELP_LOG_FATAL = 7;
    int NELP_LOG_SILENT = 8;

    /**
     * The first video frame has been rendered.
     *
     * @see NELivePlayer.OnInfoListener
     */
    int NELP_FIRST_VIDEO_RENDERED = 3;
    /**
     * Buffering start and end arrive as a pair in OnInfoListener; 701/702 match the Android
     * MediaPlayer info codes.
     */
    int NELP_BUFFERING_START = 701;
    int NELP_BUFFERING_END = 702;

    int NELP_FIRST_AUDIO_RENDERED = 10002;

    int NELP_RELEASE_SUCCESS = 501;

    int NELP_HARDWARE_DECODER_OPEN = 1001;

    /**
     * Sent in OnInfoListener when this player was started as the next one.
     */
    int NELP_STARTED_AS_NEXT = 2;

}
