// Stand-in for the GPU renderer (jp.co.cyberagent.android.gpuimage): a filter that keeps its
// strength and whether it was destroyed; it draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public int strength;
    public boolean destroyed;

    /** Sets the filter's strength. */
    public void a(int strength) {
        this.strength = strength;
    }

    public void destroy() {
        destroyed = true;
    }
}
