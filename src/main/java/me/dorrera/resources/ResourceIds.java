/*
 * Holds fixed integer ids in four nested classes, each only a list of public static final int
 * constants with no methods or state. Every value is a constant expression, so the compiler copies
 * it into any class that reads it; a changed value reaches that class only after it is recompiled,
 * and the names can serve as switch case labels. Within each nested class no two names share a
 * value, and the four value ranges do not overlap: Ids 2131296262 to 2131296960, Layouts
 * 2131492864 to 2131493128, Keys 2131755008 to 2131755031, Strings 2131820544 to 2131821108.
 */
package me.dorrera.resources;

/** Resource ids grouped by resource type. */
public final class ResourceIds {

    /**
     * Values rise in declaration order but with gaps: action_bar_container 2131296265 is followed
     * by action_bar_root 2131296269. A value therefore cannot be worked out by counting
     * declarations; refer to it by name.
     */
    public static final class Ids {
        public static final int action0 = 2131296262;
        public static final int action_bar = 2131296263;
        public static final int action_bar_activity_content = 2131296264;
        public static final int action_bar_container = 2131296265;
        public static final int action_bar_root = 2131296269;
        public static final int action_bar_spinner = 2131296271;
        public static final int action_bar_subtitle = 2131296272;
        public static final int action_bar_title = 2131296273;
        public static final int action_container = 2131296274;
        public static final int action_context_bar = 2131296275;
        public static final int action_divider = 2131296276;
        public static final int action_image = 2131296277;
        public static final int action_menu_divider = 2131296278;
        public static final int action_menu_presenter = 2131296279;
        public static final int action_mode_bar = 2131296280;
        public static final int action_mode_bar_stub = 2131296281;
        public static final int action_mode_close_button = 2131296282;
        public static final int action_text = 2131296283;
        public static final int actions = 2131296284;
        public static final int activity_chooser_view_content = 2131296285;
        public static final int add = 2131296287;
        public static final int adjust_height = 2131296288;
        public static final int adjust_width = 2131296289;
        /**
         * alertTitle jumps from add_width's 2131296289 to 2131296298, another gap in the sequence.
         */
        public static final int alertTitle = 2131296298;
        public static final int amu_text = 2131296301;
        public static final int async = 2131296304;
        public static final int auto = 2131296305;
        public static final int blocking = 2131296311;
        public static final int button = 2131296322;
        public static final int buttonPanel = 2131296323;
        public static final int cancel_action = 2131296324;
        public static final int center = 2131296326;
        public static final int checkbox = 2131296330;
        public static final int chronometer = 2131296331;
        public static final int close = 2131296335;
        public static final int contentPanel = 2131296374;
        public static final int custom = 2131296377;
        public static final int customPanel = 2131296378;
        public static final int dark = 2131296379;
        public static final int decor_content_parent = 2131296428;
        public static final int default_activity_button = 2131296429;
        public static final int edit_query = 2131296483;
        public static final int end_padder = 2131296485;
        public static final int expand_activities_button = 2131296489;
        public static final int expanded_menu = 2131296490;
        public static final int forever = 2131296501;
        public static final int home = 2131296504;
        public static final int hybrid = 2131296507;
        public static final int icon = 2131296508;
        public static final int icon_group = 2131296509;
        public static final int icon_only = 2131296510;
        public static final int image = 2131296512;
        public static final int info = 2131296513;
        public static final int italic = 2131296515;
        public static final int light = 2131296520;
        public static final int line1 = 2131296521;
        public static final int line3 = 2131296522;
        public static final int listMode = 2131296523;
        public static final int list_item = 2131296524;
        public static final int media_actions = 2131296617;
        public static final int message = 2131296628;
        public static final int msg = 2131296632;
        public static final int multiply = 2131296633;
        public static final int none = 2131296665;
        public static final int normal = 2131296666;
        public static final int notification_background = 2131296667;
        public static final int notification_main_column = 2131296668;
        public static final int notification_main_column_container = 2131296669;
        public static final int parentPanel = 2131296703;
        public static final int progress_circular = 2131296786;
        public static final int progress_horizontal = 2131296787;
        public static final int radio = 2131296788;
        public static final int right_icon = 2131296803;
        public static final int right_side = 2131296804;
        public static final int satellite = 2131296805;
        public static final int screen = 2131296809;
        public static final int scrollIndicatorDown = 2131296811;
        public static final int scrollIndicatorUp = 2131296812;
        public static final int scrollView = 2131296813;
        public static final int search_badge = 2131296815;
        public static final int search_bar = 2131296816;
        public static final int search_button = 2131296817;
        public static final int search_close_btn = 2131296818;
        public static final int search_edit_frame = 2131296819;
        public static final int search_go_btn = 2131296820;
        public static final int search_mag_icon = 2131296821;
        public static final int search_plate = 2131296822;
        public static final int search_src_text = 2131296823;
        public static final int search_voice_btn = 2131296824;
        public static final int select_dialog_listview = 2131296825;
        public static final int shortcut = 2131296826;
        public static final int spacer = 2131296836;
        public static final int split_action_bar = 2131296863;
        public static final int src_atop = 2131296864;
        public static final int src_in = 2131296865;
        public static final int src_over = 2131296866;
        public static final int standard = 2131296867;
        public static final int status_bar_latest_event_content = 2131296869;
        public static final int submenuarrow = 2131296870;
        public static final int submit_area = 2131296871;
        public static final int tabMode = 2131296873;
        public static final int terrain = 2131296875;
        public static final int text = 2131296876;
        public static final int text2 = 2131296877;
        public static final int textSpacerNoButtons = 2131296878;
        public static final int textSpacerNoTitle = 2131296879;
        public static final int time = 2131296883;
        public static final int title = 2131296885;
        public static final int titleDividerNoCustom = 2131296886;
        public static final int title_template = 2131296887;
        public static final int topPanel = 2131296889;
        public static final int uniform = 2131296896;
        public static final int up = 2131296898;
        public static final int webview = 2131296914;
        public static final int wide = 2131296915;
        /**
         * 2131296959 is skipped between window and wrap_content, which closes the group.
         */
        public static final int window = 2131296958;
        public static final int wrap_content = 2131296960;
    }

