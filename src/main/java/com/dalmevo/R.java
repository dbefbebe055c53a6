package com.dalmevo;

public final class R {

    public static final class color {
        public static final int custom_dialog_bg = 2131230720;
        public static final int custom_dialog_button = 2131230725;
        public static final int custom_dialog_message = 2131230723;
        public static final int custom_dialog_title = 2131230721;
        public static final int splitline_bottom = 2131230724;
        public static final int splitline_title = 2131230722;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099654;
        public static final int activity_vertical_margin = 2131099655;
    }

    public static final class drawable {
        public static final int button_normal = 2130837523;
        public static final int button_press = 2130837524;
        public static final int custom_date_bg = 2130837559;
        public static final int custom_dialog_bg = 2130837560;
        public static final int custom_dialog_button = 2130837561;
        public static final int custom_toast_bg = 2130837562;
        public static final int ic_launcher = 2130837585;
        public static final int selector_button = 2130837625;
        public static final int arrow = 2130837515;
        public static final int wheel_bg = 2130837720;
        public static final int wheel_val = 2130837722;
    }

    public static final class id {
        public static final int cancel = 2131034168;
        public static final int clear = 2131034173;
        public static final int day = 2131034177;
        public static final int determine = 2131034169;
        public static final int message = 2131034167;
        public static final int title = 2131034166;
        public static final int toastTextInfo = 2131034179;
        public static final int month = 2131034176;
        public static final int promptText = 2131034178;
        public static final int viewlinear = 2131034171;
        public static final int year = 2131034175;
        public static final int splitline = 2131034170;
        public static final int splitline_left = 2131034172;
        public static final int splitline_right = 2131034174;
        public static final int head_contentLayout = 2131034265;
        public static final int head_arrowImageView = 2131034266;
        public static final int head_progressBar = 2131034267;
        public static final int head_tipsTextView = 2131034268;
        public static final int head_lastUpdatedTextView = 2131034269;
        public static final int load_more_view = 2131034262;
        public static final int load_more_tv = 2131034263;
        public static final int loading_layout = 2131034264;
    }

    public static final class layout {
        public static final int activity_main = 2130903044;
        public static final int custom_dailog_01 = 2130903053;
        public static final int custom_dailog_02 = 2130903054;
        public static final int custom_dailog_selectdate = 2130903055;
        public static final int custom_layout_date = 2130903056;
        public static final int custom_progress_win8 = 2130903057;
        public static final int custom_toast_01 = 2130903058;
        public static final int hyjx_listview_footer = 2130903074;
        public static final int hyjx_listview_head = 2130903075;
    }

    public static final class string {
        public static final int action_settings = 2131165191;
        public static final int app_name = 2131165190;
        public static final int cancel = 2131165196;
        public static final int clear = 2131165197;
        public static final int determine = 2131165195;
        public static final int hello_world = 2131165192;
        public static final int hyjx_loadMore = 2131165198;
        public static final int hyjx_loading = 2131165199;
        public static final int tipcontent = 2131165194;
        public static final int tiptitle = 2131165193;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int Dialog = 2131296258;
    }
}
