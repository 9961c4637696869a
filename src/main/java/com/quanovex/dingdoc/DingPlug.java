/*
 * Exposes DingTalk login, auth login, and text, link and image sharing to Weex JavaScript, and
 * reports results through JS callbacks. Each share or login entry point validates its parameters
 * and lazily builds one IDDShareApi from an app key resolved from the call's params, setAppKey or
 * the manifest meta-data that get_dingtalk_Appid reads. It then checks that the app is installed
 * and supports the request, registers the broadcast receiver and sends the request. Checks that
 * fail answer the callback at once with negative codes, while asynchronous results arrive as
 * broadcasts that the inner receiver turns into JSON for the most recently stored callback;
 * destroy unregisters that receiver.
 */
package com.quanovex.dingdoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.dingtalk.openauth.AuthLoginParam;
import com.android.dingtalk.openauth.DDAuthApiFactory;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;

public class DingPlug extends WXSDKEngine.DestroyableModule {
    /**
     * Holds only the latest callback, because every entry point overwrites it before validating,
     * so a broadcast that answers an earlier request goes to whichever call came last.
     */
    private JSCallback _jsCallback;
    /**
     * Static, so a key set through setAppKey is shared by every module instance in the process and
     * outlives any one of them.
     */
    private static String mAppKey;
    /**
     * Created once, on first use, with whatever key was resolved at that moment; later calls reuse
     * it even when they pass a different appKey.
     */
    private IDDShareApi mIDDShareApi;
    /**
     * Non-null while registered; setReceiver and destroy use it to register at most once and to
     * unregister only what was registered.
     */
    private BroadcastReceiver receiver;

    /**
     * JS主动设置APPKey
     */
    @JSMethod(uiThread = false)
    public void setAppKey(String key) {
        // Affects only a share API not yet created, since an existing mIDDShareApi keeps its first
        // key; an empty or null key makes the methods fall back to meta-data.
        DingPlug.mAppKey = key;
    }

    /**
     * 检测钉钉是否安装
     */
    @JSMethod(uiThread = false)
    public boolean isDingTalkInstalled() {
        // Key precedence here is setAppKey, then meta-data; this method takes no per-call key.
        if (mIDDShareApi == null) {
            String appid = get_dingtalk_Appid();
            String appKey = !TextUtils.isEmpty(mAppKey) ? mAppKey : appid;
            mIDDShareApi = DDShareApiFactory.createDDShareApi(mWXSDKInstance.getContext(), appKey, false);
        }
        return mIDDShareApi.isDDAppInstalled();
    }