    /**
     * Values rise in declaration order up to s6, after which the sdk_dorrera entries and
     * search_menu_title are declared out of numeric order. To check that a new value is unique,
     * compare values, not positions.
     */
    public static final class Strings {
        public static final int abc_action_bar_home_description = 2131820544;
        public static final int abc_action_bar_up_description = 2131820545;
        public static final int abc_action_menu_overflow_description = 2131820546;
        public static final int abc_action_mode_done = 2131820547;
        public static final int abc_activity_chooser_view_see_all = 2131820548;
        public static final int abc_activitychooserview_choose_application = 2131820549;
        public static final int abc_capital_off = 2131820550;
        public static final int abc_capital_on = 2131820551;
        public static final int abc_font_family_body_1_material = 2131820552;
        public static final int abc_font_family_body_2_material = 2131820553;
        public static final int abc_font_family_button_material = 2131820554;
        public static final int abc_font_family_caption_material = 2131820555;
        public static final int abc_font_family_display_1_material = 2131820556;
        public static final int abc_font_family_display_2_material = 2131820557;
        public static final int abc_font_family_display_3_material = 2131820558;
        public static final int abc_font_family_display_4_material = 2131820559;
        public static final int abc_font_family_headline_material = 2131820560;
        public static final int abc_font_family_menu_material = 2131820561;
        public static final int abc_font_family_subhead_material = 2131820562;
        public static final int abc_font_family_title_material = 2131820563;
        public static final int abc_search_hint = 2131820564;
        public static final int abc_searchview_description_clear = 2131820565;
        public static final int abc_searchview_description_query = 2131820566;
        public static final int abc_searchview_description_search = 2131820567;
        public static final int abc_searchview_description_submit = 2131820568;
        public static final int abc_searchview_description_voice = 2131820569;
        public static final int abc_shareactionprovider_share_with = 2131820570;
        public static final int abc_shareactionprovider_share_with_application = 2131820571;
        public static final int abc_toolbar_collapse_description = 2131820572;
        /**
         * app_name 2131820574 follows 2131820572, so 2131820573 is not used in this group.
         */
        public static final int app_name = 2131820574;
        public static final int common_google_play_services_enable_button = 2131820605;
        public static final int common_google_play_services_enable_text = 2131820606;
        public static final int common_google_play_services_enable_title = 2131820607;
        public static final int common_google_play_services_install_button = 2131820608;
        public static final int common_google_play_services_install_text = 2131820609;
        public static final int common_google_play_services_install_title = 2131820610;
        public static final int common_google_play_services_notification_ticker = 2131820612;
        public static final int common_google_play_services_unknown_issue = 2131820613;
        public static final int common_google_play_services_unsupported_text = 2131820614;
        public static final int common_google_play_services_update_button = 2131820615;
        public static final int common_google_play_services_update_text = 2131820616;
        public static final int common_google_play_services_update_title = 2131820617;
        public static final int common_google_play_services_updating_text = 2131820618;
        public static final int common_google_play_services_wear_update_text = 2131820619;
        public static final int common_open_on_phone = 2131820620;
        public static final int common_signin_button_text = 2131820621;
        public static final int common_signin_button_text_long = 2131820622;
        public static final int gcm_fallback_notification_channel_label = 2131820711;
        /**
         * s1 to s6 hold six consecutive values, 2131820579 being wrong; they run 2131821079
         * through 2131821084.
         */
        public static final int s1 = 2131821079;
        public static final int s2 = 2131821080;
        public static final int s3 = 2131821081;
        public static final int s4 = 2131821082;
        public static final int s5 = 2131821083;
        public static final int s6 = 2131821084;

