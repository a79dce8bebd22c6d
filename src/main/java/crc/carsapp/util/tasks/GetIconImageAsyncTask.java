/*
 * Base task that resolves one icon name to a bitmap in the background and leaves onPostExecute to
 * subclasses, which decide where the bitmap is shown. It first looks in the shared ImageCache
 * under that name. On a miss it downloads the image, scales it by the display's scaledDensity and
 * caches the scaled bitmap, so later loads of the same name skip the network.
 */
package crc.carsapp.util.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import crc.apikit.CrcLogger;
import crc.apikit.NetworkingHelper;
import crc.carsapp.R;
import crc.carsapp.util.ImageCache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GetIconImageAsyncTask extends AsyncTask<String, Void, Bitmap> {


    private static final String LOG_TAG = "GetIconImageAsyncTask";

    @NotNull
    protected final Context m_context;

    protected GetIconImageAsyncTask( @NotNull Context context ) {
        m_context = context;
    }

    @Override
    @Nullable
    protected Bitmap doInBackground( String... strings ) {
        if ( strings.length != 1 ) {
            throw new IllegalArgumentException("One image name must be passed to execute GetIconImageAsyncTask");
        }

        String imageName = strings[0];
        Bitmap iconImage;

        // A null name yields null without touching the cache or the network.
        if ( imageName == null ) {
            CrcLogger.LOG_INFO(LOG_TAG, "No image name found. Returning null");

            iconImage = null;
        } else {
            ImageCache imageCache = ImageCache.getSharedInstance();
            // Cache hits are returned as stored, already scaled when they were first loaded.
            iconImage = imageCache.getImage(imageName);

            if ( iconImage == null ) {
                byte[] iconBytes;
                String imageURLString;

                // Names starting with a slash are paths appended to the icon_base_path resource;
                // any other name is used as a full URL.
                if ( imageName.charAt(0) == '/' ) {
                    imageURLString = m_context.getString(R.string.icon_base_path) + imageName;
                } else {
                    imageURLString = imageName;
                }

                iconBytes = NetworkingHelper.byteGETRequest(imageURLString);

                if ( iconBytes != null ) {
                    // decode the bytes received from the network call
                    iconImage = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                } else {
                    CrcLogger.LOG_WARNING(LOG_TAG, "Unable to load icon image over network. Using default icon image");
                }

                // A failed download or decode caches nothing, so the next request for this name
                // tries the network again.
                if ( iconImage != null ) {
                    // we need to take the scaledDensity into account
                    DisplayMetrics displayMetrics = m_context.getResources().getDisplayMetrics();
                    // With a scaledDensity of 2, a 24 by 24 icon becomes 48 by 48. The int casts
                    // truncate fractional sizes, and true requests filtered scaling.
                    iconImage = Bitmap.createScaledBitmap(iconImage,
                        (int) (iconImage.getWidth() * displayMetrics.scaledDensity),
                        (int) (iconImage.getHeight() * displayMetrics.scaledDensity),
                        true
                    );

                    // add the image into the cache for reuse
                    imageCache.setImage(imageName, iconImage);
                }
            }
        }

        return iconImage;
    }

}