    /**
     * 钉钉授权登录
     */
    @JSMethod(uiThread = true)
    public void login(JSCallback jsCallback) {
        // Stored before any check so the receiver can later answer the sns_login result.
        _jsCallback = jsCallback;
        JSONObject resData = new JSONObject();
        try {
            String appid = get_dingtalk_Appid();
            String appKey = !TextUtils.isEmpty(mAppKey) ? mAppKey : appid;
            if (mIDDShareApi == null) {
                mIDDShareApi = DDShareApiFactory.createDDShareApi(mWXSDKInstance.getContext(), appKey, false);
            }

            // Not installed answers code -1 and returns before anything is registered or sent.
            if (!mIDDShareApi.isDDAppInstalled()) {
                resData.put("code", -1);
                resData.put("msg", "未安装钉钉");
                jsCallback.invoke(resData);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SendAuth.Req request = new SendAuth.Req();
        request.scope = "sns_login";
        // Compares the level the request needs with the level the installed app reports; for
        // example, a request needing 5 against an app reporting 4 answers code -2 and sends
        // nothing.
        int supportVersion = request.getSupportVersion();
        int supportAPI = mIDDShareApi.getDDSupportAPI();
        if (supportVersion > supportAPI) {
            resData.put("code", -2);
            resData.put("msg", "该版本钉钉不支持登录授权");
            jsCallback.invoke(resData);
            return;
        }

        // Registered only after every check passes, so a rejected call leaves no receiver behind.
        setReceiver();

        // The outcome comes back later as a "ddauthshare" broadcast handled by receiver, not
        // through this call.
        mIDDShareApi.sendReq(request);
    }

    /**
     * 钉钉授权登录
     */
    @JSMethod(uiThread = true)
    public void authLogin(JSONObject params, JSCallback jsCallback) {
        _jsCallback = jsCallback;
        // Unlike the other entry points, registration happens before any parameter handling, and
        // there is no install or version check; the outcome arrives as the ddauth-<package>
        // broadcast.
        setReceiver();  //接收回调事件，(这里可以封装在receiver中)

        String appKey = params.getString("appKey");
        String redirectUri = params.getString("redirectUri");
        String responseType = params.getString("responseType");
        String scope = params.getString("scope");
        String nonce = params.getString("nonce");
        String state = params.getString("state");
        String prompt = params.getString("prompt");

        // An absent or empty appKey parameter falls back to setAppKey, then meta-data; this path
        // neither uses nor creates mIDDShareApi.
        if (TextUtils.isEmpty(appKey)) {
            appKey = !TextUtils.isEmpty(mAppKey) ? mAppKey : get_dingtalk_Appid();
        }

        AuthLoginParam.AuthLoginParamBuilder builder = AuthLoginParam.AuthLoginParamBuilder.newBuilder();
        builder.appId(appKey); // 此处的appId切换为appKey
        builder.redirectUri(redirectUri);
        builder.responseType(responseType);
        builder.scope(scope);
        builder.nonce(nonce);
        builder.state(state);
        builder.prompt(prompt);
        // Builds a separate auth API on each call; all seven parameters pass through unchanged and
        // are null when missing from params.
        DDAuthApiFactory.createDDAuthApi(mWXSDKInstance.getContext(), builder.build()).authLogin();
    }


    /**
     * 钉钉分享文本
     */
    @JSMethod(uiThread = true)
    public void shareText(JSONObject params, JSCallback jsCallback) {
        _jsCallback = jsCallback;

        JSONObject resData = new JSONObject();
        String content = params.getString("content");   //分享的文本
        String appKey = params.getString("appKey");     //钉钉的AppKey

        // Empty or missing content answers code -3 before any share API is created.
        if (TextUtils.isEmpty(content)) {
            resData.put("code", -3);
            resData.put("msg", "分享的文本不能为空!");
            jsCallback.invoke(resData);
            return;
        }

        DDTextMessage textObject = new DDTextMessage();
        textObject.mText = content;

        DDMediaMessage mMediaMessage = new DDMediaMessage();
        mMediaMessage.mMediaObject = textObject;

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mMediaMessage;

        try {
            String appid = get_dingtalk_Appid();
            String defaultAppKey = !TextUtils.isEmpty(mAppKey) ? mAppKey : appid;  //优先使用setAppKey设置的appKey
            // Used only when the share API has not been created yet. Precedence is params appKey,
            // then setAppKey, then meta-data.
            String shareAppKey = TextUtils.isEmpty(appKey) ? defaultAppKey : appKey;

            if (mIDDShareApi == null) {
                mIDDShareApi = DDShareApiFactory.createDDShareApi(mWXSDKInstance.getContext(), shareAppKey, false);
            }

            if (!mIDDShareApi.isDDAppInstalled()) {
                resData.put("code", -1);
                resData.put("msg", "未安装钉钉");
                jsCallback.invoke(resData);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A yes-or-no support check, unlike login's numeric level comparison; false answers code
        // -2.
        if (!mIDDShareApi.isDDSupportAPI()) {
            resData.put("code", -2);
            resData.put("msg", "该版本钉钉不支持分享到好友");
            jsCallback.invoke(resData);
            return;
        }
        setReceiver();  //接收回调事件，(这里可以封装在receiver中)

        mIDDShareApi.sendReq(req);
    }

    /**
     * 钉钉分享连接
     */
    @JSMethod(uiThread = true)
    public void shareLink(JSONObject params, JSCallback jsCallback) {
        _jsCallback = jsCallback;
        JSONObject resData = new JSONObject();

        String content = params.getString("content");
        String url = params.getString("url");
        String title = params.getString("title");
        String imgurl = params.getString("imgurl");
        String appKey = params.getString("appKey");

        // Required fields are checked in order content, url, title, imgurl with codes -3 to -6,
        // and the first empty one wins, so missing both url and title reports -4.
        if (TextUtils.isEmpty(content)) {
            resData.put("code", -3);
            resData.put("msg", "分享的 content 内容不能为空!");
            jsCallback.invoke(resData);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            resData.put("code", -4);
            resData.put("msg", "分享的 url 链接不能为空!");
            jsCallback.invoke(resData);
            return;
        }
        if (TextUtils.isEmpty(title)) {
            resData.put("code", -5);
            resData.put("msg", "分享的 title 标题不能为空!");
            jsCallback.invoke(resData);
            return;
        }
        if (TextUtils.isEmpty(imgurl)) {
            resData.put("code", -6);
            resData.put("msg", "分享的 imgurl 图片网址不能为空!");
            jsCallback.invoke(resData);
            return;
        }

        DDWebpageMessage webObject = new DDWebpageMessage();
        webObject.mUrl = url;

        DDMediaMessage ms = new DDMediaMessage();
        ms.mMediaObject = webObject;
        ms.mTitle = title;  //标题
        ms.mContent = content;  //描述内容
        ms.mThumbUrl = imgurl;  //分享图片链接

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = ms;

        try {
            String appid = get_dingtalk_Appid();
            String defaultAppKey = !TextUtils.isEmpty(mAppKey) ? mAppKey : appid;  //优先使用setAppKey设置的appKey
            // Same precedence as shareText: params appKey, then setAppKey, then meta-data, used
            // only if the share API does not exist yet.
            String shareAppKey = TextUtils.isEmpty(appKey) ? defaultAppKey : appKey;

            if (mIDDShareApi == null) {
                mIDDShareApi = DDShareApiFactory.createDDShareApi(mWXSDKInstance.getContext(), shareAppKey, false);
            }

            if (!mIDDShareApi.isDDAppInstalled()) {
                resData.put("code", -1);
                resData.put("msg", "未安装钉钉");
                jsCallback.invoke(resData);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!mIDDShareApi.isDDSupportAPI()) {
            resData.put("code", -2);
            resData.put("msg", "该版本钉钉不支持分享到好友");
            jsCallback.invoke(resData);
            return;
        }
        setReceiver();  //接收回调事件，(这里可以封装在receiver中)

        mIDDShareApi.sendReq(req);

    }


    /**
     * 钉钉发送图片
     */
    @JSMethod(uiThread = true)
    public void shareImage(JSONObject params, JSCallback jsCallback) {
        _jsCallback = jsCallback;
        JSONObject resData = new JSONObject();

        String path = params.getString("path");     //分享到钉钉的图片链接或本地地址
        String appKey = params.getString("appKey");

        if (TextUtils.isEmpty(path)) {
            resData.put("code", -3);
            resData.put("msg", "分享的 path 图片链接不能为空!");
            jsCallback.invoke(resData);
            return;
        }

        if (path.indexOf("http") < 0 && path.indexOf("https") < 0 && !new File(path).exists()) {
            resData.put("code", -4);
            resData.put("msg", "分享的 path 图片文件不存在");
            jsCallback.invoke(resData);
            return;
        }

        DDImageMessage imgObj = new DDImageMessage();
        imgObj.mImageUrl = path;    //如果是本地，请传递对应的本地文件地址

        DDMediaMessage ms = new DDMediaMessage();
        ms.mMediaObject = imgObj; //构造DDImageMessage对象,//图片地址

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = ms;

        try {
            String appid = get_dingtalk_Appid();
            String defaultAppKey = !TextUtils.isEmpty(mAppKey) ? mAppKey : appid;  //优先使用setAppKey设置的appKey
            String shareAppKey = TextUtils.isEmpty(appKey) ? defaultAppKey : appKey;

            if (mIDDShareApi == null) {
                mIDDShareApi = DDShareApiFactory.createDDShareApi(mWXSDKInstance.getContext(), shareAppKey, false);
            }

            if (!mIDDShareApi.isDDAppInstalled()) {
                resData.put("code", -1);
                resData.put("msg", "未安装钉钉");
                jsCallback.invoke(resData);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!mIDDShareApi.isDDSupportAPI()) {
            resData.put("code", -2);
            resData.put("msg", "该版本钉钉不支持分享到好友");
            jsCallback.invoke(resData);
            return;
        }
        setReceiver();  //接收回调事件，(这里可以封装在receiver中)
        mIDDShareApi.sendReq(req);
    }

    /**
     * 接收事件注册
     * <p>
     * 接收的Action说明
     * ddauthshare 接收分享事件
     * ddauth-包名 接收授权登录事件
     */
    private void setReceiver() {
        // Both actions share one receiver; the package-specific action carries auth-login results
        // for this app only.
        if (receiver == null) {
            receiver = new receiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ddauthshare");
            filter.addAction("ddauth-" + mWXSDKInstance.getContext().getPackageName());
            // The overload taking RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts
            // from other apps out; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mWXSDKInstance.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mWXSDKInstance.getContext().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * 获取钉钉AppId
     */
    private String get_dingtalk_Appid() {
        // Returns "" when the package lookup fails or the app has no meta-data, and null when the
        // entry is absent. The entry is read as a String.
        String appid = "";
        try {
            ApplicationInfo info = mWXSDKInstance.getContext().getPackageManager().getApplicationInfo(mWXSDKInstance.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                appid = (String) info.metaData.get("dingtalk:appid");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appid;
    }

    /*
     *当module销毁时调用该回调；
     * 在此处可以注销注册的广播
     */
    @Override
    public void destroy() {
        // Clearing the field lets a later setReceiver register again, and the null check avoids
        // unregistering a receiver that was never registered, which would throw
        // IllegalArgumentException.
        if (receiver != null) {
            mWXSDKInstance.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    //广播接受器
    public class receiver extends BroadcastReceiver {
        /**
         * Handles both registered actions and reports to _jsCallback; any other action is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject resData = new JSONObject();
            if (intent.getAction().equals("ddauthshare")) {
                // A missing code extra reads as 0 and falls to the default branch, giving retcode
                // 0 with the raw msg.
                int code = intent.getIntExtra("code", 0);
                String msg = intent.getStringExtra("msg");
                Log.i("lzc", "接收成功==code==" + code);
                // 101 maps to retcode 0 with msg returned under the key "code", 102 to retcode -1
                // for a cancel, 103 to retcode -2 with msg appended; any other code passes through
                // as retcode.
                if (code == 101) {
                    resData.put("retcode", 0);
                    resData.put("code", msg);
                    resData.put("msg", "授权成功");
                } else if (code == 102) {
                    resData.put("retcode", -1);
                    resData.put("msg", "用户取消授权");
                } else if (code == 103) {
                    resData.put("retcode", -2);
                    resData.put("msg", "授权异常:" + msg);
                } else {
                    resData.put("retcode", code);
                    resData.put("msg", msg);
                }
                _jsCallback.invoke(resData);
            } else if (intent.getAction().equals("ddauth-" + mWXSDKInstance.getContext().getPackageName())) {
                // Defaults to -1 so a broadcast without a code counts as failure; 0 returns
                // authCode and any other value returns error, and state is echoed in both
                // branches.
                int code = intent.getIntExtra("code", -1);
                if (code == 0) {
                    resData.put("code", code);
                    resData.put("msg", intent.getStringExtra("msg"));
                    resData.put("authCode", intent.getStringExtra("authCode"));
                    resData.put("state", intent.getStringExtra("state"));
                } else {
                    resData.put("code", code);
                    resData.put("msg", intent.getStringExtra("msg"));
                    resData.put("error", intent.getStringExtra("error"));
                    resData.put("state", intent.getStringExtra("state"));
                }
                _jsCallback.invoke(resData);
            }
        }
    }

}
