/*
 * A camera code scanner shared by the screens. init binds a SurfaceView and the decode hints, and
 * startScan sets the callback and turns scanning on. The camera opens once scanning is on and a
 * live surface exists, whichever happens last. Each preview frame goes to a decode thread, and the
 * outcome comes back to the main-thread handler. That handler either asks for the next frame or
 * ends the round in onDecoded. The scanning flag gates each step, so a pause or a result stops the
 * frame loop after the frame in flight.
 */
package scanner;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beikehaodian.smartshop.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yz.jdd.scan.view.ViewfinderView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import app.scan.ViewfinderCallback;
import app.util2.Logger;
import camera.CameraManager;

/**
 * The code scanner of the scanning screens: shows the camera preview on the screen's SurfaceView,
 * decodes preview frames with ZXing on a worker thread, and reports the first code read to the
 * screen's {@link ScanCallback} on the main thread. After a result it waits for {@link #restart}
 * (or a new {@link #startScan}) before reading the next code.
 */
public class ScanManager implements SurfaceHolder.Callback {

    /**
     * Shared instance; release clears it, so the next getInstance builds a new one.
     */
    private static ScanManager instance;

    private final Handler handler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Volatile because init and release write it on the calling thread and decode reads it on the
     * decode thread.
     */
    private volatile Map<DecodeHintType, Object> hints;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private SurfaceView surfaceView;
    private boolean hasSurface;
    private boolean scanning;
    private ScanCallback callback;
    private boolean playSound;

    public static ScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanManager(context);
        }
        return instance;
    }

    private ScanManager(Context context) {
        CameraManager.init(context);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode_succeeded) {
                    onDecoded((Result) msg.obj);
                } else if (msg.what == R.id.decode_failed) {
                    requestFrame();
                } else if (msg.what == R.id.restart_preview) {
                    restart(playSound);
                }
            }
        };
    }

    /**
     * Binds the scanner to a screen's preview surface and viewfinder.
     */
    public void init(SurfaceView surfaceView, ViewfinderView viewfinderView) {
        // Binding another surface drops the callback and the camera of the old one; binding the
        // same surface again only renews the hints.
        if (this.surfaceView != surfaceView) {
            if (this.surfaceView != null) {
                this.surfaceView.getHolder().removeCallback(this);
                CameraManager.get().closeDriver();
            }
            this.surfaceView = surfaceView;
            SurfaceHolder holder = surfaceView.getHolder();
            // An existing surface does not report surfaceCreated to a callback added later, so its
            // state is read here.
            hasSurface = holder.getSurface() != null && holder.getSurface().isValid();
            holder.addCallback(this);
        }
        Map<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
                BarcodeFormat.ITF, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        decodeHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (viewfinderView != null) {
            decodeHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderCallback(viewfinderView));
        }
        hints = decodeHints;
    }

    /**
     * Starts (or resumes) reading codes; the camera opens as soon as the preview surface exists.
     */
    public void startScan(ScanCallback callback, boolean playSound) {
        this.callback = callback;
        this.playSound = playSound;
        scanning = true;
        startCamera();
    }

    /**
     * Stops reporting codes; the preview stays on.
     */
    public void pause() {
        scanning = false;
    }

    /**
     * Reads the next code after a result or a pause.
     */
    public void restart(boolean playSound) {
        this.playSound = playSound;
        scanning = true;
        startCamera();
    }

    /**
     * Stops reading and closes the camera.
     */
    public void stopScan() {
        scanning = false;
        CameraManager.get().closeDriver();
    }

    public void release() {
        stopScan();
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
        }
        hasSurface = false;
        callback = null;
        hints = null;
        handler.removeCallbacksAndMessages(null);
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The main-thread handler; a message {@code R.id.restart_preview} restarts reading.
     */
    public Handler getHandler() {
        return handler;
    }

    private void startCamera() {
        // Opening needs all three conditions; whichever is missing arrives later through
        // startScan, restart or surfaceCreated, which call this again.
        if (!scanning || !hasSurface || surfaceView == null) {
            return;
        }
        CameraManager cameraManager = CameraManager.get();
        if (!cameraManager.isOpen()) {
            try {
                cameraManager.openDriver(surfaceView.getHolder());
            } catch (IOException e) {
                Logger.logWarn("open camera failed: " + e);
                // Scanning stops so that no frames are requested, and the screen hears
                // onScanFailed.
                scanning = false;
                if (callback != null) {
                    callback.onScanFailed();
                }
                return;
            }
        }
        // A restart after a result also gets here; with the camera still open it only restarts the
        // preview and the frame loop.
        cameraManager.startPreview();
        requestFrame();
    }

    private void requestFrame() {
        if (!scanning) {
            return;
        }
        // The decode thread is created with the first frame request and reused until release quits
        // it.
        if (decodeThread == null) {
            decodeThread = new HandlerThread("scan-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == R.id.decode) {
                        decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                    }
                }
            };
        }
        // The camera posts one frame to the decode thread as an R.id.decode message; decode takes
        // its width from arg1 and its height from arg2.
        CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
    }

    /**
     * Runs on the decode thread: looks for a code inside the framing rectangle of one frame.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        Rect frame = new Rect(0, 0, width, height);
        Rect framing = CameraManager.get().getFramingRectInPreview();
        // intersect narrows frame to the framing rectangle, and the whole frame is used when they
        // do not overlap. Example: a 1280x720 frame with framing (400,100)-(880,600) decodes only
        // the 480x500 area.
        if (framing != null && !frame.intersect(framing)) {
            frame.set(0, 0, width, height);
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    frame.left, frame.top, frame.width(), frame.height(), false);
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Reset after every frame, found or not, so the next frame starts fresh.
            reader.reset();
        }
        if (result != null) {
            handler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
        } else {
            // A failed frame makes the main handler request the next frame, which keeps the loop
            // going while scanning is on.
            handler.obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }

    private void onDecoded(Result result) {
        // Drops a result that arrives after pause or stopScan.
        if (!scanning) {
            return;
        }
        scanning = false;
        if (playSound) {
            beep();
        }
        if (callback != null) {
            callback.onScanResult(result);
        }
    }

    private void beep() {
        try {
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            // Releases the generator 300 ms later on the main handler, after the 150 ms beep has
            // ended.
            handler.postDelayed(tone::release, 300);
        } catch (RuntimeException e) {
            Logger.logWarn("beep failed: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        // Scanning stays on, so a new surface reopens the camera through surfaceCreated.
        CameraManager.get().closeDriver();
    }
}
