/*
 * Loads an icon through the GetIconImageAsyncTask download and cache path, then shows it in the
 * header icon view of an event album fragment.
 */
package crc.carsapp.util.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import crc.carsapp.R;
import crc.carsapp.modules.eventReports.EventAlbumItemFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetEventAlbumIconAsyncTask extends GetIconImageAsyncTask {

    @NotNull
    private EventAlbumItemFragment m_fragment;

    public GetEventAlbumIconAsyncTask( @NotNull Context context, @NotNull EventAlbumItemFragment fragment ) {
        super(context);
        m_fragment = fragment;
    }

    @Override
    protected void onPostExecute( @Nullable Bitmap bitmap ) {
        View rootView = m_fragment.getView();

        // The fragment's view may be null when it has no layout at this point. In that case, or
        // when no bitmap was loaded, nothing changes.
        if (rootView != null && bitmap != null ) {
            ImageView headerIcon = (ImageView) rootView.findViewById(R.id.header_icon);
            headerIcon.setImageBitmap(bitmap);
        }
    }
}
