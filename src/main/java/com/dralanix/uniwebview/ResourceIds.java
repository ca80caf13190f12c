/*
 * Holds integer resource ids as plain static fields, grouped by resource kind into nested holder
 * classes such as attr, color, string and styleable. Callers read a field like
 * ResourceIds.string.LOADING wherever an int id is expected. The styleable holder pairs int arrays
 * with index fields, and each index names the position of one entry in its array. No field is
 * final, so any code can reassign an id, and the arrays are shared objects whose entries can also
 * be changed.
 */
package com.dralanix.uniwebview;

/**
 * The private constructor and final modifier mean neither this class nor its holders are
 * instantiated or subclassed; only the static fields are used.
 */
public final class ResourceIds {
    private ResourceIds() {}

    /**
     * Attribute ids. Several values here reappear inside the styleable arrays below, so changing
     * one without the matching array entry makes an index name a different value.
     */
    public static final class attr {
        private attr() {}
        /**
         * Same value as ColorStateListItem[3], the position that ColorStateListItem_alpha holds.
         */
        public static int alpha = 2130903086;
        public static int coordinatorLayoutStyle = 2130903224;
        public static int font = 2130903315;
        public static int fontProviderAuthority = 2130903317;
        public static int fontProviderCerts = 2130903318;
        public static int fontProviderFetchStrategy = 2130903320;
        public static int fontProviderFetchTimeout = 2130903321;
        public static int fontProviderPackage = 2130903322;
        public static int fontProviderQuery = 2130903323;
        public static int fontStyle = 2130903325;
        public static int fontVariationSettings = 2130903326;
        public static int fontWeight = 2130903327;
        public static int keylines = 2130903367;
        public static int layout_anchor = 2130903374;
        public static int layout_anchorGravity = 2130903375;
        public static int layout_behavior = 2130903376;
        public static int layout_dodgeInsetEdges = 2130903423;
        public static int layout_insetEdge = 2130903433;
        public static int layout_keyline = 2130903434;
        /**
         * Same value as CoordinatorLayout[1], which is why CoordinatorLayout_statusBarBackground
         * is 1.
         */
        public static int statusBarBackground = 2130903602;
        /**
         * Same value as FontFamilyFont[9], matching FontFamilyFont_ttcIndex = 9.
         */
        public static int ttcIndex = 2130903719;
    }

    /**
     * Colour ids; none of these values appears in any styleable array.
     */
    public static final class color {
        private color() {}
        public static int browser_actions_bg_grey = 2131034172;
        public static int browser_actions_divider_color = 2131034173;
        public static int browser_actions_text_color = 2131034174;
        public static int browser_actions_title_color = 2131034175;
        public static int notification_action_color_filter = 2131034297;
        public static int notification_icon_bg_color = 2131034298;
        public static int ripple_material_light = 2131034309;
        public static int secondary_text_default_material_light = 2131034311;
    }

    /**
     * Dimension ids, each a separate int, not referenced anywhere else in this class.
     */
    public static final class dimen {
        private dimen() {}
        public static int browser_actions_context_menu_max_width = 2131099738;
        public static int browser_actions_context_menu_min_padding = 2131099739;
        public static int compat_button_inset_horizontal_material = 2131099759;
        public static int compat_button_inset_vertical_material = 2131099760;
        public static int compat_button_padding_horizontal_material = 2131099761;
        public static int compat_button_padding_vertical_material = 2131099762;
        public static int compat_control_corner_material = 2131099763;
        public static int compat_notification_large_icon_max_height = 2131099764;
        public static int compat_notification_large_icon_max_width = 2131099765;
        public static int notification_action_icon_size = 2131100009;
        public static int notification_action_text_size = 2131100010;
        public static int notification_big_circle_margin = 2131100011;
        public static int notification_content_margin_start = 2131100012;
        public static int notification_large_icon_height = 2131100013;
        public static int notification_large_icon_width = 2131100014;
        public static int notification_main_column_padding_top = 2131100015;
        public static int notification_media_narrow_margin = 2131100016;
        public static int notification_right_icon_size = 2131100017;
        public static int notification_right_side_padding_top = 2131100018;
        public static int notification_small_icon_background_padding = 2131100019;
        public static int notification_small_icon_size_as_large = 2131100020;
        public static int notification_subtext_size = 2131100021;
        public static int notification_top_pad = 2131100022;
        public static int notification_top_pad_large_text = 2131100023;
    }

