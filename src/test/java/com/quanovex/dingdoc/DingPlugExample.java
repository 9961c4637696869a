/*
 * Runs as one Robolectric test that builds a plain Activity as the page, attaches DingPlug to it
 * through WXSDKInstance and calls each JS method in turn. DingTalk's side is imitated in two ways:
 * installDingTalk puts a fake DingTalk package with a share API level into the shadow package
 * manager, and reply or a DDAuthActivity start sends answers back. showSent takes each request off
 * the page's queue of started activities. It must be called once after every call that sends, and
 * never after one that is refused, or requests and answers pair up wrongly. installDingTalk and
 * reply are static so that DingPlugTest reuses them.
 */
package com.quanovex.dingdoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.belmezo.onehk.ddauth.DDAuthActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uni.UNI8E7A3D8.ddshare.DDShareActivity;

/**
 * The start: does the uni-app host's part and DingTalk's part around DingPlug, and prints what
 * the app's JavaScript would get. Run with: mvn -q test -Dtest=DingPlugExample
 */
@RunWith(RobolectricTestRunner.class)
public class DingPlugExample {
    private Activity page;

    @Test
    public void run() {
        // the host: the page Activity, and the module on it
        page = Robolectric.buildActivity(Activity.class).setup().get();
        DingPlug plug = new DingPlug();
        // Must be set before any module call, because the module reaches Android only through this
        // page.
        plug.mWXSDKInstance = new WXSDKInstance(page);

        plug.setAppKey("example-app-key");
        System.out.println("isDingTalkInstalled -> " + plug.isDingTalkInstalled());
        // DingTalk is not installed yet, so no request is sent and no showSent follows;
        // DingPlugTest expects code -1 here.
        plug.login(js("login"));

        // API level 20151201 is too old for login: DingPlugTest gets code -2 and nothing is sent.
        // 20160101 below is accepted.
        installDingTalk(20151201);
        System.out.println("DingTalk installed, API 20151201: isDingTalkInstalled -> " + plug.isDingTalkInstalled());
        plug.login(js("login"));

        installDingTalk(20160101);
        System.out.println("DingTalk updated, API 20160101");
        plug.login(js("login"));
        // DingTalk answers by starting the app's DDShareActivity
        SendAuth.Resp authorised = new SendAuth.Resp();
        // The auth code is built from the key the request carried, so the printed answer shows
        // which key login used: here "auth-code-for-example-app-key".
        authorised.code = "auth-code-for-" + showSent().getStringExtra("android.intent.ding.EXTRA_MESSAGE_APP_ID");
        // DDShareActivity maps this ERR_OK login answer to code 101, which DingPlug passes to the
        // "login" callback.
        reply(authorised);

        JSONObject auth = new JSONObject();
        auth.put("redirectUri", "https://example.com/back");
        auth.put("responseType", "code");
        auth.put("scope", "openid");
        auth.put("nonce", "n-1");
        auth.put("state", "s-42");
        auth.put("prompt", "consent");
        plug.authLogin(auth, js("authLogin"));
        Intent request = showSent();
        // DingTalk answers by starting the app's DDAuthActivity
        Intent answer = new Intent(page, DDAuthActivity.class);
        // authCode is built from the appId sent, and state is echoed back unchanged, so the answer
        // can be matched to this request.
        answer.putExtra("authCode", "code-for-" + request.getStringExtra("appId"));
        answer.putExtra("state", request.getStringExtra("state"));
        Robolectric.buildActivity(DDAuthActivity.class, answer).create();
        // Robolectric keeps the main looper paused, so the broadcast and any posted work run only
        // on idle, before the next step.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject text = new JSONObject();
        text.put("content", "你好, DingTalk");
        plug.shareText(text, js("shareText"));
        // shared() puts the request's object identifier into mErrStr, so the printed answer names
        // the message it belongs to.
        reply(shared(showSent(), BaseResp.ErrCode.ERR_OK));
        // With no content the call answers at once (code -3 in DingPlugTest) and sends nothing, so
        // no showSent follows.
        plug.shareText(new JSONObject(), js("shareText without content"));

        JSONObject link = new JSONObject();
        link.put("content", "A page worth reading");
        link.put("url", "https://example.com/page");
        link.put("title", "Example");
        link.put("imgurl", "https://example.com/thumb.png");
        plug.shareLink(link, js("shareLink"));
        // A cancelled share is passed on with DingTalk's own error code, unlike login, which gets
        // a fixed code.
        reply(shared(showSent(), BaseResp.ErrCode.ERR_USER_CANCEL));
        link.remove("title");
        // Without a title the link is refused with code -5, as traced in DingPlugTest, and nothing
        // is sent.
        plug.shareLink(link, js("shareLink without title"));

        JSONObject image = new JSONObject();
        image.put("path", "https://example.com/picture.png");
        plug.shareImage(image, js("shareImage"));
        reply(shared(showSent(), BaseResp.ErrCode.ERR_OK));
        image.put("path", "/sdcard/no-such-picture.png");
        // A local path must name an existing file; this one does not, so the answer is code -4 and
        // nothing is sent.
        plug.shareImage(image, js("shareImage of a missing file"));

        plug.destroy();
        System.out.println("destroy -> receiver unregistered");
    }

    /** A JS function as the app would pass it: prints what it gets. */
    private static JSCallback js(String call) {
        // The label is printed with each answer, so every output line shows which call it answers.
        return data -> System.out.println(call + " -> " + data);
    }

    /** Installs (or updates) DingTalk, reporting the share API level that ddsharesdk reads. */
    static void installDingTalk(int api) {
        // The metadata entry holds the API level. ShadowPackageManager keeps packages by name, so
        // installing again replaces the earlier entry, which is how the example updates DingTalk.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.alibaba.android.rimet";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("android.intent.ding.SHARE_SDK_KEY", api);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** DingTalk's answer to a share request: the outcome, and which message it was about. */
    private static BaseResp shared(Intent request, int errCode) {
        SendMessageToDD.Resp resp = new SendMessageToDD.Resp();
        resp.mErrCode = errCode;
        resp.mErrStr = (errCode == BaseResp.ErrCode.ERR_OK ? "shared " : "not shared ")
                + request.getStringExtra("android.intent.ding.EXTRA_AP_OBJECT_IDENTIFIER");
        return resp;
    }

    /** Starts the app's DDShareActivity with DingTalk's answer, as DingTalk does. */
    static void reply(BaseResp resp) {
        Bundle bundle = new Bundle();
        // Writes the answer's fields as intent extras, in the form that handleIntent in
        // DDShareActivity reads back.
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class).putExtras(bundle);
        intent.putExtra("android.intent.ding.EXTRA_MESSAGE_APP_PACKAGE_NAME", "com.alibaba.android.rimet");
        // Only create is run: onCreate handles the intent and closes the activity, so no later
        // lifecycle step is needed.
        Robolectric.buildActivity(DDShareActivity.class, intent).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the request that the SDKs started towards DingTalk, with its extras that are set. */
    private Intent showSent() {
        // Removes the request from the queue. When nothing was started it returns null, and
        // getExtras then throws.
        Intent sent = shadowOf(page).getNextStartedActivity();
        Bundle extras = sent.getExtras();
        StringBuilder out = new StringBuilder("  sent to DingTalk: ").append(sent.getData() != null ? sent.getData() : sent.getAction());
        // Sorting the keys keeps the printed order stable from run to run.
        for (String key : new TreeSet<>(extras.keySet())) {
            if (extras.get(key) != null) {
                out.append("\n    ").append(key).append(" = ").append(extras.get(key));
            }
        }
        System.out.println(out);
        return sent;
    }
}
