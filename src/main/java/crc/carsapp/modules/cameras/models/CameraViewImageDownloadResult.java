package crc.carsapp.modules.cameras.models;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs a downloaded camera view image with the view's name.
 */
public class CameraViewImageDownloadResult
{
    /**
     * May be null. The name is kept even without an image, so callers can still tell which view
     * the result is for.
     */
    @Nullable
    private Bitmap  m_bitmap;

    /**
     * The name of the camera view's image.
     */
    @NotNull
    private String  m_name      = "";

    public CameraViewImageDownloadResult(@Nullable Bitmap bitmap, @NotNull String name)
    {
        m_bitmap = bitmap;
        m_name = name;
    }

    @Nullable
    public Bitmap getBitmap()
    {
        return m_bitmap;
    }

    @NotNull
    public String getName()
    {
        return m_name;
    }
}
