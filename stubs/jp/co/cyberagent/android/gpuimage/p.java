// Stand-in for the GPU renderer (jp.co.cyberagent.android.gpuimage): a job that sets the
// renderer's filter when it runs on draw.
package jp.co.cyberagent.android.gpuimage;

public class p implements Runnable {
    private final m renderer;
    private final GPUImageFilter filter;

    public p(m renderer, GPUImageFilter filter) {
        this.renderer = renderer;
        this.filter = filter;
    }

    @Override
    public void run() {
        GPUImageFilter old = renderer.b;
        renderer.b = filter;
        if (old != null && old != filter) {
            old.destroy();
        }
    }
}
