/*
 * Drives the back camera for scanning through one process-wide instance. init creates it,
 * openDriver opens and configures the camera on a surface, and startPreview starts frames. Each
 * requestPreviewFrame arms a one-shot callback that sends a single frame to a Handler. configure
 * picks the preview size, and the framing rectangle in screen pixels is scaled to that size for
 * the decoder. In portrait the preview is turned on screen while frames are rotated in code, so
 * width and height swap between camera and decoder. closeDriver releases the camera and clears the
 * state that depends on the size.
 */
package camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The scanner's camera: opens the back camera on the preview surface, knows the framing rectangle
 * the viewfinder draws, and hands one preview frame at a time to the decoder.
 */
public final class CameraManager {

    /**
     * Null until init is called; get returns null before that.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point cameraResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Hands the next frame to the waiting handler as (what, arg1 = width, arg2 = height, obj = data)
     * in the orientation the screen shows it.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Both fields are read once into locals so the check and the send see the same values.
            // Clearing previewHandler means each request delivers at most one frame.
            Handler handler = previewHandler;
            Point resolution = cameraResolution;
            if (handler != null && resolution != null && data != null) {
                previewHandler = null;
                if (isPortrait()) {
                    // The rotated plane is height wide and width high, so arg1 and arg2 are
                    // swapped compared with the landscape branch.
                    data = rotateLuminance(data, resolution.x, resolution.y);
                    handler.obtainMessage(previewMessage, resolution.y, resolution.x, data).sendToTarget();
                } else {
                    handler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
                }
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls are ignored whatever context they
     * pass. The application context is kept so no Activity is held.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the back camera on the given surface and picks the preview size closest to the screen.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second open while a camera is already held does nothing, so the new holder is not
        // attached.
        if (camera == null) {
            Camera opened;
            try {
                // Camera.open throws a RuntimeException when the camera is in use or unavailable,
                // and returns null when there is no back camera; both cases become an IOException.
                opened = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("camera not available", e);
            }
            if (opened == null) {
                throw new IOException("no back camera");
            }
            camera = opened;
            try {
                camera.setPreviewDisplay(holder);
                configure();
            } catch (IOException | RuntimeException e) {
                // Releases the half-set-up camera, so a failed open leaves isOpen false and the
                // camera free for another try.
                closeDriver();
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }
    }

    private void configure() {
        Point screen = getScreenResolution();
        Camera.Parameters parameters = camera.getParameters();
        // The camera delivers landscape frames, so the screen is compared in landscape terms.
        int longSide = Math.max(screen.x, screen.y);
        int shortSide = Math.min(screen.x, screen.y);
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            // Ratios are long side over short side, so orientation does not matter. Example: a
            // 1080x1920 screen gives 1.778. 1920x1080 and 1280x720 both differ by 0, so the tie
            // rule within 0.01 keeps the larger 1920x1080, while 640x480 (1.333, off by 0.444)
            // loses.
            float screenRatio = (float) longSide / shortSide;
            float bestDiff = Float.MAX_VALUE;
            for (Camera.Size size : sizes) {
                float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
                if (best == null || diff < bestDiff - 0.01f
                        || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        // With no supported list, the camera keeps its current preview size.
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only where the camera offers it; otherwise the default focus
        // mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // The size is read back from the camera after setParameters, so cameraResolution holds the
        // size actually in effect.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(previewSize.width, previewSize.height);
        // Dropped so getFramingRectInPreview rescales for the new preview size.
        framingRectInPreview = null;
        if (isPortrait()) {
            // This turns only what the surface shows. Preview frames keep the landscape layout,
            // which is why previewCallback rotates them.
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // Stopping first clears the one-shot callback and previewHandler before the camera is
            // released.
            stopPreview();
            camera.release();
            camera = null;
            cameraResolution = null;
            framingRectInPreview = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // Cleared even when not previewing, so a pending request never delivers after a stop.
        previewHandler = null;
    }

    /**
     * Asks for one preview frame; it reaches handler as message what.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        // Without an open, previewing camera the request is dropped and the handler gets no
        // message.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The square the user aims at, in screen pixels, centred on the screen.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = getScreenResolution();
            // Example on a 1080x1920 screen: side = 1080*5/8 = 675, left = (1080-675)/2 = 202, top
            // = (1920-675)/2 = 622, giving (202, 622, 877, 1297). It is computed once and then
            // cached.
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The framing rectangle in the pixels of a frame as handed to the decoder (turned upright).
     */
    public Rect getFramingRectInPreview() {
        Point resolution = cameraResolution;
        // Null before openDriver or after closeDriver, when no preview size is known.
        if (resolution == null) {
            return null;
        }
        if (framingRectInPreview == null) {
            Rect rect = new Rect(getFramingRect());
            Point screen = getScreenResolution();
            int frameWidth = isPortrait() ? resolution.y : resolution.x;
            int frameHeight = isPortrait() ? resolution.x : resolution.y;
            // Integer scaling truncates. Example: a portrait 1080x1920 screen with a 1280x720
            // preview gives a frame 720 wide and 1280 high. Left 202 becomes 202*720/1080 = 134,
            // and top 622 becomes 622*1280/1920 = 414.
            rect.left = rect.left * frameWidth / screen.x;
            rect.right = rect.right * frameWidth / screen.x;
            rect.top = rect.top * frameHeight / screen.y;
            rect.bottom = rect.bottom * frameHeight / screen.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    private Point getScreenResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    private boolean isPortrait() {
        // Any orientation other than landscape counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Turns the luminance plane of a landscape frame a quarter clockwise, as the portrait screen
     * shows it.
     */
    private static byte[] rotateLuminance(byte[] data, int width, int height) {
        // A buffer smaller than one luminance plane is returned unrotated.
        if (data.length < width * height) {
            return data;
        }
        // Only the first width*height bytes, the luminance plane, are copied; any colour data
        // after them is left out.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) lands in row x, column height-1-y of a frame that is height
                // wide. Example with width 4 and height 2: (0, 0) goes to index 1, the top-right
                // corner.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return rotated;
    }
}
