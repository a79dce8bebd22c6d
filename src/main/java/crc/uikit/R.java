package crc.uikit;

public final class R {
    public static final class attr {
        public static final int corner_radius = 2130771988;
    }

    public static final class bool {
    }

    public static final class color {
        public static final int default_button_color = 2131427355;
        public static final int default_disabled_button_color = 2131427356;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int back_arrow = 2130837509;
        public static final int caret = 2130837514;
    }

    public static final class id {
        public static final int data_entry_dialog_fragment_detail_message = 2131558438;
        public static final int data_entry_dialog_fragment_edit_text = 2131558439;
        public static final int date_picker_data_field = 2131558440;
        public static final int none = 2131558403;
        public static final int normal = 2131558405;
        public static final int public_account_custom_back_button = 2131558435;
        public static final int public_account_custom_back_header_title = 2131558436;
        public static final int public_account_optional_right_button = 2131558437;
        public static final int search_button = 2131558461;
        public static final int text = 2131558400;
        public static final int your511_cancel_button = 2131558562;
        public static final int your511_save_button = 2131558564;
        public static final int your511_screen_title = 2131558563;
    }

    public static final class integer {
    }

    public static final class layout {
        public static final int custom_back_header_with_title = 2130968585;
        public static final int data_entry_dialog_fragment = 2130968586;
        public static final int date_picker_fragment = 2130968587;
        public static final int save_and_cancel_header = 2130968628;
    }

    public static final class string {
        public static final int app_name = 2131230757;
        public static final int cancel_button_title = 2131230763;
        public static final int loading_dialog_message = 2131230845;
        public static final int save_button_title = 2131230974;
    }

    public static final class style {
        public static final int ActionBarButton = 2131689472;
        public static final int ScreenTitle = 2131689485;
    }

    public static final class styleable {
        public static final int[] RoundedImageView = {2130771988};
        public static final int RoundedImageView_corner_radius = 0;
    }

    public static final class anim {
    }
}
