// Stand-in for the uni-app Weex runtime's callback (served by no registry): the runtime passes
// what invoke receives to the JavaScript function that the app gave.
package com.taobao.weex.bridge;

public interface JSCallback {
    /**
     * Only invoke is declared. Weex's JSCallback also has invokeAndKeepAlive, which leaves the
     * callback usable for further calls.
     */
    void invoke(Object data);
}
