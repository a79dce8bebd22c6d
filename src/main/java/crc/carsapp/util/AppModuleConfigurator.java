/*
 * A lazily created singleton holds the follow-me flag and the cached default map bounds, while
 * static fields cache the event reports, public accounts and user trips controllers. Feature flags
 * are read straight from boolean resources on every call and are never cached. configure points
 * the event reports controller at its base URL resource; the other two controllers are built on
 * first request from the Context passed in and reused after that. The version helpers join the
 * package's version name with a build number reformatted from a yyMMddHHmm value.
 */
package crc.carsapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.eventreportskit.EventReportsController;
import crc.publicaccountskit.PublicAccountsController;
import crc.usertripskit.UserTripsController;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class AppModuleConfigurator {

    //region Variable Declarations
    private static final String LOG_TAG = "AppModuleConfigurator";

    /**
     * Set only inside getSharedInstance; the private constructor leaves that method as the only
     * way to obtain an instance.
     */
    private static AppModuleConfigurator SHARED_INSTANCE;
    /**
     * Starts as true and changes only through setFollowMe.
     */
    private boolean m_followMe = true;
    /**
     * Null until defaultMapBounds first runs, then reused for the life of the singleton.
     */
    private LatLngBounds m_defaultMapBounds;

    /**
     * These controllers are static, so they are shared no matter which Context later callers pass.
     */
    private static EventReportsController SHARED_EVENT_REPORTS_CONTROLLER;
    private static PublicAccountsController SHARED_PUBLIC_ACCOUNTS_CONTROLLER;
    private static UserTripsController SHARED_USER_TRIPS_CONTROLLER;
    //endregion

    //region Singleton
    private AppModuleConfigurator() {}

    @NotNull
    public static synchronized AppModuleConfigurator getSharedInstance() {

        // Because the method is synchronized, two threads making the first call cannot each create
        // an instance.
        if (SHARED_INSTANCE == null) {
            SHARED_INSTANCE = new AppModuleConfigurator();
        }
        return SHARED_INSTANCE;
    }
    //endregion

    public void configure(@NotNull Context context) {

        // Every call fetches the controller again and resets its URL from the string resource.
        SHARED_EVENT_REPORTS_CONTROLLER = EventReportsController.getSharedInstance();
        SHARED_EVENT_REPORTS_CONTROLLER.setURL(
                context.getResources().getString(R.string.tgevents_api_base));
    }

    public PublicAccountsController getPublicAccountsController(@NotNull Context context) {

        // Only the first Context is used to build the controller; later calls return the same
        // object and ignore their Context.
        if (SHARED_PUBLIC_ACCOUNTS_CONTROLLER == null) {
            SHARED_PUBLIC_ACCOUNTS_CONTROLLER = new PublicAccountsController(
                    context.getResources().getString(R.string.tgpublicaccounts_api_base), context);
        }

        return SHARED_PUBLIC_ACCOUNTS_CONTROLLER;
    }

    //region Feature List

    public static boolean isYour511Enabled(@NotNull Context context) {

        // Reads the publicaccounts_enabled flag from resources.
        return context.getResources().getBoolean(R.bool.publicaccounts_enabled);
    }

    public static boolean showKeepScreenOnOption(@NotNull Context context) {

        // The keep-screen-on option has no resource of its own and is offered exactly when tellme
        // is enabled.
        return isTellMeEnabled(context);
    }

    public static boolean isTellMeEnabled(@NotNull Context context) {

        return context.getResources().getBoolean(R.bool.tellme_enabled);
    }

    public static boolean showMapInTellMeDriverMode(@NotNull Context context) {

        return context.getResources().getBoolean(R.bool.tellme_gotomapenabled);
    }

    public static boolean isEventFeedbackEnabled(@NotNull Context context) {

        return context.getResources().getBoolean(R.bool.event_feedback_enabled);
    }

    public static boolean areSignsEnabled(@NotNull Context context) {

        return context.getResources().getBoolean(R.bool.signs_enabled);
    }

    public static boolean areCamerasEnabled(@NotNull Context context) {

        return context.getResources().getBoolean(R.bool.cameras_enabled);
    }

    public static boolean areWeatherStationsEnabled(@NotNull Context context) {

        return context.getResources().getBoolean(R.bool.rwis_enabled);
    }
    //endregion

    //region Lazy Properties

    @NotNull
    public LatLngBounds defaultMapBounds(@NotNull Context context) {
        // The bounds are built once, so the Context passed on later calls is ignored.
        if (m_defaultMapBounds == null) {

            // Double.parseDouble throws NumberFormatException if a resource string is not numeric.
            // The minimums form the southwest corner and the maximums the northeast corner, which
            // is the order LatLngBounds expects.
            double min_lat = Double.parseDouble(context.getString(R.string.default_bounds_min_lat));
            double min_lon = Double.parseDouble(context.getString(R.string.default_bounds_min_lon));
            double max_lat = Double.parseDouble(context.getString(R.string.default_bounds_max_lat));
            double max_lon = Double.parseDouble(context.getString(R.string.default_bounds_max_lon));
            LatLng sw_vertex = new LatLng(min_lat, min_lon);
            LatLng ne_vertex = new LatLng(max_lat, max_lon);


            m_defaultMapBounds = new LatLngBounds(sw_vertex, ne_vertex);

        }

        return m_defaultMapBounds;
    }

    public UserTripsController getUserTripsController(@NotNull Context context) {

        if (SHARED_USER_TRIPS_CONTROLLER == null) {

            // The user trips controller uses the same base URL resource as the public accounts
            // controller.
            String userTripsURL =
                    context.getResources().getString(R.string.tgpublicaccounts_api_base);

            // The travel modes come from an XML resource, and the parser is handed to the
            // controller to read.
            XmlResourceParser parser = context.getResources().getXml(R.xml.your511_travel_modes);

            SHARED_USER_TRIPS_CONTROLLER = new UserTripsController(parser, userTripsURL);
        }

        return SHARED_USER_TRIPS_CONTROLLER;
    }

    public boolean stayAwake(@NotNull Context context) {

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        // A missing preference reads as "NO", so the default is false. The comparison ignores
        // case, so "yes" also returns true.
        String preferenceValue = prefs.getString("pref_stayAwakeSetting", "NO");

        return preferenceValue.toUpperCase().equals("YES");
    }
    //endregion

    //region Public Methods
    public void setFollowMe(boolean followMe) {

        m_followMe = followMe;
    }

    public boolean followMe() {

        return m_followMe;
    }

    public static String getVersion(boolean includeBuildNumber, @NotNull Context context) {

        String versionString = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the lookup throws, versionString stays "", so a result built with the build
            // number looks like " (…)".
            versionString = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CrcLogger.LOG_ERROR(AppModuleConfigurator.LOG_TAG, "Unable to find version information in package info");
        } catch (NullPointerException e) {
            CrcLogger.LOG_ERROR(AppModuleConfigurator.LOG_TAG, "PackageInfo not found!");
        }

        if (includeBuildNumber) {
            // For example, versionName "3.2" gives "3.2 (" + build number + ")".
            versionString = versionString + " (" + getBuildNumber() + ")";
        }

        return versionString;
    }
    //endregion

    //region Private Methods
    private static String getBuildNumber() {

        // Stays empty if parsing fails, which turns the version into something like "3.2 ()".
        String buildNumberAsString = "";
        // Locale.US keeps digit parsing independent of the device locale.
        DateFormat df = new SimpleDateFormat("yyMMddHHmm", Locale.US);
        try {
            // The version code encodes the build time as yyMMddHHmm
            Date date = df.parse(String.valueOf(1604251134));
            // Reformats the parsed date with dashes and a colon, using the 12-hour hh field.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd hh:mm", Locale.US);
            buildNumberAsString += dateFormat.format(date);
        } catch (ParseException e) {
            CrcLogger.LOG_WARNING(AppModuleConfigurator.LOG_TAG, "Unable to convert version code to build number");
        }

        return buildNumberAsString;
    }
    //endregion
}
