package com.yz.jdd.photo.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.yz.jdd.photo.app.TakePhoto;
import com.yz.jdd.photo.model.InvokeParam;
import com.yz.jdd.photo.model.TContextWrap;
import com.yz.jdd.photo.model.TImage;
import com.yz.jdd.photo.model.TResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The permissions TakePhoto calls need: the camera for the capture calls. The gallery needs none
 * (the picker hands over what the user picked).
 */
public class PermissionManager {

    /**
     * NOT_NEED also answers a permission result that belongs to another request, so callers can
     * pass it through and nothing happens.
     */
    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    /**
     * Request code of the camera request; onRequestPermissionsResult answers only results that
     * carry it.
     */
    private static final int TC_REQUEST_PERMISSION = 2000;

    /**
     * @return NOT_NEED when method needs no permission, GRANTED when it has it, WAIT when the user
     * is being asked (the answer comes to the screen's onRequestPermissionsResult)
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        // Only methods whose names start with onPickFromCapture need the camera; every other call
        // passes straight through.
        if (!method.getName().startsWith("onPickFromCapture")) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return TPermissionType.GRANTED;
        }
        // The request is answered later: WAIT tells the proxy to drop this call, and the screen
        // replays it through handlePermissionsResult once granted.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, TC_REQUEST_PERMISSION);
        return TPermissionType.WAIT;
    }

    /** @return GRANTED or DENIED for the request checkPermission made, NOT_NEED for any other request */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != TC_REQUEST_PERMISSION) {
            return TPermissionType.NOT_NEED;
        }
        // An empty result means the request was interrupted before the user answered, so it counts
        // as denied.
        if (grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /** Makes the call that waited when it is granted; tells listener it failed when it is denied. */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        // NOT_NEED, or GRANTED with no call waiting, does nothing.
        if (TPermissionType.GRANTED.equals(type) && invokeParam != null) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getTarget(), invokeParam.getArgs());
            } catch (IllegalAccessException | InvocationTargetException e) {
                // The failure goes to listener, because the proxied call returned null long
                // before.
                listener.takeFail(TResult.of(TImage.of(null)), String.valueOf(e));
            }
        } else if (TPermissionType.DENIED.equals(type)) {
            Toast.makeText(activity, "没有相机权限", Toast.LENGTH_SHORT).show();
            listener.takeFail(TResult.of(TImage.of(null)), "没有相机权限");
        }
    }
}
