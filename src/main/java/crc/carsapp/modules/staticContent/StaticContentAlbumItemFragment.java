/*
 * Shows one static content item as an album page: a title, an optional header icon, an HTML page
 * filled in through JavaScript, and a map marker unless the inherited m_shouldHideMap flag hides
 * the map. newInstance packs the item into the arguments, and onCreate reads it back before any
 * view is built. When the bundled HTML finishes loading, the item's info sections, background
 * colour and distance are pushed into the page. The distance comes from the activity's last known
 * location, then a driving directions fetch whose result returns through onFetchableUpdate and is
 * written into the page again.
 */
package crc.carsapp.modules.staticContent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.InputStreamHelper;
import crc.apikit.geometries.GeoUtils;
import crc.carsapp.R;
import crc.carsapp.fragments.MapAlbumItemFragment;
import crc.carsapp.modules.staticContent.models.StaticContentItem;
import crc.carsapp.modules.staticContent.models.StaticContentItemInfoSection;
import crc.carsapp.util.ImageCache;
import crc.usertripskit.collections.DrivingDirectionsRequest;
import crc.usertripskit.models.json.GoogleUserTrip;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the item and the last driving distance to it, and is also exposed to the page's JavaScript
 * as the object named Android.
 */
public class StaticContentAlbumItemFragment extends MapAlbumItemFragment implements
                                                                         Fetchable.FetchableListener
{
    // Private Member Variables
    private static final String LOG_TAG = "StaticContentAlbumItem";

    private static final String STATIC_CONTEXT_ALBUM_ITEM_FRAGMENT_ITEM_KEY = "item";
    private static final String STATIC_CONTEXT_ALBUM_ITEM_FRAGMENT_HIDE_MAP_KEY = "shouldHideMap";

    private static final String WEBVIEW_MIME_TYPE = "text/html";
    private static final String WEBVIEW_TEXT_ENCODING = "utf-8";

    /**
     * Set in onCreate from the arguments; every later method assumes it is present.
     */
    @NotNull private StaticContentItem m_item;

    /**
     * Driving distance in meters from the user to the item. It stays 0.0 until a trip arrives and
     * holds -1 if the trip reported an invalid distance. Any value not above zero is shown as "0"
     * and lets onShowInAlbum ask again.
     */
    private double m_distanceFromUserLocation;


    // Public API
    public static StaticContentAlbumItemFragment newInstance(@NotNull StaticContentItem item,
                                                             boolean shouldHideMap)
    {
        // Retained, so the instance and its fields, including the fetched distance, survive
        // configuration changes instead of being recreated.
        StaticContentAlbumItemFragment instance = new StaticContentAlbumItemFragment();
        instance.setRetainInstance(true);

        // Both values travel in the argument bundle so the system can rebuild the fragment with
        // them; the capacity of 2 matches the two entries.
        Bundle args = new Bundle(2);
        args.putParcelable(STATIC_CONTEXT_ALBUM_ITEM_FRAGMENT_ITEM_KEY, item);
        args.putBoolean(STATIC_CONTEXT_ALBUM_ITEM_FRAGMENT_HIDE_MAP_KEY, shouldHideMap);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments() is assumed non-null here, which holds when the fragment comes from
        // newInstance.
        m_item = args.getParcelable(STATIC_CONTEXT_ALBUM_ITEM_FRAGMENT_ITEM_KEY);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflate the main layout
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.static_content_album_item,
                                                       container, false);

        // Configure the web view
        WebView webView = (WebView)layout.findViewById(R.id.static_content_webview);
        // JavaScript is needed both for the javascript: URLs this class loads and for the page
        // calling requestUserLocation() through the Android object.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "Android");
        // The page's functions exist only after it has loaded, so the data injection waits for
        // onPageFinished.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                executeJavascriptInWebview(view);
            }
        });
        // Loading starts before the rest of the layout is configured; the JavaScript step runs
        // later from onPageFinished.
        loadDataInWebview(webView);

        if (m_shouldHideMap)
        {
            // With the map region gone, the web view takes side margins from the album dimension
            // so its content does not run to the screen edges.
            layout.findViewById(R.id.map_region).setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams)webView.getLayoutParams();

            // getDimension returns pixels as a float; the cast drops the fraction.
            int sideMargin = (int)getResources().getDimension(R.dimen.album_view_side_margin);
            layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
        }

        TextView textView = (TextView)layout.findViewById(R.id.album_view_title);
        textView.setText(m_item.getTitle());

        String iconName = m_item.getIconName();
        if (iconName != null)
        {
            // Only an already cached image is used; on a cache miss the header icon keeps whatever
            // the layout gives it.
            Bitmap bitmap = ImageCache.getSharedInstance().getImage(iconName);
            if (bitmap != null)
            {
                ImageView headerIcon = (ImageView)layout.findViewById(R.id.header_icon);
                headerIcon.setImageBitmap(bitmap);
            }
        }

        ZoomInOutClickListener listener = new ZoomInOutClickListener();

        ImageButton zoomInBtn = (ImageButton)layout.findViewById(R.id.map_zoom_in_btn);
        zoomInBtn.setOnClickListener(listener);
        ImageButton zoomOutBtn = (ImageButton)layout.findViewById(R.id.map_zoom_out_btn);
        zoomOutBtn.setOnClickListener(listener);

        return layout;
    }

    @Override
    public void onShowInAlbum()
    {
        super.onShowInAlbum();

        // Asks silently only while no positive distance is known, so returning to an item that has
        // a distance does not refetch; a -1 from a bad trip leads to another attempt.
        if (m_distanceFromUserLocation <= 0.0)
        {
            requestUserLocation(false);
        }
    }

    /**
     * Entry point for the page's JavaScript; failures raise a dialog because the user asked
     * explicitly.
     */
    @JavascriptInterface
    public void requestUserLocation()
    {
        requestUserLocation(true);
    }

    public void requestUserLocation(final boolean alertOnFailure)
    {
        Activity activity = getActivity();
        // JavaScript interface calls arrive on a WebView background thread, so the location lookup
        // and any dialog are moved to the UI thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Assumes the host is a StaticContentAlbumActivity, which supplies the location
                // client.
                StaticContentAlbumActivity activity =
                        (StaticContentAlbumActivity)getActivity();

                GoogleApiClient client = activity.getLocationClient();
                Location currentLocation = null;
                try
                {
                    // getLastLocation can return null when no fix is cached. A missing permission
                    // throws SecurityException instead, which is logged and then treated the same
                    // as no location.
                    currentLocation = LocationServices.FusedLocationApi.getLastLocation(client);
                }
                catch (SecurityException e)
                {
                    CrcLogger.LOG_ERROR(LOG_TAG,
                                        "Unable to determine location as user has not granted " +
                                        "permission");
                }

                if (currentLocation != null)
                {
                    requestUserDistanceFromContentItem(currentLocation);
                }
                else if (alertOnFailure)
                {
                    // Shown only for the page-initiated request; the automatic request from
                    // onShowInAlbum fails quietly.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.cannot_find_location_title)
                            .setMessage(R.string.cannot_find_location_body)
                            .setPositiveButton(R.string.cannot_find_location_button, null)
                            .show();
                }
            }
        });
    }

    // FetchableListener
    // -----------------
    //
    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data)
    {
        // Expects the GoogleUserTrip produced by the driving directions request made in
        // requestUserDistanceFromContentItem.
        if (data != null && data instanceof GoogleUserTrip)
        {
            GoogleUserTrip trip = (GoogleUserTrip)data;

            // The value is stored even when it is -1, so any later updateDistanceUI shows "0" for
            // it.
            m_distanceFromUserLocation = trip.getDistanceMeters();
            if (m_distanceFromUserLocation != -1)
            {
                // Passing null makes updateDistanceUI look the web view up through the fragment's
                // view. If that view does not exist yet, the page load path pushes the distance
                // later.
                updateDistanceUI(null);
            }
            else
            {
                CrcLogger.LOG_ERROR(LOG_TAG,
                                    "Google User Trip returned an invalid distance");
            }
        }
        else
        {
            CrcLogger.LOG_ERROR(LOG_TAG,
                                "Fetchable update is " + (data == null ? "empty" :
                                                          "not GoogleUserTrip"));
        }
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode)
    {
        CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of driving directions failed. Error code is " +
                                     errorCode);
    }




    // Private API
    @Override
    protected void configureMap()
    {
        // With the map hidden, no camera or marker work is done.
        if (!m_shouldHideMap)
        {
            final View view = getView();

            // The map fragment or the view may not be ready yet, so configuration is retried later
            // rather than done now.
            if (m_mapFragment == null || view == null)
            {
                configureAfterDelay();
                return;
            }

            m_mapFragment.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap map)
                {
                    View mapRegion = view.findViewById(R.id.mapview_container);
                    final int mapWidth = mapRegion.getWidth();
                    // A width of 0 means the container has not been laid out; the zoom calculation
                    // needs a real width, so it retries.
                    if (mapWidth == 0)
                    {
                        configureAfterDelay();
                        return;
                    }

                    // Clearing first keeps repeated configuration from stacking markers.
                    map.clear();

                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    LatLng position = m_item.getLatLng();

                    // Picks the zoom that fits 25749.5 meters across the map width. Pixels are
                    // converted by density, so 1080 px at 3.0 gives 360. Latitude is passed
                    // because map scale changes with latitude.
                    float zoom = (float)GeoUtils.getZoomForMetersWide(25749.5,
                            mapWidth / metrics.density,
                            position.latitude);

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(m_item.getLatLng(), zoom);
                    map.moveCamera(cameraUpdate);

                    MarkerOptions options = new MarkerOptions();
                    options.position(m_item.getLatLng());

                    String iconName = m_item.getIconName();
                    if (iconName != null)
                    {
                        ImageCache cache = ImageCache.getSharedInstance();
                        Bitmap image = cache.getImage(iconName);
                        if (image != null)
                        {
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(image);
                            options.icon(descriptor);
                            // Centering the anchor puts the middle of the icon on the item's
                            // coordinates instead of its bottom edge.
                            options.anchor(0.5f, 0.5f);
                        }
                    }

                    // Without a cached icon, the marker keeps the default pin.
                    map.addMarker(options);
                }
            });
        }
    }

    private void loadDataInWebview(@NotNull WebView webView)
    {
        try
        {
            AssetManager assets = getActivity().getAssets();
            // The same template serves every item; per-item content arrives later through
            // fillTemplate.
            InputStream iStream = assets.open("staticContentAmenitiesSection.html");
            String data = InputStreamHelper.getStringFromInputStream(iStream);

            webView.loadDataWithBaseURL("file://", data, WEBVIEW_MIME_TYPE, WEBVIEW_TEXT_ENCODING,
                                        null);
        }
        catch (IOException e)
        {
            // On failure the web view is left empty, while the rest of the view is still built.
            CrcLogger.LOG_ERROR(LOG_TAG, "Could not load HTML for static content item view\n" +
                                         e);
        }
    }

    private void executeJavascriptInWebview(@NotNull WebView webView)
    {
        Context context = getActivity();

        JSONArray json = new JSONArray();

        try
        {
            // Each section serializes itself with the context. A JSONException stops the loop, and
            // the array holding the sections before the failing one is still sent.
            for (StaticContentItemInfoSection section : m_item.getInfoSections())
            {
                json.put(section.toJSON(context));
            }
        }
        catch (JSONException e)
        {
            CrcLogger.LOG_ERROR(LOG_TAG,
                                "Error serializing static content data as JSON text\n" + e);
        }

        // JSONArray.toString() yields a JavaScript array literal, so it is spliced directly into
        // the call as the argument.
        String jsonString = json.toString();

        // Inject the json into the page
        webView.loadUrl("javascript:fillTemplate(" + jsonString + ")");

        int backgroundColorInt = context.getResources().getColor(R.color.album_background);
        // Masking with 0xFFFFFF drops the alpha byte so the CSS colour has six hex digits;
        // 0xFF336699 becomes "#336699".
        String backgroundColor = String.format("#%06X", (0xFFFFFF & backgroundColorInt));

        // Set the body background color
        webView.loadUrl("javascript:setBackgroundColor(\"" + backgroundColor + "\")");

        // Sends whatever distance is known so far; a trip that arrives later calls
        // updateDistanceUI again.
        updateDistanceUI(webView);
    }

    private void updateDistanceUI(@Nullable WebView webView)
    {
        // Called with null from onFetchableUpdate, which has no web view at hand, so the view is
        // looked up from the fragment's view.
        if (webView == null)
        {
            View view = getView();
            if (view != null)
            {
                webView = (WebView)view.findViewById(R.id.static_content_webview);
            }
        }

        if (webView != null)
        {
            Context context = getActivity();
            // Any non-positive distance, including the initial 0.0 and the invalid -1, is sent as
            // "0".
            String distanceString = "0";
            if (m_distanceFromUserLocation > 0.0)
            {
                String distanceFormat = context.getString(R.string.distance_text_format);
                double distanceMiles = GeoUtils.getMilesFromMeters(m_distanceFromUserLocation);
                // The resource format string is applied to the mileage as a double.
                distanceString = String.format(distanceFormat, distanceMiles);
            }

            // The distance text is wrapped in double quotes to pass it as a JavaScript string
            // argument.
            String javascript = "javascript:updateDistanceUI(\"" + distanceString + "\")";
            webView.loadUrl(javascript);
        }
    }

    private void requestUserDistanceFromContentItem(@NotNull Location currentPosition)
    {
        StaticContentAlbumActivity activity = (StaticContentAlbumActivity)getActivity();

        // Only the latitude and longitude of the fix are used; the destination is the item's own
        // position.
        LatLng origin = new LatLng(currentPosition.getLatitude(), currentPosition.getLongitude());

        DrivingDirectionsRequest request = new DrivingDirectionsRequest();
        request.setOriginLatLng(origin);
        request.setDestinationLocation(m_item.getLatLng());

        // The result comes back to this fragment through onFetchableUpdate or onFetchableFailure.
        request.addListener(this);
        request.fetch(activity);
    }




}
