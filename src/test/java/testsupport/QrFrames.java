/*
 * Feeds a scanning screen one camera frame: it fires every surfaceCreated callback on the
 * preview's fake holder, takes the Camera from CameraManager's camera field, and passes that
 * camera's preview callback an NV21 frame of the preview size showing the text as a centred QR
 * code.
 */
package testsupport;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beikehaodian.smartshop.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import camera.CameraManager;

import static org.robolectric.Shadows.shadowOf;

/** Puts a QR code in front of Robolectric's camera on a scanning screen. */
public final class QrFrames {

    /** The preview surface appears (the camera opens), then one NV21 frame showing text as a QR code reaches it. */
    public static void show(Activity activity, String text) throws Exception {
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 is a full w x h luma plane followed by half as many chroma bytes, so 640x480 gives
        // 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // Luma 0xFF is white and chroma 128 is neutral, so the code is drawn on plain white.
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h / 2, h / 2);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Each dark module becomes a black luma pixel, shifted by half the spare width
                    // and height so that the code sits centred.
                    frame[(y + (h - qr.getHeight()) / 2) * w + x + (w - qr.getWidth()) / 2] = 0;
                }
            }
        }
        ((ShadowCamera) shadowOf(camera)).invokePreviewCallback(frame);
    }
}
