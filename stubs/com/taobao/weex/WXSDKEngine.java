// Stand-in for the uni-app Weex runtime that hosts this module (served by no registry):
// only the module base class that DingPlug extends. The runtime itself is not rebuilt.
package com.taobao.weex;

public class WXSDKEngine {

    /**
     * A module that the runtime tells when its page goes away.
     */
    public static abstract class DestroyableModule {
        /** The page the runtime hands the module before it calls any @JSMethod. */
        public WXSDKInstance mWXSDKInstance;

        /**
         * Declared directly here. In Weex, DestroyableModule extends WXModule, which holds
         * mWXSDKInstance and the activity-result and lifecycle hooks; this stub has none of those.
         */
        public abstract void destroy();
    }
}
