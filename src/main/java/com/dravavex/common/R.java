package com.dravavex.common;

public final class R {

    public static final class attr {
        public static final int ptrRefreshableViewBackground = 2130771968;
        public static final int ptrHeaderBackground = 2130771969;
        public static final int ptrHeaderTextColor = 2130771970;
        public static final int ptrHeaderSubTextColor = 2130771971;
        public static final int ptrMode = 2130771972;
        public static final int ptrShowIndicator = 2130771973;
        public static final int ptrDrawable = 2130771974;
        public static final int ptrDrawableStart = 2130771975;
        public static final int ptrDrawableEnd = 2130771976;
        public static final int ptrOverScroll = 2130771977;
        public static final int ptrHeaderTextAppearance = 2130771978;
        public static final int ptrSubHeaderTextAppearance = 2130771979;
        public static final int ptrAnimationStyle = 2130771980;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130771981;
        public static final int ptrListViewExtrasEnabled = 2130771982;
        public static final int ptrRotateDrawableWhilePulling = 2130771983;
        public static final int ptrAdapterViewBackground = 2130771984;
        public static final int ptrDrawableTop = 2130771985;
        public static final int ptrDrawableBottom = 2130771986;
    }

    public static final class styleable {
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] PullToRefresh = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986};
    }

    public static final class string {
        public static final int pull_to_refresh_pull_label = 2131034113;
        public static final int pull_to_refresh_release_label = 2131034114;
        public static final int pull_to_refresh_refreshing_label = 2131034115;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131034117;
        public static final int pull_to_refresh_from_bottom_release_label = 2131034118;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131034119;
        public static final int app_name = 2131034112;
        public static final int hello = 2131034120;
        public static final int xlistview_header_hint_normal = 2131034121;
        public static final int xlistview_header_hint_ready = 2131034122;
        public static final int xlistview_header_hint_loading = 2131034123;
        public static final int xlistview_header_last_time = 2131034124;
        public static final int xlistview_footer_hint_normal = 2131034125;
        public static final int xlistview_footer_hint_ready = 2131034126;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }

    public static final class drawable {
        public static final int indicator_arrossw = 2130837796;
        public static final int indicator_arrow = 2130837797;
        public static final int indicator_bg_bottom = 2130837798;
        public static final int indicator_bg_top = 2130837799;
        public static final int ic_launcher = 2130837784;
        public static final int default_ptr_rotate = 2130837708;
        public static final int default_ptr_flip = 2130837707;
        public static final int xlistview_arrow = 2130838157;
    }

    public static final class layout {
        public static final int pull_to_refresh_header_horizossntal = 2130903165;
        public static final int pull_to_refresh_header_vertical = 2130903166;
        public static final int xlistview_footer = 2130903238;
        public static final int xlistview_header = 2130903239;
        public static final int activity_ptr_grid = 2130903045;
        public static final int activity_ptr_list = 2130903046;
    }

    public static final class id {
        public static final int webview = 2131165185;
        public static final int scrollview = 2131165186;
        public static final int gridview = 2131165184;
        public static final int both = 2131165187;
        public static final int disabled = 2131165188;
        public static final int manualOnly = 2131165189;
        public static final int pullDownFromTop = 2131165190;
        public static final int pullFromEnd = 2131165191;
        public static final int pullFromStart = 2131165192;
        public static final int pullUpFromBottom = 2131165193;
        public static final int flip = 2131165194;
        public static final int rotate = 2131165195;
        public static final int pull_to_refresh_progress = 2131165809;
        public static final int pull_to_refresh_image = 2131165810;
        public static final int pull_to_refresh_text = 2131165811;
        public static final int fl_inner = 2131165813;
        public static final int pull_to_refresh_sub_text = 2131165814;
        public static final int xlistview_header_text = 2131166009;
        public static final int xlistview_header_hint_textview = 2131166010;
        public static final int xlistview_header_time = 2131166011;
        public static final int xlistview_header_arrow = 2131166012;
        public static final int xlistview_header_progressbar = 2131166013;
        public static final int xlistview_footer_progressbar = 2131166006;
        public static final int xlistview_footer_hint_textview = 2131166007;
        public static final int xlistview_header_content = 2131166008;
        public static final int xlistview_footer_content = 2131166005;
        public static final int pull_refresh_grid = 2131165220;
        public static final int pull_refresh_list = 2131165221;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099653;
        public static final int indicator_right_padding = 2131099648;
        public static final int indicator_corner_radius = 2131099649;
        public static final int indicator_internal_padding = 2131099650;
        public static final int header_footer_left_right_padding = 2131099651;
        public static final int header_footer_top_bottom_padding = 2131099652;
    }

    public static final class anim {
        public static final int slide_in_from_bottom = 2130968620;
        public static final int slide_in_from_top = 2130968621;
        public static final int slide_out_to_bottom = 2130968622;
        public static final int slide_out_to_top = 2130968623;
    }
}
