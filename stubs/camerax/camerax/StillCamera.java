/*
 * Stand-in for the phone's camera (a device): it "sees" one still image file, which a test or a
 * run hands in with use(file). Without one there is no camera. Frames for analysis are the
 * image's brightness at the size asked for; a capture is the image's JPEG.
 */
package camerax;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

public final class StillCamera {

    private static volatile File still;

    private StillCamera() {}

    public static void use(File image) {
        still = image;
    }

    public static boolean present() {
        File f = still;
        return f != null && f.isFile();
    }

    public static Bitmap frame() {
        if (!present()) return null;
        try {
            byte[] b = java.nio.file.Files.readAllBytes(still.toPath());
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** One luminance frame of width × height (a single Y plane, row stride = width). */
    public static ImageProxy lumaFrame(int width, int height) {
        Bitmap b = frame();
        if (b == null) return null;
        Bitmap s = Bitmap.createScaledBitmap(b, width, height, true);
        int[] px = new int[width * height];
        s.getPixels(px, 0, width, 0, 0, width, height);
        byte[] y = new byte[width * height];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            y[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        return proxy(width, height, ByteBuffer.wrap(y), width);
    }

    /** The still image as one JPEG plane. */
    public static ImageProxy jpeg() {
        Bitmap b = frame();
        if (b == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 92, out);
        return proxy(b.getWidth(), b.getHeight(), ByteBuffer.wrap(out.toByteArray()), 0);
    }

    private static ImageProxy proxy(int w, int h, ByteBuffer data, int rowStride) {
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return data; }
        };
        return new ImageProxy() {
            @Override public int getWidth() { return w; }
            @Override public int getHeight() { return h; }
            @Override public PlaneProxy[] getPlanes() { return new PlaneProxy[]{plane}; }
            @Override public ImageInfo getImageInfo() { return () -> 0; }
            @Override public void close() {}
        };
    }
}
