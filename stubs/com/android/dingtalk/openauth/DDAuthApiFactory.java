// Replacement for DingTalk's open-auth SDK (com.alibaba.android:ddopenauth, served by no
// registry): creates the API that hands a login request to DingTalk.
package com.android.dingtalk.openauth;

import android.content.Context;

public class DDAuthApiFactory {

    public static DDAuthApi createDDAuthApi(Context context, AuthLoginParam param) {
        return new DDAuthApi(context, param);
    }
}
