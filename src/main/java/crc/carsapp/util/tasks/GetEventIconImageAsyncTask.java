/*
 * Loads an icon through the GetIconImageAsyncTask download and cache path and sets it on the given
 * ImageView. When loading yields null, the view keeps its current image.
 */
package crc.carsapp.util.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetEventIconImageAsyncTask extends GetIconImageAsyncTask {

    @NotNull
    private ImageView m_imageView;

    public GetEventIconImageAsyncTask(
        @NotNull Context context,
        @NotNull ImageView imageView
    ) {
        super(context);

        m_imageView = imageView;
    }

    @Override
    protected void onPostExecute( @Nullable Bitmap bitmap ) {
        if ( bitmap != null ) {
            // only set it if we got it
            m_imageView.setImageBitmap(bitmap);
        }
    }
}
