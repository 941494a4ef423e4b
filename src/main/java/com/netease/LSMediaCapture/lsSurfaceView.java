/*
 * SurfaceView subclass that forwards the three standard constructors unchanged and adds protected
 * preview size and ratio fields for subclasses.
 */
package com.netease.LSMediaCapture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class lsSurfaceView extends SurfaceView {
    protected int previewHeight; //< 视频大小
    protected int previewWidth; //< 视频大小
    protected float ratio;

    public lsSurfaceView(Context context) {
        super(context);
    }

    public lsSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public lsSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
