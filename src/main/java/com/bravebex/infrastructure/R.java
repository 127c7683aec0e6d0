package com.bravebex.infrastructure;

public final class R {
    public static final class styleable {
        public static final int[] FontFamily = {2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968768, 2130968776, 2130968777};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820864;
        public static final int TextAppearance_Compat_Notification_Info = 2131820865;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820866;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820867;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820868;
        public static final int TextAppearance_Compat_Notification_Media = 2131820869;
        public static final int TextAppearance_Compat_Notification_Time = 2131820870;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820871;
        public static final int TextAppearance_Compat_Notification_Title = 2131820872;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820873;
        public static final int Widget_Compat_NotificationActionContainer = 2131820997;
        public static final int Widget_Compat_NotificationActionText = 2131820998;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131755828;
    }

    public static final class layout {
        public static final int notification_action = 2131493171;
        public static final int notification_action_tombstone = 2131493172;
        public static final int notification_media_action = 2131493173;
        public static final int notification_media_cancel_action = 2131493174;
        public static final int notification_template_big_media = 2131493175;
        public static final int notification_template_big_media_custom = 2131493176;
        public static final int notification_template_big_media_narrow = 2131493177;
        public static final int notification_template_big_media_narrow_custom = 2131493178;
        public static final int notification_template_custom_big = 2131493179;
        public static final int notification_template_icon_group = 2131493180;
        public static final int notification_template_lines_media = 2131493181;
        public static final int notification_template_media = 2131493182;
        public static final int notification_template_media_custom = 2131493183;
        public static final int notification_template_part_chronometer = 2131493184;
        public static final int notification_template_part_time = 2131493185;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427333;
        public static final int status_bar_notification_info_maxnum = 2131427348;
    }

    public static final class id {
        public static final int action0 = 2131361801;
        public static final int action_container = 2131361809;
        public static final int action_divider = 2131361811;
        public static final int action_image = 2131361812;
        public static final int action_text = 2131361818;
        public static final int actions = 2131361819;
        public static final int async = 2131361851;
        public static final int blocking = 2131361866;
        public static final int cancel_action = 2131361883;
        public static final int chronometer = 2131361903;
        public static final int end_padder = 2131362044;
        public static final int forever = 2131362075;
        public static final int icon = 2131362105;
        public static final int icon_group = 2131362108;
        public static final int info = 2131362122;
        public static final int italic = 2131362133;
        public static final int line1 = 2131362147;
        public static final int line3 = 2131362148;
        public static final int media_actions = 2131362175;
        public static final int normal = 2131362239;
        public static final int notification_background = 2131362248;
        public static final int notification_main_column = 2131362249;
        public static final int notification_main_column_container = 2131362250;
        public static final int right_icon = 2131362355;
        public static final int right_side = 2131362356;
        public static final int status_bar_latest_event_content = 2131362462;
        public static final int tag_transition_group = 2131362483;
        public static final int text = 2131362484;
        public static final int text2 = 2131362485;
        public static final int time = 2131362492;
        public static final int title = 2131362497;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231224;
        public static final int notification_bg = 2131231226;
        public static final int notification_bg_low = 2131231227;
        public static final int notification_bg_low_normal = 2131231228;
        public static final int notification_bg_low_pressed = 2131231229;
        public static final int notification_bg_normal = 2131231230;
        public static final int notification_bg_normal_pressed = 2131231231;
        public static final int notification_icon_background = 2131231232;
        public static final int notification_template_icon_bg = 2131231233;
        public static final int notification_template_icon_low_bg = 2131231234;
        public static final int notification_tile_bg = 2131231235;
        public static final int notify_panel_notification_icon_bg = 2131231236;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165301;
        public static final int compat_button_inset_vertical_material = 2131165302;
        public static final int compat_button_padding_horizontal_material = 2131165303;
        public static final int compat_button_padding_vertical_material = 2131165304;
        public static final int compat_control_corner_material = 2131165305;
        public static final int notification_action_icon_size = 2131165512;
        public static final int notification_action_text_size = 2131165513;
        public static final int notification_big_circle_margin = 2131165514;
        public static final int notification_content_margin_start = 2131165515;
        public static final int notification_large_icon_height = 2131165518;
        public static final int notification_large_icon_width = 2131165519;
        public static final int notification_main_column_padding_top = 2131165520;
        public static final int notification_media_narrow_margin = 2131165521;
        public static final int notification_right_icon_size = 2131165522;
        public static final int notification_right_side_padding_top = 2131165523;
        public static final int notification_small_icon_background_padding = 2131165524;
        public static final int notification_small_icon_size_as_large = 2131165525;
        public static final int notification_subtext_size = 2131165526;
        public static final int notification_top_pad = 2131165527;
        public static final int notification_top_pad_large_text = 2131165528;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099837;
        public static final int notification_icon_bg_color = 2131099838;
        public static final int notification_material_background_media_default_color = 2131099841;
        public static final int primary_text_default_material_dark = 2131099850;
        public static final int ripple_material_light = 2131099863;
        public static final int secondary_text_default_material_dark = 2131099867;
        public static final int secondary_text_default_material_light = 2131099868;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class attr {
        public static final int font = 2130968768;
        public static final int fontProviderAuthority = 2130968770;
        public static final int fontProviderCerts = 2130968771;
        public static final int fontProviderFetchStrategy = 2130968772;
        public static final int fontProviderFetchTimeout = 2130968773;
        public static final int fontProviderPackage = 2130968774;
        public static final int fontProviderQuery = 2130968775;
        public static final int fontStyle = 2130968776;
        public static final int fontWeight = 2130968777;
    }
}
