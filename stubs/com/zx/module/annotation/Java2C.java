/*
 * Stand-in for the annotation of the native-code tool (Java-to-C protection) that marks methods
 * whose bodies it compiles to native code. It has no effect here.
 */
package com.zx.module.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public @interface Java2C {

    @Target(ElementType.METHOD)
    @interface Method2C {
    }
}