    /**
     * Drawable ids; the values rise with a gap between notification_icon_background and
     * notification_template_icon_bg, so they cannot be derived from position.
     */
    public static final class drawable {
        private drawable() {}
        public static int notification_action_background = 2131165527;
        public static int notification_bg = 2131165528;
        public static int notification_bg_low = 2131165529;
        public static int notification_bg_low_normal = 2131165530;
        public static int notification_bg_low_pressed = 2131165531;
        public static int notification_bg_normal = 2131165532;
        public static int notification_bg_normal_pressed = 2131165533;
        public static int notification_icon_background = 2131165534;
        public static int notification_template_icon_bg = 2131165536;
        public static int notification_template_icon_low_bg = 2131165537;
        public static int notification_tile_bg = 2131165538;
        public static int notify_panel_notification_icon_bg = 2131165539;
    }

    /**
     * View and tag ids. Because the fields are static and not final, a reassignment changes what
     * every later reader sees.
     */
    public static final class id {
        private id() {}
        public static int action_container = 2131296313;
        public static int action_divider = 2131296315;
        public static int action_image = 2131296316;
        public static int action_text = 2131296323;
        public static int actions = 2131296324;
        public static int async = 2131296371;
        public static int blocking = 2131296394;
        public static int bottom = 2131296397;
        public static int browser_actions_header_text = 2131296403;
        public static int browser_actions_menu_item_icon = 2131296404;
        public static int browser_actions_menu_item_text = 2131296405;
        public static int browser_actions_menu_items = 2131296406;
        public static int browser_actions_menu_view = 2131296407;
        public static int chronometer = 2131296425;
        public static int end = 2131296509;
        public static int forever = 2131296524;
        public static int icon = 2131296544;
        public static int icon_group = 2131296545;
        public static int info = 2131296559;
        public static int italic = 2131296570;
        public static int left = 2131296628;
        public static int line1 = 2131296632;
        public static int line3 = 2131296633;
        public static int none = 2131296674;
        public static int normal = 2131296675;
        public static int notification_background = 2131296677;
        public static int notification_main_column = 2131296678;
        public static int notification_main_column_container = 2131296679;
        public static int right = 2131296728;
        public static int right_icon = 2131296729;
        public static int right_side = 2131296731;
        public static int start = 2131296794;
        public static int tag_transition_group = 2131296821;
        public static int tag_unhandled_key_event_manager = 2131296822;
        public static int tag_unhandled_key_listeners = 2131296823;
        public static int text = 2131296827;
        public static int text2 = 2131296828;
        public static int time = 2131296833;
        public static int title = 2131296836;
        public static int top = 2131296843;
    }

    /**
     * Holder with a single integer resource id.
     */
    public static final class integer {
        private integer() {}
        public static int status_bar_notification_info_maxnum = 2131361812;
    }

    /**
     * Layout ids, following the same private-constructor pattern as the other holders.
     */
    public static final class layout {
        private layout() {}
        public static int browser_actions_context_menu_page = 2131492898;
        public static int browser_actions_context_menu_row = 2131492899;
        public static int notification_action = 2131492981;
        public static int notification_action_tombstone = 2131492982;
        public static int notification_template_custom_big = 2131492989;
        public static int notification_template_icon_group = 2131492990;
        public static int notification_template_part_chronometer = 2131492994;
        public static int notification_template_part_time = 2131492995;
    }

    /**
     * String ids. The values rise with gaps, for example from 2131755010 to 2131755012 and from
     * 2131755015 to 2131755021, so they cannot be computed from order.
     */
    public static final class string {
        private string() {}
        public static int AUTH_REQUIRE_TITLE = 2131755008;
        public static int CAMERA = 2131755009;
        public static int CHOOSE_IMAGE = 2131755010;
        public static int DOWNLOAD_COMPLETED = 2131755012;
        public static int DOWNLOAD_DESCRIPTION = 2131755013;
        public static int DOWNLOAD_STARTED = 2131755014;
        public static int EXTERNAL_WRITE_PERMISSION_LACK = 2131755015;
        public static int INVALID_URL = 2131755021;
        public static int LOADING = 2131755022;
        public static int MEDIA_CAPTURE_PERMISSION_REQUEST = 2131755023;
        public static int MEDIA_CAPTURE_PERMISSION_REQUEST_TITLE = 2131755024;
        public static int MICROPHONE = 2131755025;
        public static int PASSWORD = 2131755026;
        public static int SAVE_IMAGE = 2131755027;
        public static int USERNAME = 2131755028;
        public static int status_bar_notification_info_overflow = 2131755262;
    }

