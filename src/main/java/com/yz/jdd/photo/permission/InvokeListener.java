package com.yz.jdd.photo.permission;

import com.yz.jdd.photo.model.InvokeParam;

/**
 * Asked before each TakePhoto call whether the permissions it needs are there
 * (see {@link PermissionManager#checkPermission}); WAIT holds the call back.
 */
public interface InvokeListener {

    /**
     * Returning WAIT makes the proxy skip the call and return null for it.
     */
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
