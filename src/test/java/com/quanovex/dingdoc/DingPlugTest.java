/*
 * Checks what DingPlug sends to DingTalk and what its JS callbacks get. Each test starts from a
 * fresh page and module with setAppKey(null), so the key falls back to YOUR_DINGTALK_APPKEY unless
 * setAppKey or an appKey param gives one. Requests are read off the page's queue of started
 * activities with sent(). Callbacks go through js::add into the js list, and answer() drains it
 * one value at a time after idling the main looper. Answers from DingTalk are imitated with
 * DingPlugExample.reply, or by starting DDAuthActivity directly.
 */
package com.quanovex.dingdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quanovex.dingdoc.DingPlugExample.installDingTalk;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.belmezo.onehk.ddauth.DDAuthActivity;
import com.taobao.weex.WXSDKInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uni.UNI8E7A3D8.ddshare.DDShareActivity;
import uni.UNI8E7A3D8.wxapi.WXEntryActivity;
import uni.UNI8E7A3D8.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class DingPlugTest {
    /**
     * Extra that carries the key a share-SDK request was sent with.
     */
    private static final String APP_ID = "android.intent.ding.EXTRA_MESSAGE_APP_ID";

    private Activity page;
    private DingPlug plug;
    /**
     * Every value any JS callback gets, in arrival order; tests that expect an answer drain it
     * through answer().
     */
    private final List<Object> js = new ArrayList<>();

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        plug = new DingPlug();
        plug.mWXSDKInstance = new WXSDKInstance(page);
        // With no key set, the fallback key applies; this is what the manifest-key assertions
        // below rely on.
        plug.setAppKey(null);
    }

    /**
     * Each call consumes one started request, and returns null once none is left.
     */
    private Intent sent() {
        return shadowOf(page).getNextStartedActivity();
    }

    private JSONObject answer() {
        // Idling first lets queued broadcasts reach the module's receiver. The size check then
        // fails if a callback fired twice or never.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, js.size());
        return (JSONObject) js.remove(0);
    }

    /** DingTalk's answer, started into the app's DDShareActivity, as the JS gets it. */
    private JSONObject reply(BaseResp resp) {
        DingPlugExample.reply(resp);
        return answer();
    }

    /**
     * Takes keys and values in turn: params("a", "1", "b", "2") gives {a:1, b:2}. An odd count
     * throws ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private static JSONObject params(String... pairs) {
        JSONObject params = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    @Test
    public void isDingTalkInstalledFollowsThePackage() {
        // Robolectric gives each test a fresh package manager, so DingTalk starts out absent.
        assertFalse(plug.isDingTalkInstalled());
        installDingTalk(20160101);
        assertTrue(plug.isDingTalkInstalled());
    }

    @Test
    public void loginSendsTheAuthRequestWithTheKeyFromSetAppKey() {
        installDingTalk(20160101);
        plug.setAppKey("set-key");
        plug.login(js::add);
        Intent request = sent();
        assertEquals("dingtalk://qr.dingtalk.com/im/send_auth.html", request.getDataString());
        assertEquals("set-key", request.getStringExtra(APP_ID));
        assertEquals("sns_login", request.getStringExtra("android.intent.ding.EXTRA_SEND_AUTH_SCOPE"));
        // Login answers only after DingTalk replies, so sending alone leaves the callback
        // uncalled.
        assertTrue(js.isEmpty());
    }

    @Test
    public void loginAnswersReachTheCallback() {
        installDingTalk(20160101);
        plug.login(js::add);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";
        // DDShareActivity's code 101 reaches JS as retcode 0, with the auth code under "code".
        // Codes 102 and 103 become -1 and -2 below.
        JSONObject result = reply(resp);
        assertEquals(0, result.getIntValue("retcode"));
        assertEquals("auth-code", result.getString("code"));

        resp.mErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The same answer object is reused, and its code field is ignored on cancel because no msg
        // is put on the broadcast then.
        assertEquals(-1, reply(resp).getIntValue("retcode"));

        resp.mErrCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.mErrStr = "denied";
        result = reply(resp);
        assertEquals(-2, result.getIntValue("retcode"));
        // Only the end of msg is checked, so any prefix DingPlug adds to mErrStr does not matter.
        assertTrue(result.getString("msg").endsWith("denied"));
    }

    @Test
    public void shareAnswerIsPassedOn() {
        installDingTalk(20160101);
        plug.shareText(params("content", "hello"), js::add);
        SendMessageToDD.Resp resp = new SendMessageToDD.Resp();
        resp.mErrCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        resp.mErrStr = "network down";
        JSONObject result = reply(resp);
        // A share answer is not remapped: DingTalk's mErrCode arrives as retcode and mErrStr as
        // msg.
        assertEquals(-3, result.getIntValue("retcode"));
        assertEquals("network down", result.getString("msg"));
    }

    @Test
    public void missingOrOldDingTalkIsReportedAndNothingSent() {
        // These refusals put their value under "code", not "retcode", and come before any request
        // is built.
        plug.login(js::add);
        assertEquals(-1, answer().getIntValue("code"));
        plug.shareText(params("content", "hi"), js::add);
        assertEquals(-1, answer().getIntValue("code"));

        // 20151201 is enough for sharing but not for login, and 20150101 is too old for sharing as
        // well; levels in between are not tested.
        installDingTalk(20151201);
        plug.login(js::add);
        assertEquals(-2, answer().getIntValue("code"));
        installDingTalk(20150101);
        plug.shareText(params("content", "hi"), js::add);
        assertEquals(-2, answer().getIntValue("code"));
        // Neither refused call started anything, so the queue is still empty.
        assertNull(sent());
    }

    @Test
    public void authLoginAnswerSuccessThroughDDAuthActivity() {
        // No installDingTalk is needed, because Robolectric records the start without checking
        // that a matching activity exists.
        plug.authLogin(params("appKey", "param-key", "redirectUri", "https://example.com/back",
                "responseType", "code", "scope", "openid", "state", "s1"), js::add);
        Intent request = sent();
        assertEquals("com.alibaba.android.rimet", request.getPackage());
        assertEquals("param-key", request.getStringExtra("appId"));
        assertEquals("https://example.com/back", request.getStringExtra("redirectUri"));
        // The request names the app's own package, taken from the page's context.
        assertEquals("uni.UNI8E7A3D8", request.getStringExtra("packageName"));

        Intent reply = new Intent(page, DDAuthActivity.class);
        reply.putExtra("authCode", "abc");
        reply.putExtra("state", "s1");
        // DDAuthActivity closes in onCreate, so it never stays on screen.
        assertTrue(Robolectric.buildActivity(DDAuthActivity.class, reply).create().get().isFinishing());
        JSONObject result = answer();
        // Success is code 0 with authCode and state; the failure case below is code 1 with error
        // and state.
        assertEquals(0, result.getIntValue("code"));
        assertEquals("abc", result.getString("authCode"));
        assertEquals("s1", result.getString("state"));
    }

    @Test
    public void authLoginAnswerFailureThroughDDAuthActivity() {
        plug.authLogin(params("state", "s2"), js::add);
        // With no appKey param and no key set, the open-auth request falls back to the same key as
        // the share SDK.
        assertEquals("YOUR_DINGTALK_APPKEY", sent().getStringExtra("appId"));

        Intent reply = new Intent(page, DDAuthActivity.class);
        reply.putExtra("error", "access_denied");
        reply.putExtra("state", "s2");
        Robolectric.buildActivity(DDAuthActivity.class, reply).create();
        JSONObject result = answer();
        assertEquals(1, result.getIntValue("code"));
        assertEquals("access_denied", result.getString("error"));
        assertEquals("s2", result.getString("state"));
    }

    @Test
    public void shareTextSendsTheTextWithTheManifestKey() {
        installDingTalk(20160101);
        plug.shareText(params("content", "hello"), js::add);
        Intent request = sent();
        assertEquals("dingtalk://qr.dingtalk.com/im/forward.html", request.getDataString());
        assertEquals("hello", request.getStringExtra("android.intent.ding.EXTRA_TEXT_OBJECT_TEXT"));
        assertEquals("YOUR_DINGTALK_APPKEY", request.getStringExtra(APP_ID));

        plug.shareText(params(), js::add);
        // A missing content field answers -3 at once, without a request.
        assertEquals(-3, answer().getIntValue("code"));
    }

    @Test
    public void shareLinkSendsThePageWithTheParamsKeyAndNamesTheFirstEmptyField() {
        installDingTalk(20160101);
        plug.setAppKey("set-key");
        JSONObject link = params("content", "c", "url", "https://example.com", "title", "t",
                "imgurl", "https://example.com/i.png", "appKey", "param-key");
        plug.shareLink(link, js::add);
        Intent request = sent();
        assertEquals("https://example.com", request.getStringExtra("android.intent.ding.EXTRA_WEB_PAGE_OBJECT_URL"));
        assertEquals("t", request.getStringExtra("android.intent.ding.EXTRA_AP_OBJECT_TITLE"));
        // An appKey param wins over the key given to setAppKey.
        assertEquals("param-key", request.getStringExtra(APP_ID));

        // Removals add up, so each call lacks one more field. The answers are -6 (imgurl), -5
        // (title), -4 (url) and -3 (content), which means fields are checked in the order content,
        // url, title, imgurl, and the first missing one is named.
        String[] fields = {"imgurl", "title", "url", "content"};
        for (int i = 0; i < fields.length; i++) {
            link.remove(fields[i]);
            plug.shareLink(link, js::add);
            assertEquals(-6 + i, answer().getIntValue("code"));
        }
        assertNull(sent());
    }

    @Test
    public void shareImageTakesUrlsAndExistingFilesOnly() throws Exception {
        installDingTalk(20160101);
        plug.shareImage(params("path", "https://example.com/p.png"), js::add);
        // A URL is passed on as the image URL without any file check.
        assertEquals("https://example.com/p.png", sent().getStringExtra("android.intent.ding.EXTRA_IMAGE_OBJECT_IMAGE_URL"));

        File file = File.createTempFile("picture", ".png");
        plug.shareImage(params("path", file.getPath()), js::add);
        assertNotNull(sent());
        assertTrue(file.delete());
        // Once the file is deleted the same path answers -4, and with no path at all the answer is
        // -3.
        plug.shareImage(params("path", file.getPath()), js::add);
        assertEquals(-4, answer().getIntValue("code"));
        plug.shareImage(params(), js::add);
        assertEquals(-3, answer().getIntValue("code"));
        assertNull(sent());
    }

    @Test
    public void destroyStopsDelivery() {
        plug.authLogin(params("state", "s3"), js::add);
        // destroy runs before the answer arrives, so even after the looper idles no callback is
        // called.
        plug.destroy();
        Intent reply = new Intent(page, DDAuthActivity.class);
        reply.putExtra("authCode", "abc");
        Robolectric.buildActivity(DDAuthActivity.class, reply).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(js.isEmpty());
    }

    @Test
    public void callbackEntriesOpenFromTheManifestAndClose() {
        // Every entry that other apps start must be exported in the manifest and close itself in
        // onCreate. The WeChat entries close through their stub parents.
        for (Class<? extends Activity> entry : List.of(WXEntryActivity.class, WXPayEntryActivity.class,
                DDShareActivity.class, DDAuthActivity.class)) {
            Intent intent = new Intent().setComponent(new ComponentName("uni.UNI8E7A3D8", entry.getName()));
            // resolveActivity returns null for an activity the manifest does not declare, so this
            // line then fails with a NullPointerException.
            assertTrue(page.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
            assertTrue(Robolectric.buildActivity(entry, intent).create().get().isFinishing());
        }
    }
}
