package crc.usertripskit;

public final class R {
    public static final class anim {
    }

    public static final class attr {
        public static final int ambientEnabled = 2130771987;
        public static final int buttonSize = 2130771989;
        public static final int cameraBearing = 2130771972;
        public static final int cameraTargetLat = 2130771973;
        public static final int cameraTargetLng = 2130771974;
        public static final int cameraTilt = 2130771975;
        public static final int cameraZoom = 2130771976;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771990;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
        public static final int liteMode = 2130771977;
        public static final int mapType = 2130771971;
        public static final int scopeUris = 2130771991;
        public static final int uiCompass = 2130771978;
        public static final int uiMapToolbar = 2130771986;
        public static final int uiRotateGestures = 2130771979;
        public static final int uiScrollGestures = 2130771980;
        public static final int uiTiltGestures = 2130771981;
        public static final int uiZoomControls = 2130771982;
        public static final int uiZoomGestures = 2130771983;
        public static final int useViewLifecycle = 2130771984;
        public static final int zOrderOnTop = 2130771985;
    }

    public static final class bool {
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131427336;
        public static final int common_google_signin_btn_text_dark = 2131427388;
        public static final int common_google_signin_btn_text_dark_default = 2131427337;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427338;
        public static final int common_google_signin_btn_text_dark_focused = 2131427339;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427340;
        public static final int common_google_signin_btn_text_light = 2131427389;
        public static final int common_google_signin_btn_text_light_default = 2131427341;
        public static final int common_google_signin_btn_text_light_disabled = 2131427342;
        public static final int common_google_signin_btn_text_light_focused = 2131427343;
        public static final int common_google_signin_btn_text_light_pressed = 2131427344;
        public static final int common_plus_signin_btn_text_dark = 2131427390;
        public static final int common_plus_signin_btn_text_dark_default = 2131427345;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131427346;
        public static final int common_plus_signin_btn_text_dark_focused = 2131427347;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131427348;
        public static final int common_plus_signin_btn_text_light = 2131427391;
        public static final int common_plus_signin_btn_text_light_default = 2131427349;
        public static final int common_plus_signin_btn_text_light_disabled = 2131427350;
        public static final int common_plus_signin_btn_text_light_focused = 2131427351;
        public static final int common_plus_signin_btn_text_light_pressed = 2131427352;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int bubble_mask = 2130837511;
        public static final int bubble_shadow = 2130837512;
        public static final int common_full_open_on_phone = 2130837516;
        public static final int common_google_signin_btn_icon_dark = 2130837517;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837518;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837519;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837520;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837521;
        public static final int common_google_signin_btn_icon_light = 2130837522;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837523;
        public static final int common_google_signin_btn_icon_light_focused = 2130837524;
        public static final int common_google_signin_btn_icon_light_normal = 2130837525;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837526;
        public static final int common_google_signin_btn_text_dark = 2130837527;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837528;
        public static final int common_google_signin_btn_text_dark_focused = 2130837529;
        public static final int common_google_signin_btn_text_dark_normal = 2130837530;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837531;
        public static final int common_google_signin_btn_text_light = 2130837532;
        public static final int common_google_signin_btn_text_light_disabled = 2130837533;
        public static final int common_google_signin_btn_text_light_focused = 2130837534;
        public static final int common_google_signin_btn_text_light_normal = 2130837535;
        public static final int common_google_signin_btn_text_light_pressed = 2130837536;
        public static final int common_ic_googleplayservices = 2130837537;
        public static final int common_plus_signin_btn_icon_dark = 2130837538;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837539;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837540;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837541;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837542;
        public static final int common_plus_signin_btn_icon_light = 2130837543;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837544;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837545;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837546;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837547;
        public static final int common_plus_signin_btn_text_dark = 2130837548;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837549;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837550;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837551;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837552;
        public static final int common_plus_signin_btn_text_light = 2130837553;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837554;
        public static final int common_plus_signin_btn_text_light_focused = 2130837555;
        public static final int common_plus_signin_btn_text_light_normal = 2130837556;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837557;
        public static final int end_waypoint_icon = 2130837566;
        public static final int end_waypoint_icon_a = 2130837567;
        public static final int end_waypoint_icon_b = 2130837568;
        public static final int end_waypoint_icon_c = 2130837569;
        public static final int end_waypoint_icon_d = 2130837570;
        public static final int end_waypoint_icon_e = 2130837571;
        public static final int end_waypoint_icon_f = 2130837572;
        public static final int end_waypoint_icon_g = 2130837573;
        public static final int end_waypoint_icon_h = 2130837574;
        public static final int end_waypoint_icon_i = 2130837575;
        public static final int end_waypoint_icon_j = 2130837576;
        public static final int end_waypoint_icon_k = 2130837577;
        public static final int end_waypoint_icon_l = 2130837578;
        public static final int end_waypoint_icon_m = 2130837579;
        public static final int end_waypoint_icon_n = 2130837580;
        public static final int end_waypoint_icon_o = 2130837581;
        public static final int end_waypoint_icon_p = 2130837582;
        public static final int end_waypoint_icon_q = 2130837583;
        public static final int end_waypoint_icon_r = 2130837584;
        public static final int end_waypoint_icon_s = 2130837585;
        public static final int end_waypoint_icon_t = 2130837586;
        public static final int end_waypoint_icon_u = 2130837587;
        public static final int end_waypoint_icon_v = 2130837588;
        public static final int end_waypoint_icon_w = 2130837589;
        public static final int end_waypoint_icon_x = 2130837590;
        public static final int end_waypoint_icon_y = 2130837591;
        public static final int end_waypoint_icon_z = 2130837592;
        public static final int waypoint_icon = 2130837668;
        public static final int waypoint_icon_a = 2130837669;
        public static final int waypoint_icon_b = 2130837670;
        public static final int waypoint_icon_c = 2130837671;
        public static final int waypoint_icon_d = 2130837672;
        public static final int waypoint_icon_e = 2130837673;
        public static final int waypoint_icon_f = 2130837674;
        public static final int waypoint_icon_g = 2130837675;
        public static final int waypoint_icon_h = 2130837676;
        public static final int waypoint_icon_i = 2130837677;
        public static final int waypoint_icon_j = 2130837678;
        public static final int waypoint_icon_k = 2130837679;
        public static final int waypoint_icon_l = 2130837680;
        public static final int waypoint_icon_m = 2130837681;
        public static final int waypoint_icon_n = 2130837682;
        public static final int waypoint_icon_o = 2130837683;
        public static final int waypoint_icon_p = 2130837684;
        public static final int waypoint_icon_q = 2130837685;
        public static final int waypoint_icon_r = 2130837686;
        public static final int waypoint_icon_s = 2130837687;
        public static final int waypoint_icon_t = 2130837688;
        public static final int waypoint_icon_u = 2130837689;
        public static final int waypoint_icon_v = 2130837690;
        public static final int waypoint_icon_w = 2130837691;
        public static final int waypoint_icon_x = 2130837692;
        public static final int waypoint_icon_y = 2130837693;
        public static final int waypoint_icon_z = 2130837694;
    }

