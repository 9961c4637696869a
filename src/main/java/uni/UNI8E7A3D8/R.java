package uni.UNI8E7A3D8;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int icon=0x7f0700e3;

        public static int splash=0x7f07010a;

        public static int splash_for_android11=0x7f07010b;
    }

    public static final class string {
        private string() {}

        public static int app_name=0x7f0e001c;
    }

    public static final class style {
        private style() {}

        public static int DCloudActivityTheme=0x7f0f00a5;

        public static int DCloudActivityWithSPlashTheme=0x7f0f00a6;

        public static int DCloudSplashTheme=0x7f0f00a7;

        public static int DCloudTranslucentTheme=0x7f0f00aa;
    }
}
