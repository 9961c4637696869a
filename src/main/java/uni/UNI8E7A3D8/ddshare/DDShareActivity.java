/*
 * Turns DingTalk's answer into an in-app broadcast. onCreate passes the start intent to the share
 * SDK's handleIntent, which decodes it and calls onReq or onResp on this activity. onResp puts a
 * numeric code and, in some cases, a msg string on the "ddauthshare" intent. A login answer gets a
 * fixed code of this activity's own, while any other answer keeps DingTalk's error code.
 */
package uni.UNI8E7A3D8.ddshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

/**
 * Started by DingTalk with its answer to a share or a SendAuth login. Rebroadcasts the answer as
 * "ddauthshare" for DingPlug's receiver and closes, with no screen of its own.
 */
public class DDShareActivity extends Activity implements IDDAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent does not use the app key
        DDShareApiFactory.createDDShareApi(this, null, false).handleIntent(getIntent(), this);
        // Runs whatever handleIntent found, so every start of this activity ends with it closing.
        finish();
    }

    /**
     * Requests that DingTalk starts here are dropped, and only answers are passed on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("ddauthshare");
        // Limits delivery to receivers inside this app's own package.
        intent.setPackage(getPackageName());
        // Login answers get codes 101 (msg is the auth code), 102 for cancel (no msg) and 103 for
        // any other error (msg is mErrStr). Share answers pass DingTalk's mErrCode and mErrStr
        // through unchanged.
        if (resp instanceof SendAuth.Resp) {
            if (resp.mErrCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra("code", 101);
                // The cast is needed because code is a field of SendAuth.Resp, not of BaseResp.
                intent.putExtra("msg", ((SendAuth.Resp) resp).code);
            } else if (resp.mErrCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                intent.putExtra("code", 102);
            } else {
                intent.putExtra("code", 103);
                intent.putExtra("msg", resp.mErrStr);
            }
        } else {
            intent.putExtra("code", resp.mErrCode);
            intent.putExtra("msg", resp.mErrStr);
        }
        sendBroadcast(intent);
    }
}
