package com.android.dingtalk.openauth;

public final class R {
    private R() {}

    public static final class drawable {
        public static int auth_back = 2131165266;
        public static int auth_close = 2131165267;

        private drawable() {}
    }

    public static final class layout {
        public static int auth_title_bar_layout = 2131427358;
        public static int auth_webview_layout = 2131427359;

        private layout() {}
    }

    public static final class id {
        public static int back_icon = 2131230793;
        public static int close_icon = 2131230831;
        public static int title_bar = 2131231097;
        public static int ui_common_base_ui_activity_root = 2131231122;
        public static int ui_common_base_ui_activity_status_bar_placeholder = 2131231123;
        public static int webview = 2131231141;

        private id() {}
    }

    public static final class string {
        public static int auth_cancel = 2131623965;
        public static int auth_continue = 2131623966;
        public static int auth_notification_error_ssl_cert_invalid = 2131623967;
        public static int auth_notification_error_ssl_date_invalid = 2131623968;
        public static int auth_notification_error_ssl_expired = 2131623969;
        public static int auth_notification_error_ssl_id_mismatch = 2131623970;
        public static int auth_notification_error_ssl_invalid = 2131623971;
        public static int auth_notification_error_ssl_not_yet_valid = 2131623972;
        public static int auth_notification_error_ssl_untrusted = 2131623973;

        private string() {}
    }
}