        /**
         * Each _ita name is one above its _eng counterpart declared below it; for example
         * sdk_dorrera_title_ita is 2131821091 and sdk_dorrera_title_eng is 2131821090.
         * search_menu_title, at 2131821092, sits between the two sets.
         */
        public static final int sdk_dorrera_continua_ita = 2131821087;
        public static final int sdk_dorrera_privacy_policy_ita = 2131821089;
        public static final int sdk_dorrera_title_ita = 2131821091;
        public static final int search_menu_title = 2131821092;
        public static final int sdk_dorrera_continua_eng = 2131821086;
        public static final int sdk_dorrera_privacy_policy_eng = 2131821088;
        public static final int sdk_dorrera_title_eng = 2131821090;
        /**
         * The highest value in this group, 2131821108, leaves a gap after search_menu_title's
         * 2131821092.
         */
        public static final int status_bar_notification_info_overflow = 2131821108;
    }

    /**
     * Values rise in declaration order; after amu_webview at 2131492916 they jump to
     * notification_action at 2131493101.
     */
    public static final class Layouts {
        public static final int abc_action_bar_title_item = 2131492864;
        public static final int abc_action_bar_up_container = 2131492865;
        public static final int abc_action_menu_item_layout = 2131492866;
        public static final int abc_action_menu_layout = 2131492867;
        public static final int abc_action_mode_bar = 2131492868;
        public static final int abc_action_mode_close_item_material = 2131492869;
        public static final int abc_activity_chooser_view = 2131492870;
        public static final int abc_activity_chooser_view_list_item = 2131492871;
        public static final int abc_alert_dialog_button_bar_material = 2131492872;
        public static final int abc_alert_dialog_material = 2131492873;
        public static final int abc_alert_dialog_title_material = 2131492874;
        public static final int abc_dialog_title_material = 2131492875;
        public static final int abc_expanded_menu_layout = 2131492876;
        public static final int abc_list_menu_item_checkbox = 2131492877;
        public static final int abc_list_menu_item_icon = 2131492878;
        public static final int abc_list_menu_item_layout = 2131492879;
        public static final int abc_list_menu_item_radio = 2131492880;
        public static final int abc_popup_menu_header_item_layout = 2131492881;
        public static final int abc_popup_menu_item_layout = 2131492882;
        public static final int abc_screen_content_include = 2131492883;
        public static final int abc_screen_simple = 2131492884;
        public static final int abc_screen_simple_overlay_action_mode = 2131492885;
        public static final int abc_screen_toolbar = 2131492886;
        public static final int abc_search_dropdown_item_icons_2line = 2131492887;
        public static final int abc_search_view = 2131492888;
        public static final int abc_select_dialog_material = 2131492889;
        public static final int amu_info_window = 2131492914;
        public static final int amu_text_bubble = 2131492915;
        public static final int amu_webview = 2131492916;
        public static final int notification_action = 2131493101;
        public static final int notification_action_tombstone = 2131493102;
        public static final int notification_media_action = 2131493103;
        public static final int notification_media_cancel_action = 2131493104;
        public static final int notification_template_big_media = 2131493105;
        public static final int notification_template_big_media_custom = 2131493106;
        public static final int notification_template_big_media_narrow = 2131493107;
        public static final int notification_template_big_media_narrow_custom = 2131493108;
        public static final int notification_template_custom_big = 2131493109;
        public static final int notification_template_icon_group = 2131493110;
        public static final int notification_template_lines_media = 2131493111;
        public static final int notification_template_media = 2131493112;
        public static final int notification_template_media_custom = 2131493113;
        public static final int notification_template_part_chronometer = 2131493114;
        public static final int notification_template_part_time = 2131493115;
        /**
         * optin_layout and optin_layout_dark take adjacent values, 2131493116 and 2131493117.
         */
        public static final int optin_layout = 2131493116;
        public static final int optin_layout_dark = 2131493117;
        public static final int select_dialog_item_material = 2131493121;
        public static final int select_dialog_multichoice_material = 2131493122;
        public static final int select_dialog_singlechoice_material = 2131493123;
        public static final int support_simple_spinner_dropdown_item = 2131493128;
    }

