/*
 * Album page that receives a loaded image, which may be null, together with its source URL.
 */
package crc.carsapp.fragments;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AlbumItemFragmentWithAsyncImage extends AlbumItemFragment {

    public abstract void addImage(@Nullable Bitmap bitmap, @NotNull String url);
}
