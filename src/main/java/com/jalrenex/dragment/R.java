package com.jalrenex.dragment;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060005;
        public static final int activity_vertical_margin=0x7f060006;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020118;
        public static final int l1=0x7f020135;
        public static final int l2=0x7f020136;
        public static final int l3=0x7f020137;
        public static final int l4=0x7f020138;
        public static final int shelf_tag_bg=0x7f02024d;
    }
    public static final class id {
        public static final int action_settings=0x7f07033e;
        public static final int container=0x7f070023;
        public static final int tv=0x7f070193;
    }
    public static final class layout {
        public static final int activity_main=0x7f030004;
        public static final int drag_item=0x7f030045;
        public static final int fragment_main=0x7f030048;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int action_settings=0x7f050010;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f05000f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
