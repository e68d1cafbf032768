package com.jalrenex;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020118;
        public static final int ic_pulltorefresh_arrow=0x7f02011b;
    }
    public static final class id {
        public static final int pull_to_refresh_header=0x7f070270;
        public static final int pull_to_refresh_progress=0x7f070271;
        public static final int pull_to_refresh_image=0x7f070272;
        public static final int pull_to_refresh_text=0x7f070273;
        public static final int pull_to_refresh_updated_at=0x7f070274;
    }
    public static final class layout {
        public static final int pull_to_refresh_header=0x7f03007c;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int pull_to_refresh_pull_label=0x7f050001;
        public static final int pull_to_refresh_refreshing_label=0x7f050003;
        public static final int pull_to_refresh_release_label=0x7f050002;
        public static final int pull_to_refresh_tap_label=0x7f050004;
    }
}
