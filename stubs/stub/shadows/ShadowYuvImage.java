/*
 * Stand-in for the framework's native JPEG encoder behind android.graphics.YuvImage, which the
 * host (Robolectric) lacks: the NV21 frame within the rectangle is turned into RGB and written as
 * a JPEG at the given quality with the JDK's javax.imageio. Registered for every run in
 * src/test/resources/robolectric.properties.
 */
package stub.shadows;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage realYuvImage;

    /**
     * Unlike the framework, this reads every frame as NV21 and checks neither the rectangle nor
     * the stream; the framework also takes YUY2 and rejects a rectangle outside the image.
     */
    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] yuv = realYuvImage.getYuvData();
        int[] strides = realYuvImage.getStrides();
        int chromaStart = strides[0] * realYuvImage.getHeight();
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int row = rectangle.top + y;
                int column = rectangle.left + x;
                int luma = yuv[row * strides[0] + column] & 0xFF;
                // NV21: V then U for each 2x2 block
                int chroma = chromaStart + row / 2 * strides[1] + column / 2 * 2;
                int v = (yuv[chroma] & 0xFF) - 128;
                int u = (yuv[chroma + 1] & 0xFF) - 128;
                image.setRGB(x, y, channel(luma + 1.402 * v) << 16
                        | channel(luma - 0.344136 * u - 0.714136 * v) << 8 | channel(luma + 1.772 * u));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream out = new MemoryCacheImageOutputStream(stream)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int channel(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
