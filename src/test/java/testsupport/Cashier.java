package testsupport;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Requset_DeviceLogin;
import com.yz.jdd.network.response.Response_DeviceLogin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.util2.SharedPrefs;
import camera.CameraManager;
import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The cashier's setting-up steps in tests: a login, the paying shop, keys pressed on the keypad. */
public final class Cashier {

    /** The seed's device logs in (its account and shop); the app keeps the session as after a login. */
    public static void login(StubServer server) throws Exception {
        Requset_DeviceLogin request = new Requset_DeviceLogin();
        request.setGuid("guid-pos-0001");
        // A one-element array lets the anonymous subscriber hand the answer back.
        final Response_DeviceLogin[] answer = new Response_DeviceLogin[1];
        RequestHelper.deviceLogin(request, new com.yz.jdd.network.DefaultResponseSubscriber<Response_DeviceLogin>() {
            @Override
            public void onSuccess(com.yz.jdd.base.entity.Response_Base<Response_DeviceLogin> result) {
                answer[0] = result.getResultObject();
            }

            // A failure leaves the answer null, so idleUntil below fails with its timeout
            // assertion.
            @Override
            public void onFail(com.yz.jdd.base.entity.Response_Base<Response_DeviceLogin> result) {
            }

            @Override
            public void onNeedLogin(String err) {
            }
        });
        TestServer.idleUntil(() -> answer[0] != null);
        // Only the session id is kept from the answer.
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "sessionId", answer[0].getSessionId());
    }

    /**
     * The paying shop as the main screen's fetch (getPayShopInfo) stores it, with the shop count
     * that lets the title choose another.
     */
    public static void shop(String shopId, String shopName, String payTypes) {
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "pref_cash_shopid", shopId);
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "pref_cash_shopname", shopName);
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "pref_cash_paytypes", payTypes);
        SharedPrefs.putInt(RuntimeEnvironment.getApplication(), "pref_cash_shopnum", 3);
    }

    /** Taps the keypad's keys: digits and "." by their character, other keys by their code as a char. */
    public static void keys(Activity activity, String keys) {
        android.inputmethodservice.KeyboardView view = activity.findViewById(R.id.keyboard_view);
        for (char c : keys.toCharArray()) {
            for (Keyboard.Key key : view.getKeyboard().getKeys()) {
                // The second test lets negative key codes be typed: (char) -5 is 0xFFFB, and
                // (short) turns it back into -5.
                if (key.codes[0] == c || key.codes[0] == (short) c) {
                    long now = SystemClock.uptimeMillis();
                    // Key coordinates are inside the keyboard's padding, so the padding is added
                    // to hit the key's centre.
                    float x = key.x + key.width / 2f + view.getPaddingLeft();
                    float y = key.y + key.height / 2f + view.getPaddingTop();
                    view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    // Only the first key with that code is tapped.
                    break;
                }
            }
        }
    }

    /**
     * Holds the customer's payment code (a Code 128 bar code) in front of Robolectric's camera on a
     * scanning screen: the preview surface appears, the camera opens, one NV21 frame reaches it.
     */
    public static void showCode(Activity activity, String code) throws Exception {
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // This is the camera that surfaceCreated just opened.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 holds w*h luminance bytes, then w*h/2 interleaved chroma bytes. For example,
        // 640x480 gives 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // White luminance with neutral chroma 128 gives a plain grey-scale white frame.
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // The camera's frames are landscape and the scanner turns them upright: the bars run along y.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, h / 2, 1);
        // A stripe a quarter of the frame wide, centred. For example, with w = 640, x runs from
        // 240 to 399.
        for (int x = w / 2 - w / 8; x < w / 2 + w / 8; x++) {
            for (int i = 0; i < bars.getWidth(); i++) {
                if (bars.get(i, 0)) {
                    // The offset centres the bars along y. For example, h = 480 with 240 modules
                    // starts them at row 120.
                    frame[(i + (h - bars.getWidth()) / 2) * w + x] = 0;
                }
            }
        }
        ((ShadowCamera) shadowOf(camera)).invokePreviewCallback(frame);
    }
}
