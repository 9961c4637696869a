// Stand-in for the uni-app Weex runtime's page instance (served by no registry): the page's
// Context, which is all that DingPlug asks of it.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
