// Stand-in for the GPU renderer (jp.co.cyberagent.android.gpuimage), which no registry serves:
// it keeps what it is told and hands the camera to the renderer; it draws nothing.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

public class GPUImage {
    /** The renderer. */
    public final m a;
    /** The view the renderer draws on. */
    public GLSurfaceView b;
    /** The current filter. */
    public GPUImageFilter c;

    /**
     * Unlike the library, this constructor does not check that the device supports OpenGL ES 2.0.
     */
    public GPUImage(Context context) {
        c = new GPUImageFilter();
        a = new m(c);
    }

    /** Starts or stops feeding rendered frames to the encoder. */
    public void a(boolean encoding) {
        a.z = encoding;
    }

    /** Mirror the output. */
    public void b(boolean mirror) {
        a.E = mirror;
    }

    /** Sets the camera up on the renderer with the given rotation and starts its preview. */
    public void a(int degrees, Camera camera, int orientation) {
        a.F = degrees;
        a.G = orientation;
        a.H = camera;
        camera.startPreview();
    }
}