    /**
     * The twenty amu_ entries run without gaps from 2131755008 to 2131755027.
     */
    public static final class Keys{
        public static final int amu_ballon_gx_prefix = 2131755008;
        public static final int amu_basic_folder = 2131755009;
        public static final int amu_basic_placemark = 2131755010;
        public static final int amu_cdata = 2131755011;
        public static final int amu_default_balloon = 2131755012;
        public static final int amu_document_nest = 2131755013;
        public static final int amu_draw_order_ground_overlay = 2131755014;
        public static final int amu_extended_data = 2131755015;
        public static final int amu_ground_overlay = 2131755016;
        public static final int amu_ground_overlay_color = 2131755017;
        public static final int amu_inline_style = 2131755018;
        public static final int amu_multigeometry_placemarks = 2131755019;
        public static final int amu_multiple_placemarks = 2131755020;
        public static final int amu_nested_folders = 2131755021;
        public static final int amu_nested_multigeometry = 2131755022;
        public static final int amu_poly_style_boolean_alpha = 2131755023;
        public static final int amu_poly_style_boolean_numeric = 2131755024;
        public static final int amu_unknwown_folder = 2131755025;
        public static final int amu_unsupported = 2131755026;
        public static final int amu_visibility_ground_overlay = 2131755027;

        /**
         * 2131755028 is not used; captive, pattern and prefix continue at 2131755029 to
         * 2131755031.
         */
        public static final int captive = 2131755029;
        public static final int pattern = 2131755030;
        public static final int prefix = 2131755031;
    }
}
