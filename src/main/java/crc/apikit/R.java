package crc.apikit;

public final class R {
    public static final class style {
        public style() {
        }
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

        public string() {
        }
    }

    public static final class layout {
        public layout() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623938;

        public integer() {
        }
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

        public id() {
        }
    }

    public static final class drawable {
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

        public drawable() {
        }
    }

    public static final class dimen {
        public dimen() {
        }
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

        public color() {
        }
    }

    public static final class bool {
        public bool() {
        }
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

        public attr() {
        }
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};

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
        public static final int[] MapAttrs = new int[]{R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop, R.attr.uiMapToolbar, R.attr.ambientEnabled};

        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};

        public styleable() {
        }
    }

    public static final class anim {
        public anim() {
        }
    }
}