    public static final class id {
        public static final int adjust_height = 2131558401;
        public static final int adjust_width = 2131558402;
        public static final int auto = 2131558411;
        public static final int dark = 2131558412;
        public static final int hybrid = 2131558404;
        public static final int icon_only = 2131558408;
        public static final int light = 2131558413;
        public static final int none = 2131558403;
        public static final int normal = 2131558405;
        public static final int satellite = 2131558406;
        public static final int search_button = 2131558461;
        public static final int standard = 2131558409;
        public static final int terrain = 2131558407;
        public static final int text = 2131558400;
        public static final int wide = 2131558410;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623938;
    }

    public static final class layout {
        public static final int text_bubble = 2130968642;
    }

    public static final class string {
        public static final int app_name = 2131230757;
        public static final int auth_google_play_services_client_facebook_display_name = 2131230760;
        public static final int auth_google_play_services_client_google_display_name = 2131230761;
        public static final int common_google_play_services_api_unavailable_text = 2131230720;
        public static final int common_google_play_services_enable_button = 2131230721;
        public static final int common_google_play_services_enable_text = 2131230722;
        public static final int common_google_play_services_enable_title = 2131230723;
        public static final int common_google_play_services_install_button = 2131230724;
        public static final int common_google_play_services_install_text_phone = 2131230725;
        public static final int common_google_play_services_install_text_tablet = 2131230726;
        public static final int common_google_play_services_install_title = 2131230727;
        public static final int common_google_play_services_invalid_account_text = 2131230728;
        public static final int common_google_play_services_invalid_account_title = 2131230729;
        public static final int common_google_play_services_network_error_text = 2131230730;
        public static final int common_google_play_services_network_error_title = 2131230731;
        public static final int common_google_play_services_notification_ticker = 2131230732;
        public static final int common_google_play_services_restricted_profile_text = 2131230733;
        public static final int common_google_play_services_restricted_profile_title = 2131230734;
        public static final int common_google_play_services_sign_in_failed_text = 2131230735;
        public static final int common_google_play_services_sign_in_failed_title = 2131230736;
        public static final int common_google_play_services_unknown_issue = 2131230737;
        public static final int common_google_play_services_unsupported_text = 2131230738;
        public static final int common_google_play_services_unsupported_title = 2131230739;
        public static final int common_google_play_services_update_button = 2131230740;
        public static final int common_google_play_services_update_text = 2131230741;
        public static final int common_google_play_services_update_title = 2131230742;
        public static final int common_google_play_services_updating_text = 2131230743;
        public static final int common_google_play_services_updating_title = 2131230744;
        public static final int common_google_play_services_wear_update_text = 2131230745;
        public static final int common_open_on_phone = 2131230746;
        public static final int common_signin_button_text = 2131230747;
        public static final int common_signin_button_text_long = 2131230748;
        public static final int day_time_unit = 2131230804;
        public static final int days_time_unit = 2131230805;
        public static final int hour_time_unit = 2131230833;
        public static final int hours_time_unit = 2131230834;
        public static final int mile_time_unit = 2131230854;
        public static final int miles_time_unit = 2131230855;
        public static final int minute_time_unit = 2131230856;
        public static final int minutes_time_unit = 2131230857;
        public static final int public_accounts_unable_to_login_message = 2131230876;
        public static final int public_accounts_unable_to_retrieve_account_message = 2131230877;
        public static final int your511_directions_arrive = 2131231026;
        public static final int your511_directions_at = 2131231027;
        public static final int your511_directions_board = 2131231028;
        public static final int your511_directions_continue_on = 2131231029;
        public static final int your511_directions_depart = 2131231030;
        public static final int your511_directions_exit = 2131231031;
        public static final int your511_directions_stops = 2131231033;
        public static final int your511_directions_towards = 2131231034;
        public static final int your511_edit_trip_default_trip_name = 2131231036;
        public static final int your511_switch_to_transit_mode_not_allowed_error = 2131231075;
        public static final int your511_validate_waypoints_adjacent_destinations_error = 2131231097;
        public static final int your511_validate_waypoints_max_waypoints_exceeded = 2131231098;
        public static final int your511_validate_waypoints_start_and_end_different = 2131231099;
    }

    public static final class style {
        public static final int Bubble_TextAppearance_Dark = 2131689475;
        public static final int Bubble_TextAppearance_Light = 2131689476;
        public static final int ClusterIcon_TextAppearance = 2131689477;
    }

    public static final class styleable {
        public static final int[] LoadingImageView;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        static {
            LoadingImageView = new int[]{2130771968, 2130771969, 2130771970};
            MapAttrs = new int[]{2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987};
            SignInButton = new int[]{2130771989, 2130771990, 2130771991};
        }
    }
}
