package com.yz.jdd.photo.model;

import java.lang.reflect.Method;

/**
 * A call to a TakePhoto method, kept to be made once the permissions it needs are granted.
 */
public class InvokeParam {

    private final Object target;
    private final Method method;
    /**
     * The array is kept as given, not copied, and the later call uses these values.
     */
    private final Object[] args;

    public InvokeParam(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    public Object getTarget() {
        return target;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
