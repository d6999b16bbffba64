package com.telrivio.nbadunk.upshot.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int dislike_selected = 2131230868;
        public static final int dislike_unselected = 2131230869;
        public static final int edittext_stroke = 2131230872;
        public static final int grey_star = 2131230881;
        public static final int like_disabled = 2131230892;
        public static final int like_seleted = 2131230893;
        public static final int nfl_bg = 2131230895;
        public static final int nfl_bg_vsmall = 2131230896;
        public static final int nfl_check = 2131230897;
        public static final int nfl_checkbox = 2131230898;
        public static final int nfl_uncheck = 2131230899;
        public static final int notify_icon_small = 2131230911;
        public static final int progress_slide_control = 2131230917;
        public static final int radio_state = 2131230920;
        public static final int scrubber_track_holo_light = 2131230946;
        public static final int skip_button = 2131230947;
        public static final int slider_control1 = 2131230951;
        public static final int slider_thumb = 2131230954;
        public static final int smiley1 = 2131230955;
        public static final int smiley2 = 2131230956;
        public static final int smiley3 = 2131230957;
        public static final int smiley4 = 2131230958;
        public static final int smiley5 = 2131230959;
        public static final int thumb = 2131230966;
        public static final int unsmiley1 = 2131230972;
        public static final int unsmiley2 = 2131230973;
        public static final int unsmiley3 = 2131230974;
        public static final int unsmiley4 = 2131230975;
        public static final int unsmiley5 = 2131230976;
        public static final int upshot_rating_dislike_selector = 2131230977;
        public static final int upshot_rating_like_selector = 2131230978;
        public static final int yel = 2131230988;
        public static final int yellow_star = 2131230989;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558402;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int notification = 2131623938;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689515;
        public static final int facebook_app_id = 2131689565;
        public static final int fb_login_protocol_scheme = 2131689572;
        public static final int title_activity_deeplink = 2131689609;

        private string() {
        }
    }

    public static final class color {
        public static final int blue_grey_500 = 2131099681;
        public static final int blue_grey_600 = 2131099682;
        public static final int blue_grey_700 = 2131099683;
        public static final int blue_grey_800 = 2131099684;
        public static final int blue_grey_900 = 2131099685;
        public static final int colorAccent = 2131099702;
        public static final int colorPrimary = 2131099703;
        public static final int colorPrimaryDark = 2131099704;

        private color() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131755014;
        public static final int AppTheme_AppBarOverlay = 2131755015;
        public static final int AppTheme_NoActionBar = 2131755016;
        public static final int AppTheme_PopupOverlay = 2131755017;
        public static final int UnityThemeSelector = 2131755310;

        private style() {
        }
    }
}
