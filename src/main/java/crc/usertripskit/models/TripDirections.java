package crc.usertripskit.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import crc.apikit.CrcLogger;
import crc.usertripskit.R;
import crc.usertripskit.UserTripViewHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TripDirections implements Parcelable {

    private static final String LOG_TAG = "TripDirections";

    /**
     * Finished HTML page; stays null when the travel mode is not one of the four handled or the
     * trip has no leg list.
     */
    @Nullable
    private String m_fullInstructions;
    @Nullable
    private ArrayList<String> m_warnings;
    @Nullable
    private String m_copyrights;

    /**
     * Bundle keys shared by writeToParcel and the parcel constructor; renaming one side alone
     * loses that value on restore.
     */
    private static final String TRIP_INSTRUCTIONS_KEY = "instructions";
    private static final String TRIP_WARNINGS_KEY = "warnings";
    private static final String TRIP_COPYRIGHTS_KEY = "copyrights";

    public TripDirections(@NotNull UserTrip userTrip, @NotNull Context context) {
        m_copyrights = userTrip.getCopyrights();
        m_warnings = userTrip.getWarnings();
        buildInstructions(userTrip, context);
    }

    @Nullable
    public String getFullInstructions() {
        return m_fullInstructions;
    }

    /**
     * Mode strings are matched exactly and case-sensitively. Driving, bicycling and walking share
     * one builder and differ only in the verb put in the summary heading, while transit has its
     * own layout. Any other mode is only logged, leaving m_fullInstructions null.
     */
    private void buildInstructions(@NotNull UserTrip userTrip, @NotNull Context context) {
        if (userTrip.getTravelMode().equals("DRIVING")) {
            buildDirectionsForUserTrip(userTrip, "Drive", context);
        } else if (userTrip.getTravelMode().equals("TRANSIT")) {
            buildTransitInstructions(userTrip, context);
        } else if (userTrip.getTravelMode().equals("BICYCLING")){
            buildDirectionsForUserTrip(userTrip,"Bicycle", context);
        } else if(userTrip.getTravelMode().equals("WALKING")) {
            buildDirectionsForUserTrip(userTrip, "Walk", context);
        } else {
            CrcLogger.LOG_INFO(LOG_TAG, "Unknown travel mode " + userTrip.getTravelMode());
        }
    }

    /**
     * The summary heading comes from the first leg's departure, arrival and duration text, with
     * missing values replaced by empty strings, giving for example "8:05am - 8:50am (45 mins)".
     * Each leg then gets a heading with depart or continue wording. Each step becomes either one
     * italic line or a block of boarding time and stop, a board line, ride time with stop count,
     * and an exit line.
     */
    private void buildTransitInstructions(@NotNull UserTrip userTrip, @NotNull Context context) {
        String fullInstructions = buildHeader();

        ArrayList<TripLeg> tripLegs = userTrip.getTripLegs();
        // With no leg list only an error is logged, and the field keeps its null value from
        // construction.
        if (tripLegs == null) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Asking for transit instructions on a trip with no trip legs!");
        } else {
            TripLeg firstLeg = userTrip.getTripLegs().get(0);
            String departTime = (firstLeg.getDepartureTime() != null) ? firstLeg.getDepartureTime() : "";
            String arrivalTime = (firstLeg.getArrivalTime() != null) ? firstLeg.getArrivalTime() : "";
            String approximateDuration = (firstLeg.getDurationString() != null) ? firstLeg.getDurationString() : "";

            String tripSummary = "<h1>" + StringEscapeUtils.escapeHtml4(departTime) + " - " + StringEscapeUtils.escapeHtml4(arrivalTime) + " (" + StringEscapeUtils.escapeHtml4(approximateDuration) + ")</h1>";
            fullInstructions += tripSummary;
            //Iterate through all trip legs and their steps to get summary info and append
            for (TripLeg leg : tripLegs) {
                Waypoint startWaypoint = leg.getStartWayPoint();
                String address = StringEscapeUtils.escapeHtml4(UserTripViewHelper.shortAddress(startWaypoint.getAddress()));

                String directionAction = "";
                // Reference comparison with the first element, so only the first leg gets the
                // depart wording.
                if (leg == tripLegs.get(0)) {
                    directionAction = context.getResources().getString(R.string.your511_directions_depart);
                } else {
                    directionAction = context.getResources().getString(R.string.your511_directions_continue_on);
                }
                // The marker position is the leg's index in the list, so the first leg gets the
                // position 0 icon.
                String encodedImage = waypointAsHtml(tripLegs.indexOf(leg), false, context);
                fullInstructions += "<h2>" + encodedImage + " " + directionAction + " " + address + "</h2>";

                if (leg.getTripSteps() != null) {
                    for (TripStep step : leg.getTripSteps()) {
                        TransitDetails transitInfo = step.getTransitDetails();
                        // A step without transit details is written as a single italic list item
                        // of its instruction text, and the transit block below is skipped for it.
                        if (transitInfo == null) {
                           String summaryStep =  "<ul style=\"list-style-type:none\"><li><i>" +
                                   step.getInstructions() + "</i></font></li></ul>";
                            fullInstructions += summaryStep;
                            continue;
                        }


                        String brd = "<font color=#608FB5><b>" + StringEscapeUtils.escapeHtml4(transitInfo.getDepartureTime()) + " " + StringEscapeUtils.escapeHtml4(transitInfo.getDepartureStop()) + "</b></font>";
                        fullInstructions += brd;

                        // The short name defaults to a single space so the board and exit lines
                        // keep their word spacing; when present it is wrapped in parentheses, e.g.
                        // "(38) ".
                        String shortName = " ";
                        if (transitInfo.getShortName().length() > 0) {
                            shortName = "(" + StringEscapeUtils.escapeHtml4(transitInfo.getShortName()) + ") ";
                        }

                        brd = "<ul style=\"list-style-type:none\"><li>";
                        String boardInfoString = brd + context.getResources().getString(R.string.your511_directions_board) + " ";
                        String vehicleSt = StringEscapeUtils.escapeHtml4(transitInfo.getVehicleType()) + " ";
                        String shortNameSt = StringEscapeUtils.escapeHtml4(transitInfo.getLongName()) + "";
                        String shortNameSS = shortName + "";
                        String towards_st = context.getResources().getString(R.string.your511_directions_towards) + " ";
                        String headSignSt = StringEscapeUtils.escapeHtml4(transitInfo.getHeadSign()) + "";
                        String fontClose = ("</font></li></ul>");

                        // The board line reads in order: board word, vehicle type, long name,
                        // short name, towards word, head sign.
                        String boardInfo = boardInfoString + vehicleSt + shortNameSt + shortNameSS + towards_st + headSignSt + fontClose;


                        String timeInfoString = "<ul style=\"list-style-type:none\"><li><p><font color=#767676>";
                        String durationSt = step.getLocalizedDuration() + "";
                        // The stop count is cast to int, so it prints without a decimal part; with
                        // the " (" opener the time line reads for example "25 mins (12 stops)".
                        String numberofStopsString = (int) transitInfo.getNumberOfStops() + " ";
                        String stopsString = context.getResources().getString(R.string.your511_directions_stops) + ")";
                        String fontEundosno = "</font></p></li></ul>";
                        String spacedTxt = " (";

                        String timeInfo = timeInfoString + durationSt + spacedTxt + numberofStopsString + stopsString + fontEundosno;

                        String completeBoardingString = boardInfo + " " + timeInfo;

                        fullInstructions += completeBoardingString;

                        String exit = "<font color=#608FB5><b>";
                        String arrive = StringEscapeUtils.escapeHtml4(transitInfo.getArrivalTime()) + " ";
                        String exitString = context.getResources().getString(R.string.your511_directions_exit) + " ";
                        String shortNameConst = shortName + "";
                        String atText = context.getResources().getString(R.string.your511_directions_at) + " ";
                        String arrivalStop = StringEscapeUtils.escapeHtml4(transitInfo.getArrivalStop());
                        String boldClose = "</b></font>";


                        // The exit line gives arrival time, exit word, short name, at word and
                        // arrival stop, in the same bold blue style as the boarding line.
                        String exitInfoString = exit + arrive + exitString + shortNameConst + atText + arrivalStop + boldClose;

                        fullInstructions += exitInfoString;
                    }
                }
            }
            // The arrival heading uses the last leg's end waypoint and a position equal to the leg
            // count with lastPoint true, so a two-leg trip gets markers 0, 1 and then 2.
            Waypoint lastWaypoint = userTrip.getTripLegs().get(userTrip.getTripLegs().size() - 1).getEndWayPoint();
            String directionAction = context.getResources().getString(R.string.your511_directions_arrive);
            String address = StringEscapeUtils.escapeHtml4(UserTripViewHelper.shortAddress(lastWaypoint.getAddress()));
            String encodedImage = waypointAsHtml(userTrip.getTripLegs().size(), true, context);
            fullInstructions += "<h2>" + encodedImage + " " + directionAction + " " + address + "</h2>";

            fullInstructions += copyrightsAndWarnings();
            fullInstructions += buildFooter();
            m_fullInstructions = fullInstructions;
        }
    }

    /**
     * Used for driving, bicycling and walking. The summary heading joins the mode verb with the
     * trip's localized distance and duration, e.g. "Drive 12.3 mi, 20 mins". Each leg then gets a
     * heading with its marker and start address, followed by an ordered list of its steps, each
     * with instruction text and a grey line of duration and distance.
     */
    private void buildDirectionsForUserTrip(@NotNull UserTrip userTrip, @NotNull String modeString, @NotNull Context context) {
        String fullInstructions = buildHeader();
        String tripSummary = "<h1>" + modeString + " " + userTrip.getLocalizedDistance() + ", " + userTrip.getLocalizedDuration() + "</h1>";
        fullInstructions += tripSummary;

        // Running step number across legs. Each list's START attribute takes its current value so
        // numbering continues, e.g. a first leg of 3 steps makes the second leg's list start at 4.
        int tripStepCounter = 1;
        ArrayList<TripLeg> tripLegs = userTrip.getTripLegs();

        //Iterate through all trip steps to append
        if (tripLegs == null) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Trying to build directions for a User Trip with no trip legs");
        } else {
            for (int i = 0; i < userTrip.getTripLegs().size(); i++) {
                TripLeg tripLeg = userTrip.getTripLegs().get(i);
                String address = StringEscapeUtils.escapeHtml4(UserTripViewHelper.shortAddress(tripLeg.getStartWayPoint().getAddress()));

                String directionAction = "";
                // Only the first leg heading gets the depart wording; later legs show just the
                // marker and address.
                if (i == 0) {
                    directionAction = context.getResources().getString(R.string.your511_directions_depart);
                }

                String encodedImage = waypointAsHtml(i, false,context);
                fullInstructions += "<h2>" + encodedImage + " " + directionAction + " " + address + "</h2>";
                fullInstructions += "<font size=3 color=#608FB5><ol START=\"" + tripStepCounter + "\">";
                if (tripLeg.getTripSteps() != null) {
                    for (TripStep tripStep : tripLeg.getTripSteps()) {
                        tripStepCounter++;

                        String distanceAndDirection = "<li><span style=\"color:black\">" + tripStep.getInstructions() + "</span></li>";
                        String time = "<p><font color=#787878>" + tripStep.getLocalizedDuration() + " " + tripStep.getLocalizedDistance() + "</font></p>";
                        distanceAndDirection += time;
                        fullInstructions += distanceAndDirection;
                    }
                    fullInstructions += "</ol></font>";
                }
            }


            // Same arrival heading as the transit layout: last leg's end address with the final
            // marker.
            Waypoint lastWaypoint = userTrip.getTripLegs().get(userTrip.getTripLegs().size() - 1).getEndWayPoint();
            String directionAction = context.getResources().getString(R.string.your511_directions_arrive);
            String address = StringEscapeUtils.escapeHtml4(UserTripViewHelper.shortAddress(lastWaypoint.getAddress()));
            String encodedImage = waypointAsHtml(userTrip.getTripLegs().size(), true, context);
            fullInstructions += "<h2>" + encodedImage + " " + directionAction + " " + address + "</h2>";

            fullInstructions += copyrightsAndWarnings();
            fullInstructions += buildFooter();
            m_fullInstructions = fullInstructions;
        }
    }

    /**
     * Renders the waypoint icon for a position as PNG and embeds it as a base64 data URI, so the
     * HTML needs no separate image files. The markerImage class from buildHeader sizes it to 18 by
     * 29 pixels.
     */
    @NotNull
    private String waypointAsHtml(int position, boolean lastPoint, @NotNull Context context) {
        Bitmap icon = UserTripViewHelper.getWaypointIconForPosition(position,lastPoint, context);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100,byteArrayOutputStream);
        String base64String = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        String html = "<img class=\"markerImage\" src=\"data:image/png;base64," + base64String + "\"/>";
        return html;
    }


    /**
     * Sets 15px Arial text and headings, 12px paragraphs and no WebKit text autosizing, and
     * defines the marker size. It opens body, which buildFooter closes, so the two must be used as
     * a pair.
     */
    @NotNull
    private String buildHeader() {
        String goofyHeader = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\"><style type=\"text/css\"> * {font-family: \"Arial\";font-size: 15px;}html,body { -webkit-text-size-adjust: none; /* Never autoresize text */}p { margin-top : 0; } h1,h2 { font-size:15px;} p { font-size:12px;} ol { margin-left:0; } .markerImage{height:29px;width:18px;}</style></head><body>";
        return goofyHeader;
    }


    @NotNull
    private String copyrightsAndWarnings() {
        String copyrightsAndWarnings = "";
        //Get Copyrights
        if (m_copyrights != null) {
            String cr = StringEscapeUtils.escapeHtml4(m_copyrights);
            copyrightsAndWarnings += "<p>" + cr + "</p>";
        }

        //Get Warnings
        if (m_warnings != null && m_warnings.size() > 0) {
            for (String warning : m_warnings) {
                String wrn = StringEscapeUtils.escapeHtml4(warning);
                copyrightsAndWarnings += "<p>" + wrn + "</p>";
            }
        }

        return copyrightsAndWarnings;
    }

    @NotNull
    private String buildFooter() {
        return "</body></html>";
    }

    /*******
     * Parcelable Interface
     *******/

    private TripDirections(@NotNull Parcel parcel) {
        // Restores only the three stored fields; the HTML is taken as already built.
        Bundle bundle = parcel.readBundle(TripDirections.class.getClassLoader());
        m_fullInstructions = bundle.getString(TRIP_INSTRUCTIONS_KEY);
        m_warnings = bundle.getStringArrayList(TRIP_WARNINGS_KEY);
        m_copyrights = bundle.getString(TRIP_COPYRIGHTS_KEY);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * All three fields go into one keyed Bundle, read back through readBundle in the parcel
     * constructor.
     */
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(3);
        bundle.putString(TRIP_INSTRUCTIONS_KEY, m_fullInstructions);
        bundle.putStringArrayList(TRIP_WARNINGS_KEY, m_warnings);
        bundle.putString(TRIP_COPYRIGHTS_KEY, m_copyrights);
        parcel.writeBundle(bundle);
    }

    /**
     * Creator required by Parcelable; rebuilds instances through the private parcel constructor.
     */
    public static final Parcelable.Creator<TripDirections> CREATOR = new Parcelable.Creator<TripDirections>() {
        @Override
        public TripDirections createFromParcel(@NotNull Parcel in) {
            return new TripDirections(in);
        }

        @Override
        public TripDirections[] newArray(int size) {
            return new TripDirections[size];
        }
    };

}
