/*
 * Collects the string keys used to read and write saved preferences: version and about entries,
 * travel mode and stay-awake settings, the account login, logout, profile and alert screens, and
 * the stored auth token.
 */
package crc.carsapp.modules.settings;

/**
 * Declares the keys we will use for saved preferences.
 */
public interface SavedPreferencesKeys {

    /**
     * Interface fields are implicitly public, static and final, so these work as shared constants
     * for any class that refers to the interface.
     */
    static final String VERSION_KEY = "pref_version";
    static final String ABOUT_CATEGORY_KEY = "pref_about";
    static final String TRAVEL_MODE_SELECTED_KEY = "pref_travelModeSetting";
    static final String TRAVEL_MODE_CATEGORY_KEY = "pref_travelModeSetting";
    static final String STAY_AWAKE_CATEGORY_KEY = "pref_stayAwakeSetting";

    // Your511 keys
    static final String YOUR511_LOGIN_ACTIVITY_KEY = "pref_publicAccounts_login";
    static final String YOUR511_LOGOUT_ACTIVITY_KEY = "pref_publicAccounts_logout";
    static final String YOUR511_PROFILE_ACTIVITY_KEY = "pref_publicAccounts_profile";
    static final String YOUR511_ALERT_SETTINGS_ACTIVITY_KEY = "pref_publicAccounts_alertSettings";
    static final String YOUR_511_PROFILE_CATEGORY = "pref_publicAccounts_profile_category";
    /**
     * Unlike the keys above, this one has no pref_ prefix.
     */
    static final String PREFS_AUTH_TOKEN_KEY = "PublicAcctsAuthToken";
}
