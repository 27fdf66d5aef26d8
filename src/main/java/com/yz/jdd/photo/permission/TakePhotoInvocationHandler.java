package com.yz.jdd.photo.permission;

import com.yz.jdd.photo.app.TakePhoto;
import com.yz.jdd.photo.model.InvokeParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Puts a permission check in front of every TakePhoto call: a call that has to wait for the user's
 * answer is not made now; the screen makes it through {@link PermissionManager#handlePermissionsResult}.
 */
public class TakePhotoInvocationHandler implements InvocationHandler {

    private final InvokeListener listener;
    private TakePhoto delegate;

    private TakePhotoInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    public static TakePhotoInvocationHandler of(InvokeListener listener) {
        return new TakePhotoInvocationHandler(listener);
    }

    /** @return a TakePhoto that checks permissions before calling delegate */
    public Object bind(TakePhoto delegate) {
        this.delegate = delegate;
        // Only the TakePhoto interface is proxied, so the result can be cast to TakePhoto but
        // never to delegate's own class.
        return Proxy.newProxyInstance(delegate.getClass().getClassLoader(), new Class<?>[]{TakePhoto.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A waiting call is replayed later on delegate itself, not on the proxy, so it is not
        // checked a second time.
        if (PermissionManager.TPermissionType.WAIT.equals(listener.invoke(new InvokeParam(delegate, method, args)))) {
            return null;
        }
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            // Rethrows what delegate threw instead of the reflection wrapper, so callers see the
            // same exceptions as without the proxy.
            throw e.getCause();
        }
    }
}
