package crc.carsapp.models.routes;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.json.TGGeometry;
import crc.carsapp.R;
import crc.carsapp.models.routes.json.TGRouteShape;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the shape of a traffic route
 */
public class RouteShape extends Fetchable
{

    /* *********************************************************************************************
     * Static Variables
     * ********************************************************************************************/
    private static final String LOG_TAG = "RouteShape";


    /* *********************************************************************************************
     * Class Variables
     * ********************************************************************************************/
    /**
     * route key composed as "fips:routeDesignator", combining FIPS code and route designation.
     * serves as identifier for requests in getURL method below
     */
    @NotNull private String m_routeKey = "";

    /**
     * The list of paths that cumulatively form the shape of the route.
     * Each path is itself a list of LatLng objects
     */
    @NotNull private ArrayList<ArrayList<LatLng>> m_paths = new ArrayList<>();

    /**
     * The latitude and longitude bounds of the route. Can be null.
     */
    @Nullable private LatLngBounds m_bounds;


    /* *********************************************************************************************
     * Constructor Methods
     * ********************************************************************************************/

    public RouteShape(int fips, @NotNull String routeDesignator)
    {
        // For fips 51 and designator "I-64" the key is "51:I-64". getURL encodes the colon too, so
        // the request path ends in "51%3AI-64".
        m_routeKey = String.format("%d:%s", fips, routeDesignator);
    }


    /* *********************************************************************************************
     * Overridden Fetchable Methods
     * ********************************************************************************************/
    /**
     * The URL from which to fetch the route shape
     *
     * @param context Application contet
     */
    @Nullable
    @Override
    public String getURL(@NotNull Context context)
    {
        // Combine the ids
        return context.getString(R.string.tglocations_api_base) + "/shapes/routes/" + Uri.encode(m_routeKey);
    }

    @Override
    public void fetch(@NotNull final Context context)
    {
        // Responses are decoded into TGRouteShape, which processJSONResponse checks for.
        fetch(context, TGRouteShape.class);
    }

    @Override
    public void fetch(@NotNull final Context context, @Nullable final Map<String, String> params)
    {
        fetch(context, TGRouteShape.class, params);
    }

    /**
     * The response to the request. Stores the results in local member variables.
     */
    @Nullable
    @Override
    public Object processJSONResponse(@NotNull ApiResponseWrapper response)
    {
        if(response.wasRequestSuccessful())
        {
            Object responseObject = null;
            responseObject = response.getFirstInstance();

            if(responseObject != null && responseObject instanceof TGRouteShape)
            {
                final TGRouteShape routeShape = (TGRouteShape)responseObject;
                m_paths.clear();
                addPathFromTGGeometry(routeShape.getGeometry());
                // Bounds and paths are both replaced on each successful response.
                m_bounds = routeShape.getBounds().asLatLngBounds();
            }
            else
            {
                CrcLogger.LOG_ERROR(LOG_TAG, "Response object was not a TGRouteShape as expected");
            }
        }
        else
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Response from server was " + response.getErrorMessage());
        }

        // Always returns null; callers read the results through getPaths and getBounds.
        return null;
    }


    /* *********************************************************************************************
     * JSON Processing Methods
     * ********************************************************************************************/
    /**
     * Adds the path(s) contained in the geometry to the route shape. If the geometry is a LineString,
     * it will be added as a single path. If the geometry is a MultiLineString, each LineString in it
     * will be added as separate paths in the route's shape.
     * @param geometry The geometry to process
     */
    private void addPathFromTGGeometry(@NotNull TGGeometry geometry)
    {
        // Coordinates follow GeoJSON nesting: a LineString holds points, and a MultiLineString
        // holds lines of points. Any other geometry type adds no path.
        ArrayNode pathNode = geometry.getCoordinates();
        if("LineString".equals(geometry.getType()))
        {
            addPathFromArrayNode(pathNode);
        }
        else if("MultiLineString".equals(geometry.getType()))
        {
            int numPaths = pathNode.size();

            for(int i = 0; i < numPaths; i++)
            {
                // Each element must itself be an array of points, or the cast throws.
                ArrayNode linearRingNode = (ArrayNode) pathNode.get(i);
                addPathFromArrayNode(linearRingNode);
            }
        }
    }

    /**
     * Adds the path contained in in the ArrayNode to the route shape. The contents ofthe
     * ArrayNode must be decodable into a ArrayList<LatLng>.
     * @param pathNode The ArrayNode from which to get components of the  path
     */
    private void addPathFromArrayNode(@NotNull ArrayNode pathNode)
    {
        int numPoints = pathNode.size();

        ArrayList<LatLng> path = new ArrayList<>(numPoints);

        for(int j = 0; j < numPoints; j++)
        {
            ArrayNode point = (ArrayNode) pathNode.get(j);

            // Points are in GeoJSON [longitude, latitude] order, so index 1 is latitude and index
            // 0 is longitude.
            double latitude = point.get(1).asDouble();
            double longitude = point.get(0).asDouble();
            LatLng latLng = new LatLng(latitude, longitude);

            path.add(latLng);
        }

        // An empty coordinate array still adds an empty path.
        m_paths.add(path);
    }


    /* *********************************************************************************************
     * Getters
     * ********************************************************************************************/
    @Nullable
    public LatLngBounds getBounds()
    {
        return m_bounds;
    }

    @NotNull
    public ArrayList<ArrayList<LatLng>> getPaths()
    {
        // Returns the live list, not a copy, so changes made by callers affect this shape.
        return m_paths;
    }

}
