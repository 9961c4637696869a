/*
 * Declares no members, so all its behavior comes from the imported base class.
 */
package uni.UNI8E7A3D8.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity{
}
