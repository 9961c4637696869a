/*
 * Declares no members, so all its behavior comes from the imported base class.
 */
package uni.UNI8E7A3D8.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
