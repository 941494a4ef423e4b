// Stand-in for the GPU renderer (jp.co.cyberagent.android.gpuimage): a GLSurfaceView renderer
// that keeps the settings it is given and runs queued jobs on draw; it draws nothing.
package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.netease.LSMediaCapture.CameraEventListener;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class m implements GLSurfaceView.Renderer {
    /** The GL video encoder, when one runs. */
    public w S;
    /** The current filter. */
    public GPUImageFilter b;
    /** Jobs run before and after each draw. */
    public Queue<Runnable> d = new LinkedList<>();
    public Queue<Runnable> e = new LinkedList<>();
    /** GL buffers and textures. */
    public Object f, g, N, O;
    /** Told of each encoded frame. */
    public CameraEventListener k;
    /** A screenshot is requested. */
    public boolean j;
    /** Index of the first frame to encode. */
    public int R;
    /** Encode width, height, bitrate and fps. */
    public int h, i, l, m;
    /** QoS interval, thresholds and steps. */
    public int n, o, s, p, t, q, u, r, v;
    /** QoS type and minimum bitrate percentage. */
    public int w_2, x;
    /** Send video on its own thread. */
    public boolean y;
    /** Watermark on, its picture and position. */
    public boolean A;
    public String B;
    public int C, D;
    /** Feeding the encoder, mirror. */
    public boolean z, E;
    /** The camera set up by GPUImage, its rotation and orientation. */
    public int F, G;
    public Camera H;

    public m(GPUImageFilter filter) {
        b = filter;
    }

    /** Stops the camera's preview. */
    public static void a(Camera camera) {
        camera.stopPreview();
    }

    /** Runs the job on the next draw. */
    public void a(Runnable job) {
        synchronized (d) {
            d.add(job);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (d) {
            while (!d.isEmpty()) {
                d.poll().run();
            }
        }
        synchronized (e) {
            while (!e.isEmpty()) {
                e.poll().run();
            }
        }
    }
}
