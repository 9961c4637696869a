// Replacement for DingTalk's open-auth SDK (com.alibaba.android:ddopenauth, served by no
// registry): hands the login request to the installed DingTalk, which answers by starting the
// app's DDAuthActivity with extras authCode and state, or error and state. No web-page fallback.
package com.android.dingtalk.openauth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class DDAuthApi {
    public static final String DD_APP_PACKAGE = "com.alibaba.android.rimet";
    public static final String ACTION_AUTH_LOGIN = "com.android.dingtalk.openauth.AUTH_LOGIN";

    private final Context mContext;
    private final AuthLoginParam mParam;

    DDAuthApi(Context context, AuthLoginParam param) {
        mContext = context;
        mParam = param;
    }

    /**
     * Starts DingTalk's login screen with every parameter and the caller's package name.
     * Returns false when DingTalk cannot take the request.
     */
    public boolean authLogin() {
        Intent intent = new Intent(ACTION_AUTH_LOGIN);
        intent.setPackage(DD_APP_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appId", mParam.appId);
        intent.putExtra("redirectUri", mParam.redirectUri);
        intent.putExtra("responseType", mParam.responseType);
        intent.putExtra("scope", mParam.scope);
        intent.putExtra("nonce", mParam.nonce);
        intent.putExtra("state", mParam.state);
        intent.putExtra("prompt", mParam.prompt);
        intent.putExtra("packageName", mContext.getPackageName());
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
