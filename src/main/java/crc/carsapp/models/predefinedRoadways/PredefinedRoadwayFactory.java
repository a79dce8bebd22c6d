/*
 * Reads the bundled predefined_roads XML resource and turns each road element into a
 * PredefinedRoadway, using the package-private constructor so roadways are built here rather than
 * elsewhere in the app. The parser walks pull events once from the start to END_DOCUMENT and
 * appends roads in document order to a fresh list on each call. Parse and I/O failures are logged
 * rather than thrown, so callers always receive a list.
 */
package crc.carsapp.models.predefinedRoadways;

import android.content.Context;
import android.content.res.XmlResourceParser;

import crc.apikit.CrcLogger;
import crc.carsapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PredefinedRoadwayFactory
{

    /* *********************************************************************************************
     * Static Variables
     * ********************************************************************************************/
    private final static String LOG_TAG = "PredefinedRoadwayFactory";

    /**
     * Format and return list of PredefinedRoadways from XML resource file
     *
     * @param context Application's context
     * @return List of processed PredefinedRoadways
     */
    @NotNull
    public static List<PredefinedRoadway> getPredefinedRoadwaysFromResources(@NotNull Context context)
    {
        XmlResourceParser xmlParser = context.getResources().getXml(R.xml.predefined_roads);
        List<PredefinedRoadway> parsedRoadways = new ArrayList<>();

        try
        {
            PredefinedRoadway predefinedRoadway;
            // Only START_TAG events named road are used; other tags and event types are passed
            // over, so a road element at any nesting depth is picked up.
            for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser.next())
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    if ("road".equals(xmlParser.getName()))
                    {
                        // A road with no fips attribute gets 0 from the default argument.
                        int fips = xmlParser.getAttributeIntValue(null, "fips", 0);
                        String routeDesignator = xmlParser.getAttributeValue(null, "routeDesignator");
                        predefinedRoadway = new PredefinedRoadway(routeDesignator, fips);
                        parsedRoadways.add(predefinedRoadway);
                    }
                }
            }
        }
        catch (XmlPullParserException e)
        {
            // The list is still returned with the roads parsed before the error; if the third road
            // tag fails to parse, the first two are kept.
            CrcLogger.LOG_ERROR(LOG_TAG, "Error parsing predefined roadway list" + "\n" + e);
        }
        catch (IOException e)
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Error parsing predefined roadway list" + "\n" + e);
        }
        finally
        {
            // Closing in finally releases the resource parser after success and after either
            // logged failure.
            xmlParser.close();
        }
        return parsedRoadways;
    }

}
