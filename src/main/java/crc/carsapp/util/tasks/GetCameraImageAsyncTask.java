/*
 * Downloads one camera image from the URL passed to execute and decodes it off the UI thread. It
 * then hands the result to the album fragment under the view name given at construction.
 */
package crc.carsapp.util.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import crc.apikit.NetworkingHelper;
import crc.carsapp.fragments.AlbumItemFragmentWithAsyncImage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetCameraImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

    @NotNull
    private AlbumItemFragmentWithAsyncImage m_cameraAlbumItemFragment;

    @NotNull
    private String m_viewName;


    public GetCameraImageAsyncTask(
        @NotNull AlbumItemFragmentWithAsyncImage cameraAlbumItemFragment,
        @NotNull String viewName
    ) {
        m_cameraAlbumItemFragment = cameraAlbumItemFragment;
        m_viewName = viewName;
    }

    @Override
    @Nullable
    protected Bitmap doInBackground( String... strings ) {
        assert(strings.length == 1);

        String imageURLString = strings[0];

        byte[] iconBytes = NetworkingHelper.byteGETRequest(imageURLString);
        Bitmap iconImage = null;

        // A null response from the request, or bytes that BitmapFactory cannot decode, leave the
        // result null.
        if ( iconBytes != null ) {
            // decode the bytes received from the network call
            iconImage = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
        }

        return iconImage;
    }

    /**
     * addImage is called even when the image is null, so the fragment is told about failed
     * downloads too.
     */
    @Override
    protected void onPostExecute( @Nullable Bitmap image ) {
        // now update the image
        m_cameraAlbumItemFragment.addImage(image, m_viewName);
    }
}
