// Stand-in for the uni-app runtime's WeChat payment callback activity (served by no registry):
// the activity that WeChat starts closes once WeChat's intent has reached it. The runtime's
// WeChat payment feature is not rebuilt.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes without reading the intent from WeChat, unlike the uni-app runtime's class, which
        // passes it on to its WeChat payment handling.
        finish();
    }
}
