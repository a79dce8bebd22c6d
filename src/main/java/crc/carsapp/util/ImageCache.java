package crc.carsapp.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import crc.carsapp.modules.cameras.CameraClusterIconView;
import crc.carsapp.modules.signs.SignsMarkerIconFactory;
import crc.carsapp.modules.signs.models.RoadSign;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class has a cache of images that are used in the app. It can be used to
 * reduce the number of necessary network requests.
 */
public class ImageCache {

    //////////////////////////////////////////
    // Shared Instance
    //////////////////////////////////////////

    private static ImageCache SHARED_INSTANCE = null;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls from
     * background tasks share one cache.
     */
    public synchronized static ImageCache getSharedInstance() {
        if ( SHARED_INSTANCE == null ) {
            SHARED_INSTANCE = new ImageCache();
        }

        return SHARED_INSTANCE;
    }


    //////////////////////////////////////////
    // Member Variables
    //////////////////////////////////////////

    @NotNull
    private LruCache<Object, Bitmap> m_cache;


    //////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////

    private ImageCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Sizes are counted in kilobytes. For example, a 256 MB heap limit gives 262144 KB, and
        // one eighth of that is a 32768 KB cache.
        m_cache = new LruCache<Object, Bitmap>(cacheSize) {
            @TargetApi(19)
            @Override
            protected int sizeOf( Object key, Bitmap bitmap ) {
                int byteCount;

                // getAllocationByteCount is API 19 or newer. Older runtimes throw
                // NoSuchMethodError and fall back to getByteCount. Integer division makes bitmaps
                // under 1024 bytes count as 0 KB.
                try {
                    // The getAllocationByteCount() is only available in API 19
                    // or newer
                    byteCount = bitmap.getAllocationByteCount();
                } catch (NoSuchMethodError e) {
                    byteCount = bitmap.getByteCount();
                }

                // The cache size will be measured in kilobytes rather than
                // number of items.
                return byteCount / 1024;
            }
        };
    }


    //////////////////////////////////////////
    // Public Methods
    //////////////////////////////////////////

    @Nullable
    public Bitmap getImage( @NotNull String key ) {
        return m_cache.get(key);
    }

    public void setImage( @NotNull String key, @NotNull Bitmap image ) {
        // The first image stored under a key is kept. A later image for the same key is dropped.
        if ( getImage(key) == null ) {
            m_cache.put(key, image);
        }
    }

    public void clear() {
        m_cache.evictAll();
    }

    @NotNull
    public BitmapDescriptor getCameraClusterIcon( @NotNull Context context, int clusterSize,
                                                  int width, int height ) {
        // Integer cluster-size keys share the cache with String keys. They cannot collide because
        // Integer never equals a String.
        Bitmap icon = m_cache.get(clusterSize);

        // A cached icon is reused only when its dimensions match. Otherwise it is redrawn and
        // replaces the entry.
        if ( icon == null || icon.getWidth() != width || icon.getHeight() != height ) {
            // icon was not found in cache or it is of an incorrect size
            icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(icon);
            CameraClusterIconView markerRoot = new CameraClusterIconView(context, clusterSize, width, height);
            markerRoot.draw(canvas);

            m_cache.put(clusterSize, icon);
        }

        // A new descriptor is built from the cached bitmap on every call.
        return BitmapDescriptorFactory.fromBitmap(icon);
    }

    public BitmapDescriptor getSignIconForRoadSign(
        @NotNull Context context,
        @NotNull RoadSign sign
    ) {
        // The key combines the active flag with the offset rounded to six decimals, for example
        // "true|1.570796". Signs that differ only beyond that precision share one icon.
        String hitString = String.format("%b|%.6f", sign.isActive(), sign.getPerpendicularRadiansOffset());
        Bitmap icon = m_cache.get(hitString);

        if ( icon == null ) {
            icon = SignsMarkerIconFactory.bitmapDescriptorForRoadSign(context, sign);

            m_cache.put(hitString, icon);
        }

        return BitmapDescriptorFactory.fromBitmap(icon);
    }
}
