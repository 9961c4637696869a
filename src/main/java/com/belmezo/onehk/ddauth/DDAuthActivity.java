/*
 * Relays an auth result, received as Intent extras, to this app as a broadcast, then closes. The
 * broadcast action is "ddauth-" plus the package name. Success sends code 0 with authCode; failure
 * sends code 1 with error. state is passed through on both paths.
 */
package com.belmezo.onehk.ddauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class DDAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String authCode = intent.getStringExtra("authCode");
        String state = intent.getStringExtra("state");
        String error = intent.getStringExtra("error");
        // A null or empty authCode counts as failure, even when no error extra is present.
        if(!TextUtils.isEmpty(authCode)) {
            //登录成功
            Intent broadcast = new Intent("ddauth-" + getPackageName());
            // setPackage limits delivery to receivers inside this same app.
            broadcast.setPackage(getPackageName());
            // 成功授权按照格式发送回执
            broadcast.putExtra("code", 0);
            broadcast.putExtra("authCode", authCode);
            broadcast.putExtra("msg", "登录授权成功");
            broadcast.putExtra("state", state);
            sendBroadcast(broadcast);
        } else {
            //登录失败
            Intent broadcast = new Intent("ddauth-" + getPackageName());
            broadcast.setPackage(getPackageName());
            // 授权失败，按照格式发送回执
            broadcast.putExtra("code", 1);
            broadcast.putExtra("error", error);
            broadcast.putExtra("msg", "登录授权失败");
            broadcast.putExtra("state", state);
            sendBroadcast(broadcast);
        }
        // Runs on both paths, so the activity closes right after relaying.
        finish();
    }
}
