// Stand-in for the GPU renderer (jp.co.cyberagent.android.gpuimage): the filter strength adjuster.
package jp.co.cyberagent.android.gpuimage;

public class l {
    /** The last strength set. */
    public static int a;

    /** Adjusts the strength of one filter. */
    public static class a {
        public final GPUImageFilter a;

        public a(GPUImageFilter filter) {
            this.a = filter;
        }
    }
}