    /**
     * Style ids, again unrelated to the styleable arrays.
     */
    public static final class style {
        private style() {}
        public static int BaseUnityTheme = 2131820709;
        public static int TextAppearance_Compat_Notification = 2131820825;
        public static int TextAppearance_Compat_Notification_Info = 2131820826;
        public static int TextAppearance_Compat_Notification_Line2 = 2131820828;
        public static int TextAppearance_Compat_Notification_Time = 2131820831;
        public static int TextAppearance_Compat_Notification_Title = 2131820833;
        public static int Widget_Compat_NotificationActionContainer = 2131820963;
        public static int Widget_Compat_NotificationActionText = 2131820964;
        public static int Widget_Support_CoordinatorLayout = 2131820966;
    }

    /**
     * Index fields and the arrays they index. An index field with no initializer defaults to 0,
     * the first position; for example ColorStateListItem_android_color is 0 and refers to
     * ColorStateListItem[0], 16843173.
     */
    public static final class styleable {
        private styleable() {}
        public static int ColorStateListItem_android_color;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;
        /**
         * Defaults to 0; CoordinatorLayout[0] is 2130903367, the same value as attr.keylines.
         */
        public static int CoordinatorLayout_keylines;
        public static int CoordinatorLayout_statusBarBackground = 1;
        /**
         * Defaults to 0, pointing at CoordinatorLayout_Layout[0]. The next six index fields are
         * declared out of numeric order, but each still lands on its attr value, e.g.
         * layout_behavior = 3 gives 2130903376, as in attr.layout_behavior.
         */
        public static int CoordinatorLayout_Layout_android_layout_gravity;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        /**
         * Defaults to 0, pointing at FontFamily[0], 2130903317, which equals
         * attr.fontProviderAuthority. Indices 2 and 7 hold 2130903319 and 2130903324, values that
         * no attr field in this class carries.
         */
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        /**
         * Indices 0 to 4 select the first five, smaller entries of FontFamilyFont; indices 5 to 9
         * select entries equal to attr.font, fontStyle, fontVariationSettings, fontWeight and
         * ttcIndex in that order.
         */
        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        /**
         * Defaults to 0, the first of the two GradientColorItem entries; android_offset = 1 is the
         * last.
         */
        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset = 1;
        /**
         * Defaults to 0. GradientColor has twelve entries, so its indices run 0 to 11 without
         * gaps, and android_endY = 11 is the last valid position.
         */
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_type = 2;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;

        /**
         * Five entries, indexed 0 to 4 by the ColorStateListItem_ fields. As in every array here
         * the values ascend; entry 3 equals attr.alpha, while entry 4, 2130903368, matches no attr
         * field in this class.
         */
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903086, 2130903368};
        /**
         * Two entries, equal to attr.keylines and attr.statusBarBackground in that order, matching
         * index fields 0 and 1.
         */
        public static int[] CoordinatorLayout = {2130903367, 2130903602};
        /**
         * Seven entries for indices 0 to 6; positions 1 to 6 equal the six attr.layout_ values,
         * each at the index its field declares.
         */
        public static int[] CoordinatorLayout_Layout = {16842931, 2130903374, 2130903375, 2130903376, 2130903423,
                2130903433, 2130903434};
        /**
         * Eight entries for indices 0 to 7; six of them equal attr.fontProvider values, at
         * positions 0, 1 and 3 to 6.
         */
        public static int[] FontFamily = {2130903317, 2130903318, 2130903319, 2130903320, 2130903321, 2130903322,
                2130903323, 2130903324};
        /**
         * Ten entries for indices 0 to 9; the last five equal attr values, so reading index 7
         * gives 2130903326, attr.fontVariationSettings.
         */
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903315, 2130903325,
                2130903326, 2130903327, 2130903719};
        /**
         * Twelve ascending entries, one for each GradientColor_ index field from 0 to 11.
         */
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Two entries. The first, 16843173, is also ColorStateListItem[0]; one value can sit in
         * several arrays because each array's indices are independent.
         */
        public static int[] GradientColorItem = {16843173, 16844052};
    }

    /**
     * Holder with one xml resource id, built like the others with a private constructor and a
     * mutable static int.
     */
    public static final class xml {
        private xml() {}
        public static int file_provider_paths = 2131951622;
    }
}
