package crc.carsapp.modules.tellme;

import android.content.Context;

import crc.apikit.geometries.GeoUtils;
import crc.carsapp.R;
import crc.carsapp.modules.tellme.regexes.SpeechRegexes;
import crc.eventreportskit.models.EventMapFeature;
import crc.eventreportskit.models.EventReport;

import org.jetbrains.annotations.NotNull;

/**
 * Helper for generating utterances and displays strings from
 * mapFeatures and reports
 */
public class TellMeStringHelper {

    /**
     * Retrieves the string intended to be spoken by the TTS engine from the
     * provided map feature and report values
     *
     * @param context
     * @param mapFeature
     * @param report
     * @return
     */
    @NotNull
    public static String getSpeechStringForEventMapFeatureAndReport(@NotNull final Context context, @NotNull final EventMapFeature mapFeature, @NotNull final EventReport report) {
        // The full TellMe text is spoken here, while the display string keeps only the part before
        // the first comma.
        String rawString = report.getRouteDesignator() + report.getLinkDirection(false) + ". " + getStringForEventMapFeatureDistanceAndDirection(context, mapFeature) + ". " + (report.getTellMeText() != null ? report.getTellMeText() : "");
        // Escaping runs on the assembled sentence, so the speech regexes also apply to the route,
        // direction and distance parts.
        return getEscapedStringForSpeech(context, rawString);
    }

    /**
     * Retrieves the string intended to be displayed in the Activity (or, perhaps,
     * the header bar) from the provided map feature and report values
     *
     * @param context
     * @param mapFeature
     * @param report
     * @return
     */
    @NotNull
    public static String getDisplayStringForEventMapFeatureAndReport(@NotNull final Context context, @NotNull final EventMapFeature mapFeature, @NotNull final EventReport report) {
        final String linkDirection = report.getLinkDirection(true);
        // A space is added only when there is a direction, so an empty direction leaves no stray
        // space before " - ".
        String fmtdLinkDirection = (linkDirection.length() != 0) ? (" " + linkDirection) : (linkDirection);
        String tellMeText = "";
        if (report.getTellMeText() != null) {  // a report without TellMe text is still displayed, just without the text
            tellMeText = report.getTellMeText().split(",")[0]; // keep only the text before the first comma
        }
        // The blank line separates the route and distance header from the TellMe text.
        String formatted = report.getRouteDesignator() + fmtdLinkDirection + " - " + getStringForEventMapFeatureDistanceAndDirection(context, mapFeature) + "\n\n" + tellMeText;
        return formatted;
    }

    /**
     * Builds a string describing the distance and direction of the provided map feature,
     * relative to the user's current location
     * e.g. "1.5 miles North"
     *
     * @param context
     * @param mapFeature
     * @return
     */
    @NotNull
    private static String getStringForEventMapFeatureDistanceAndDirection(@NotNull final Context context, @NotNull final EventMapFeature mapFeature) {
        final String distanceMultiplierAsString = context.getString(R.string.tellme_distance_multiplier_dbl);  // scales the reported distance, e.g. for simulated environments; 1.0 leaves it unchanged
        // Double.valueOf throws NumberFormatException if the resource is not a decimal number.
        final double distanceMultiplier = Double.valueOf(distanceMultiplierAsString);
        final double distanceInMiles = GeoUtils.getMilesFromMeters(((mapFeature.getDistanceFromUserLocation()) * distanceMultiplier));  // distance from the user, scaled by the multiplier and converted to miles
        // Math.round rounds halves up, e.g. 1.2 miles gives 2.4, rounded to 2, which is 1.0; 1.25
        // gives 2.5, rounded to 3, which is 1.5.
        final double distanceInMilesAsHalfMiles = Math.round(distanceInMiles * 2) / 2.0;  //round to the nearest half
        final String directionAsString = getDirectionAsStringFromDegrees(context, mapFeature.getDirectionFromUserLocation());
        String distanceAndDirectionString;
        // This exact comparison is reliable because the value is a whole number of halves; exactly
        // one mile uses its own singular format.
        if (distanceInMilesAsHalfMiles == 1) {
            distanceAndDirectionString = String.format(context.getString(R.string.tellme_distance_fmt_exact_one_mile), directionAsString);
        } else {
            distanceAndDirectionString = String.format(context.getString(R.string.tellme_distance_fmt_exact_other), distanceInMilesAsHalfMiles, directionAsString);
            // Only a ".0" followed by whitespace is removed, e.g. "2.0 miles" becomes "2 miles",
            // while "2.5 miles" is unchanged.
            distanceAndDirectionString = distanceAndDirectionString.replaceAll("(\\d)\\.0(\\s)", "$1$2"); // strip the decimal .0 if present
        }
        return distanceAndDirectionString;
    }

    /**
     * Builds a string describing the provided direction in degrees.  (0 <= degrees <= 360)
     *
     * @param context
     * @param directionInDegrees
     * @return
     */
    @NotNull
    private static String getDirectionAsStringFromDegrees(@NotNull final Context context, final double directionInDegrees) {
        int resId;
        // Sixteen sectors of 22.5 degrees, each centred on its compass point, with north spanning
        // the wrap at 0/360. A boundary value goes to the next sector clockwise, e.g. 11.25 is
        // NNE. Negative values fall into north.
        if (directionInDegrees < 11.25d || directionInDegrees > 348.75d) {
            resId = R.string.compass_n;
        } else if (directionInDegrees < 33.75d) {
            resId = R.string.compass_nne;
        } else if (directionInDegrees < 56.25d) {
            resId = R.string.compass_ne;
        } else if (directionInDegrees < 78.75d) {
            resId = R.string.compass_ene;
        } else if (directionInDegrees < 101.25d) {
            resId = R.string.compass_e;
        } else if (directionInDegrees < 123.75d) {
            resId = R.string.compass_ese;
        } else if (directionInDegrees < 146.25d) {
            resId = R.string.compass_se;
        } else if (directionInDegrees < 168.75d) {
            resId = R.string.compass_sse;
        } else if (directionInDegrees < 191.25d) {
            resId = R.string.compass_s;
        } else if (directionInDegrees < 213.75d) {
            resId = R.string.compass_ssw;
        } else if (directionInDegrees < 236.25d) {
            resId = R.string.compass_sw;
        } else if (directionInDegrees < 258.75d) {
            resId = R.string.compass_wsw;
        } else if (directionInDegrees < 281.25d) {
            resId = R.string.compass_w;
        } else if (directionInDegrees < 303.75d) {
            resId = R.string.compass_wnw;
        } else if (directionInDegrees < 326.25d) {
            resId = R.string.compass_nw;
        } else if (directionInDegrees < 348.75d) {
            resId = R.string.compass_nnw;
        } else {
            resId = R.string.compass_n;
        }
        return context.getString(resId);
    }

    /**
     * The TTS engine has trouble with some terms.  This method runs through a list of regexes (specified
     * in strings.xml) and cleans up what the TTS should speak.
     *
     * @param context
     * @param rawString
     * @return
     */
    @NotNull
    private static String getEscapedStringForSpeech(@NotNull final Context context, @NotNull final String rawString) {
        final SpeechRegexes speechRegexes = SpeechRegexes.getInstance(context);
        final String escapedString = speechRegexes.escape(rawString);
        return escapedString;
    }
}
