// Stand-in for the GPU renderer (jp.co.cyberagent.android.gpuimage): the GL video encoder's
// members that the capture code reaches; it encodes nothing.
package jp.co.cyberagent.android.gpuimage;

import android.os.Handler;

import com.netease.LSMediaCapture.CameraEventListener;
import com.netease.LSMediaCapture.LogListener;

public class w {
    public static LogListener a;
    /** Told of each encoded frame. */
    public CameraEventListener b;
    /** The encoder thread's handler. */
    public Handler c;
}
