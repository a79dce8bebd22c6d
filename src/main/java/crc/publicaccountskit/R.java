package crc.publicaccountskit;

/**
 * <p>Holds the ids of the resources compiled into the library project.</p>
 **/
final public class R {

    public static final class anim {

    }

    public static final class attr {

    }

    public static final class bool {

    }

    public static final class color {

    }

    public static final class dimen {

    }

    public static final class drawable {

    }

    public static final class id {
        public static final int none   = 2131558403;
        public static final int normal = 2131558405;
        public static final int text   = 2131558400;
        public static final int search_button = 2131558461;
    }

    public static final class integer {

    }

    public static final class layout {

    }

    public static final class string {
        public final static int app_name = 2131230757;
        // Default messages shown when an account error comes in.
        public final static int public_accounts_unable_to_login_message = 2131230876;
        public final static int public_accounts_unable_to_retrieve_account_message =
                2131230877;
    }

    public static final class style {

    }

    public static final class styleable {

    }
}
