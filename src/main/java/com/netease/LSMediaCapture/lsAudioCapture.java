/*
 * Thread that records PCM audio with AudioRecord and passes each filled buffer to a
 * StatusListener. The setters, setMediaCapturePara and setRecord(true) must all run before
 * start(). The first loop pass with the shared frame counter at 0 initialises the native encoder
 * instead of reading audio. Errors are reported as negative status codes, and a normal exit stops
 * the recorder and reports the frame count through onCaptureStopped.
 */
package com.netease.LSMediaCapture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class lsAudioCapture extends Thread {

	public  static final int LS_AUDIO_CODEC_AAC  = 0;

	public  static final int LS_AUDIO_CODEC_SPEEX  = 1;

	public  static final int LS_AUDIO_CODEC_MP3  = 2;

	public  static final int LS_AUDIO_CODEC_G711A  = 3;

	public  static final int LS_AUDIO_CODEC_G711U  = 4;


	/**
	 * Log levels: QUIET is 0, DEFAULT equals WARNING, and the others are distinct powers of two.
	 */
	public static final int LS_LOG_QUIET    = 0;
	public static final int LS_LOG_ERROR    = 1;
	public static final int LS_LOG_WARNING  = 2;
	public static final int LS_LOG_DEFAULT  = 2;
	public static final int LS_LOG_INFO     = 4;
	public static final int LS_LOG_DEBUG    = 8;
	public static final int LS_LOG_DETAIL   = 16;
	public static final int LS_LOG_RESV     = 32;
	public static final int LS_LOG_LEVEL_COUNT = 6;
	private static final String TAG = "LiveStreamSdk";

	private int mLoglevel;
	private String mLogPath;
	private LogListener mLsLogUtil;
	/**
	 * Static, so every instance shares one counter. A value of 0 makes the next loop pass call
	 * InitAudio, and setStartSend() can set it back.
	 */
	private static int mAudioFrameNum = 0;

	//控制采集模块
	private int mSampleRate = 44100;
	private int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
	private int mAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	private int mBitRate = 64*1000;
	/**
	 * Doubled to give the byte size of each read, 4096 bytes by default, which matches 2 bytes per
	 * 16-bit sample.
	 */
	private int mAudioFrameLength = 2048;
	private int mAudioCodecType = LS_AUDIO_CODEC_AAC;

	private volatile boolean isRecord = false;
	private volatile boolean isRecordPause = false;
	private boolean mAudioMultiThread = false;

	private byte [] sampleBuffer;
	public byte [] mData;

	private AudioRecord mLSAudioRecord = null;

	private StatusListener mLSAudioCaptureHandler = null; //接口类对象
	private MediaCaptureCore mMediaCapturePara;

	public lsAudioCapture(StatusListener pCallbackHandle) {
		mLSAudioCaptureHandler = pCallbackHandle; //接口类对象
	}

	public void run()
	{
		// Only 8000, 16000, 22050 and 44100 Hz are accepted. Any other rate reports -2 and exits
		// before a recorder is created.
		if(mSampleRate != 8000 && mSampleRate != 16000 && mSampleRate != 22050 && mSampleRate != 44100)
		{
			if(mLsLogUtil != null)
				mLsLogUtil.log(LS_LOG_ERROR,"not support audio capture SampleRate, SampleRate is " + mSampleRate, "error");
			mLSAudioCaptureHandler.onStatus(-0x02);
			return;
		}

		int aCMinBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mAudioEncoding);
		if(AudioRecord.ERROR_BAD_VALUE == aCMinBufferSizeInBytes)
		{
			if(mLsLogUtil != null)
				mLsLogUtil.log(LS_LOG_ERROR,"AudioRecord getMinBufferSize failed", "error");
			mLSAudioCaptureHandler.onStatus(-0x03);
			return;
		}

        // Five times the minimum buffer gives the recorder headroom; for example, a minimum of
        // 1024 bytes becomes 5120, which is enough for one 4096-byte read.
        int aCBufferSizeInBytes = 5*aCMinBufferSizeInBytes;
		mLSAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, mSampleRate,mChannelConfig, mAudioEncoding,aCBufferSizeInBytes);
		if(mLSAudioRecord == null)
		{
			if(mLsLogUtil != null)
				mLsLogUtil.log(LS_LOG_ERROR,"AudioRecord get instance failed", "error");
			mLSAudioCaptureHandler.onStatus(-0x04);
			return;
		}

		try
		{
			mLSAudioRecord.startRecording();
		} catch (IllegalStateException e1) {
			// On this path the recorder is released and the thread returns without calling
			// onCaptureStopped.
			mLSAudioRecord.release();
			if(mLsLogUtil != null)
				mLsLogUtil.log(LS_LOG_ERROR,"AudioRecord startRecording failed", "error");
			mLSAudioCaptureHandler.onStatus(-0x07);
			return;
		}

		// If the recorder buffer cannot hold one frame, the loop is skipped and the code goes
		// straight to stopping the recorder and calling onCaptureStopped.
		if(aCBufferSizeInBytes >= mAudioFrameLength*2)
		{
			sampleBuffer = new byte[mAudioFrameLength*2];

			while (!Thread.currentThread().isInterrupted() && isRecord)
			{
				if(isRecordPause)
				{
					continue;
				}

				// This pass only initialises the encoder and reads no audio, but it still
				// increments the counter, so the count given to onCaptureStopped includes it.
				if(mAudioFrameNum == 0)
				{
					int ret = lsMediaNative.InitAudio(mChannelConfig, mSampleRate, mBitRate, mAudioEncoding, mAudioCodecType, mAudioMultiThread);
					if(ret != 0)
					{
						if (mLsLogUtil != null)
							mLsLogUtil.log(LS_LOG_ERROR,"InitAudio failed", "error");
						// This failure goes to the capture core rather than the listener, so
						// setMediaCapturePara must have been called before start().
						mMediaCapturePara.onStatus(-0x01);
						break;
					}
				}
				else
				{
					if (mLSAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
					{
						int aACReadReturn;
						// Blocking read of up to one frame. sampleBuffer is reused on every pass,
						// so the listener must copy any data it keeps.
						aACReadReturn = mLSAudioRecord.read(sampleBuffer, 0, mAudioFrameLength*2);
						if(aACReadReturn > 0)
						{
							mLSAudioCaptureHandler.onData(sampleBuffer);
						}
					}
					else
					{
						mLSAudioCaptureHandler.onStatus(-0x07);
					}
				}
				mAudioFrameNum++;
			}
		}

		mLSAudioRecord.stop();
		mLSAudioRecord.release();
		mLSAudioRecord = null;

		mLSAudioCaptureHandler.onCaptureStopped(mAudioFrameNum);
		mLSAudioCaptureHandler = null;
		mMediaCapturePara = null;

		return;
	}

	public void setRecord(boolean bRecord)
	{
		this.isRecord = bRecord;
	}

	public void setRecordPause(boolean bRecordPause)
	{
		this.isRecordPause = bRecordPause;
	}

	public void setSampleRate(int pSampleRate)
	{
		this.mSampleRate = pSampleRate;
	}

	public void setStartSend(int mStart)
	{
		mAudioFrameNum = mStart;
	}

	public void setAudioParameter(int pBitRate, int pSampleRate, int pChannelConfig, int pAudioEncoding, int pAudioCodecType)
	{
		this.mSampleRate = pSampleRate;
		this.mBitRate = pBitRate;
		this.mChannelConfig = pChannelConfig;
		this.mAudioEncoding = pAudioEncoding;
		this.mAudioCodecType = pAudioCodecType;
	}

	public void setMultiThreadPara(boolean pAudioMultiThread)
	{
		this.mAudioMultiThread = pAudioMultiThread;
	}

	public void setLogPara(int loglevel, String logpath, LogListener lsLogUtil) {
		this.mLoglevel = loglevel;
		this.mLogPath = logpath;
		this.mLsLogUtil = lsLogUtil;
	}

	public void setMediaCapturePara(MediaCaptureCore mediaCapturePara) {
		this.mMediaCapturePara = mediaCapturePara;
	}
}
