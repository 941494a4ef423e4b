/*
 * Decodes the first track of an audio file on its own thread with MediaExtractor and MediaCodec,
 * plays the PCM through an AudioTrack, and can pass each decoded chunk to a ChunkListener.
 * dataSourcePath must be set and configure called before start; stopRequested can be set from
 * another thread to end the loop. Decoding ends at output end of stream, after 50 passes without a
 * non-empty output buffer, or on a stop request. The player then releases its resources and calls
 * onMusicFinished.
 */
package com.netease.LSMediaCapture;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class MusicPlayer extends Thread {
    protected MediaCodec codec;
    /**
     * Index from the latest dequeueInputBuffer call; it is negative when no input buffer was free
     * within the timeout.
     */
    protected int inputBufferIndex;
    /**
     * Counts every dequeueInputBuffer call that run makes.
     */
    protected int inputAttempts;
    protected AudioTrack audioTrack;
    public final String logTag = "NeteaseLiveStream";
    protected MediaExtractor extractor;
    LogListener logger;
    String logPath;
    String dataSourcePath;
    int logLevel;
    private ChunkListener listener;
    int mixIntensity = 0;

    /**
     * paused and forwardEnabled are plain fields set through configure. stopRequested is volatile
     * so run sees a change made from another thread.
     */
    private boolean paused = false;
    volatile boolean stopRequested = false;
    private boolean forwardEnabled = false;
    int audioRouteMode = 0;

    /**
     * paused makes run sleep in 500 ms steps without decoding; forwardEnabled controls whether
     * chunks can reach the listener.
     */
    public final void configure(boolean paused, boolean forwardEnabled) {
        this.paused = paused;
        this.forwardEnabled = forwardEnabled;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void run() {
        extractor = new MediaExtractor();
        MediaFormat format;
        try {
            extractor.setDataSource(this.dataSourcePath);
            format = extractor.getTrackFormat(0);
        } catch (Exception e) {
            // A source that can't be opened or has no track ends the music at once.
            extractor.release();
            this.listener.onMusicFinished();
            return;
        }
        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            // A format with no decoder ends the music at once too.
            e.printStackTrace();
            extractor.release();
            this.listener.onMusicFinished();
            return;
        }
        // With no surface and no crypto, and flags 0, the codec is set up as a decoder.
        codec.configure(format, null, null, 0);
        codec.start();
        // These arrays come from the older buffer-array interface; the output array is refreshed
        // when the codec reports its buffers changed.
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Output is 16-bit PCM at the track's sample rate, mono for a one-channel track and stereo
        // otherwise, and the track uses only the minimum buffer size.
        int channelConfiguration = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, audioFormat);

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration, audioFormat,
                minSize, AudioTrack.MODE_STREAM);
        // Playback starts before the first write, so chunks play as they are written.
        this.audioTrack.play();

        // start decode loop
        this.extractor.selectTrack(0); // <= You must select a track. You will
        // read samples from the media from this
        // track!
        final long kTimeOutUs = 10000;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        // Counts passes since the last non-empty output buffer. Each pass waits at most 10 ms for
        // an input buffer and 10 ms for output, so 50 passes bound a stall to roughly one second.
        int noOutputCounter = 0;
        int noOutputCounterLimit = 50;
        while (!sawOutputEOS && noOutputCounter < noOutputCounterLimit && !stopRequested) {
            // A paused pass doesn't count toward the limit, and stopRequested is still checked
            // every 500 ms.
            if (this.paused) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            noOutputCounter++;
            if (!sawInputEOS) {
                inputBufferIndex = this.codec.dequeueInputBuffer(kTimeOutUs);
                this.inputAttempts++;

                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuf = inputBuffers[inputBufferIndex];
                    int sampleSize = extractor.readSampleData(inputBuf, 0);
                    long presentationTimeUs = 0;
                    // A negative size marks the end of the file. An empty buffer is queued with
                    // the end-of-stream flag so the codec can drain what it holds.
                    if (sampleSize < 0) {
                        if (logger != null) {
                            logger.log(lsMediaCapture.LS_LOG_INFO, "saw input EOS", "info");
                        }
                        sawInputEOS = true;
                        sampleSize = 0;
                    } else {
                        presentationTimeUs = extractor.getSampleTime();
                    }
                    final int flags = sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
                    codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, flags);
                    if (!sawInputEOS) {
                        extractor.advance();
                    }
                } else {
                    // A negative index means no input buffer freed up within 10 ms; the pass still
                    // goes on to drain output.
                    if (logger != null) {
                        logger.log(lsMediaCapture.LS_LOG_INFO, "inputBufIndex " + this.inputBufferIndex, "info");
                    }
                }
            } // !sawInputEOS

            int res = codec.dequeueOutputBuffer(info, kTimeOutUs);
            if (res >= 0) {
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_INFO, "got frame, size " + info.size + "/" + info.presentationTimeUs, "info");
                }
                // Empty buffers, such as a bare end-of-stream one, don't reset the stall counter.
                if (info.size > 0) {
                    noOutputCounter = 0;
                }

                int outputBufIndex = res;
                ByteBuffer buf = outputBuffers[outputBufIndex];
                // The copy is read from the buffer's current position, so chunk holds exactly
                // info.size bytes.
                final byte[] chunk = new byte[info.size];
                buf.get(chunk); // Read the buffer all at once
                ((Buffer) buf).clear(); // ** MUST DO!!! OTHERWISE THE NEXT TIME YOU
                // GET THIS SAME BUFFER BAD THINGS WILL HAPPEN
                if (chunk.length > 0) {
                    // In stream mode write blocks until the data fits in the track buffer, which
                    // paces the loop to playback speed.
                    this.audioTrack.write(chunk, 0, chunk.length);
                    if (logger != null) {
                        logger.log(lsMediaCapture.LS_LOG_INFO, "chunk.length is " + chunk.length, "info");
                    }

                    if (this.forwardEnabled) {
                        // Chunks go to the listener only when forwarding is on and audioRouteMode is
                        // 0. The mixIntensity field is passed through unchanged.
                        if (audioRouteMode == 0) {
                            listener.onChunk(chunk, mixIntensity);
                        }
                    }
                }
                // The buffer goes back to the codec only after its bytes are copied. Rendering is
                // off, since there is no surface.
                codec.releaseOutputBuffer(outputBufIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (logger != null) {
                        logger.log(lsMediaCapture.LS_LOG_INFO, "saw output EOS", "info");
                    }
                    sawOutputEOS = true;
                }
            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Without this refresh, later indices would map onto stale buffers.
                outputBuffers = codec.getOutputBuffers();
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_INFO, "output buffers have changed.", "info");
                }
            } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The new format is only logged; the AudioTrack keeps the rate and channels read
                // from the track.
                MediaFormat outFormat = codec.getOutputFormat();
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_INFO, "output format has changed to "
                            + outFormat, "info");
                }
            } else {
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_INFO, "dequeueOutputBuffer returned " + res,
                            "info");
                }
            }
        } // while

        // Resources are released in this order: track, extractor, codec. onMusicFinished runs
        // afterwards on this thread.
        if (audioTrack != null) {
            this.audioTrack.flush();
            this.audioTrack.stop();
            this.audioTrack.release();
            this.audioTrack = null;
        }
        if (extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
        if (codec != null) {
            this.codec.release();
        }

        // Runs after release on the normal path; the two early exits call it before any track
        // exists.
        this.listener.onMusicFinished();

        if (logger != null) {
            logger.log(lsMediaCapture.LS_LOG_INFO, "stopping...", "info");
        }
    }

    /**
     * listener must be non-null, because both early exits and the normal end of run call it.
     */
    public MusicPlayer(ChunkListener listener) {
        this.listener = listener;
    }

}
