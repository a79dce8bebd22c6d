/*
 * Routes tagged log messages at four levels either to Android's Log or to the Crashlytics log. A
 * static flag set by setLogger makes that choice for the whole process. Each LOG_ method reads the
 * flag on every call, so switching loggers affects every later message.
 */
package crc.apikit;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class CrcLogger {
    public static final String DEFAULT_LOGGER = "default";
    public static final String CRASHLYTICS_LOGGER = "Crashlytics";

    /**
     * The values 1 to 4 are the priorities passed to Crashlytics; the Android Log path does not
     * use them.
     */
    public enum LOG_LEVEL {
        DEBUG(1),
        INFO(2),
        WARNING(3),
        ERROR(4);

        private int m_value;

        LOG_LEVEL(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }

    private static boolean logWithCrashlytics = false;

    /**
     * Only the exact, case-sensitive name "Crashlytics" turns Crashlytics on; any other name,
     * DEFAULT_LOGGER included, selects Android Log. A null name throws NullPointerException.
     */
    public static void setLogger(String loggerName) {
        if (loggerName.equals(CRASHLYTICS_LOGGER)) {
            logWithCrashlytics = true;
        } else {
            logWithCrashlytics = false;
        }
    }

    public static void LOG_DEBUG(String tag, String message) {
        if (logWithCrashlytics) {
            logMessage(LOG_LEVEL.DEBUG.getValue(), tag, message);
        } else {
            Log.d(tag, message);
        }
    }

    public static void LOG_INFO(String tag, String message) {
        if (logWithCrashlytics) {
            logMessage(LOG_LEVEL.INFO.getValue(), tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    public static void LOG_WARNING(String tag, String message) {
        if (logWithCrashlytics) {
            logMessage(LOG_LEVEL.WARNING.getValue(), tag, message);
        } else {
            Log.w(tag, message);
        }
    }

    public static void LOG_ERROR(String tag, String message) {
        if (logWithCrashlytics) {
            logMessage(LOG_LEVEL.ERROR.getValue(), tag, message);
        } else {
            Log.e(tag, message);
        }
    }

    /**
     * If Crashlytics throws IllegalStateException, the original message is dropped and a fixed
     * info line is written to Android Log under the same tag instead.
     */
    private static void logMessage(int priority, String tag, String message) {
        try {
            Crashlytics.getInstance().core.log(priority, tag, message);
        } catch (IllegalStateException ignored) {
            Log.i(tag, "Crashlytics threw an exception. Ignoring it as it is likely a shutdown issue");
        }
    }
}
