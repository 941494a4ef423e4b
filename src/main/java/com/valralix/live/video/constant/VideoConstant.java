package com.valralix.live.video.constant;

/**
 * Description: 视频相关属性
 */
public class VideoConstant {
    /** 不进行缩放*/
    public static final int VIDEO_SCALING_MODE_NONE = 0;
    /** 原始比例填充*/
    public static final int VIDEO_SCALING_MODE_FIT = 1;
    /** 黑边*/
    public static final int VIDEO_SCALING_MODE_FILL_BLACK = 2;
    /** 缩放填充*/
    public static final int VIDEO_SCALING_MODE_FILL_SCALE = 3;

}
