package stubcamera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stands in for the phone's camera (a device), on Robolectric's camera shadow (registered in
 * robolectric.properties). A QR code that zxing makes from a text is held in front of its lens
 * (show(TEXT), the launcher's scan TEXT) for one frame: the next preview frame the app asks for comes
 * on the main looper, as an NV21 frame of the preview size showing that code, so the app's own
 * decoding runs. With nothing in front, the app waits; closing the camera takes the code away.
 * Robolectric never makes a SurfaceView's surface: surfaces() makes it for each preview view shown,
 * as the window system does.
 */
@Implements(Camera.class)
public class QrCamera extends ShadowCamera {
    private static String inFront;
    private static QrCamera waiting;
    private static final Set<SurfaceHolder.Callback> told = Collections.newSetFromMap(new WeakHashMap<>());

    /** Holds a QR code of text in front of the lens, for the next frame. */
    public static void show(String text) {
        inFront = text;
        if (waiting != null) waiting.frame();
    }

    /** Makes the surface of each preview view shown under v, once, and tells its callbacks. */
    public static void surfaces(View v) {
        if (!v.isShown()) return;
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = Shadow.<ShadowSurfaceView>extract(v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
                if (told.add(c)) c.surfaceCreated(holder);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        waiting = callback == null ? null : this;
        if (inFront != null) frame();
    }

    @Implementation
    protected void release() {
        super.release();
        inFront = null;
        if (waiting == this) waiting = null;
    }

    /** The frame the app waits for, on the main looper. */
    private void frame() {
        waiting = null;
        Camera.Size size = getParameters().getPreviewSize();
        byte[] frame = frame(inFront, size.width, size.height);
        inFront = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isReleased()) invokePreviewCallback(frame);
        });
    }

    /** A white NV21 frame with the QR code of text in its middle, three quarters of its height. */
    static byte[] frame(String text, int width, int height) {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) nv21[(top + y) * width + left + x] = 0;
            }
        }
        return nv21;
    }
}
