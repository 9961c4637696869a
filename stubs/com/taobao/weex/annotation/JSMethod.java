// Stand-in for the uni-app Weex runtime's annotation (served by no registry): marks a module
// method that the app's JavaScript may call, and whether the runtime calls it on the UI thread.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /**
     * Only uiThread is declared. Weex's JSMethod also has alias, which exposes the method to
     * JavaScript under another name.
     */
    boolean uiThread() default true;
}
