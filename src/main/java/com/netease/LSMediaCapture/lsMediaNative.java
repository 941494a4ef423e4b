/*
 * Static entry points into the native media library through JNI. Each declaration is implemented
 * in native code, and calling one before that library is loaded throws UnsatisfiedLinkError.
 * lsAudioCapture treats a nonzero result from InitAudio as failure.
 */
package com.netease.LSMediaCapture;

public class lsMediaNative {
	public native static int InitOutMedia(String rtmpURL, int width, int height, int fps);
	public native static int UnInitOutMedia(boolean mixAudio);
	public native static int AudioProcess(byte [] audioData, int dataLength);
	public native static int VideoProcess(byte [] yuvData, int dataLength, int width, int height, int rotate, int stride,
										   int processType, int cameraOritation, boolean bTextureUsed);
	public native static int AudioSendPacket();
	public native static int VideoSendPacket();
	public native static int PauseSingleStream();
	public native static int ResumeSingleStream();
	public native static int SetReleaseAudio();
	public native static int SetReleaseVideo();
	public native static int SetLogLevel(int iLoglevel, String strLogpath);
	/**
	 * Called by lsAudioCapture when its shared frame counter is 0, before any audio is read.
	 * channelConfig, sampleRate and audioFormat take the same values that were given to
	 * AudioRecord.
	 */
	public native static int InitAudio(int channelConfig, int sampleRate, int bitrate, int audioFormat, int audioCodecType, boolean isMulti);
	public native static int InitVideo(int InitSrcWidth, int InitSrcHeight, int InitBitRate, int InitFps,
									   int InitAvcLevel, int InitDstWith, int InitDstHeight, boolean bInitVideofilter, boolean bInitVideoCrop, String Watermarkfileaddr,
									   int WmUserPicX, int WmUserPicY, int WmUserPicWidth, int WmUserPicHeight, int WmDateStampX, int WmDateStampY, int WmDateStampSize,int WmTimeStampX,
									   int WmTimeStampY,int WmTimeStampSize, int PicOverlapOpt, int DateOverlapOpt,int TimeOverlapOpt, boolean SEIOpt);
	public native static int NV21toARGB(byte[] rgba, int width, int height, byte[] yuv);
	public native static int VideoProcessFilter(byte[] rgbOrYuv, int width, int height, int viewWidth, int viewHeight, int processType, int cameraType, int imgType, boolean isTriggerKeyFrame);
	public native static int MixAudioProcess(byte[] buf, int size,boolean isChange, int mode);
	public native static int GetStaticsData(int[] data);
	public native static int SetGraffitiData(int[] data, int picsize, int startX, int startY, int aligment, boolean reset);
}
