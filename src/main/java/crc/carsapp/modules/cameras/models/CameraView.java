/*
 * Describes one camera view: its name, type, main URL, an optional video preview URL and the time
 * of its latest image. isCurrent treats a view as stale once its image is an hour old or more, and
 * Camera uses that to decide whether to refetch. getCameraURL picks which URL to show based on the
 * view type. Views are parceled as a Bundle of named entries; the timestamp is stored as epoch
 * milliseconds and left out when there is none.
 */
package crc.carsapp.modules.cameras.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CameraView implements Parcelable
{
    private static final String                 CAMERA_VIEW_NAME_KEY            = "name";
    private static final String                 CAMERA_VIEW_TYPE_KEY            = "type";
    private static final String                 CAMERA_VIEW_URL_KEY             = "url";
    private static final String                 CAMERA_VIEW_VIDEO_PREVIEW_URL_KEY = "videoPreviewUrl";
    private static final String                 CAMERA_VIEW_IMAGE_TIMESTAMP_KEY = "imageTimestamp";
    /**
     * One hour, which is 3,600,000 ms. An image this old or older makes isCurrent return false.
     */
    private static final long                   EXPIRATION_INTERVAL             = TimeUnit.HOURS.toMillis(1);

    @NotNull
    private String                          m_name                  = "";
    @NotNull
    private String                          m_type                  = "";
    @NotNull
    private String                          m_url                   = "";
    /**
     * May be null. getCameraURL falls back to it for any type other than STILL_IMAGE.
     */
    @Nullable
    private String                          m_viewPreviewUrl;
    /**
     * Null means no image time is known. In that case isCurrent reports the view as current and
     * getImageTimestamp returns 0.
     */
    @Nullable
    private Date                            m_timestamp;

    /**
     * Leaves the defaults in place: empty name, type and URL, with no preview URL and no
     * timestamp.
     */
    CameraView()
    {

    }

    private CameraView(@NotNull Parcel parcel)
    {
        final Bundle bundle = parcel.readBundle(CameraView.class.getClassLoader());
        // Missing strings fall back to empty so the non-null fields stay non-null. The preview URL
        // has no default and may stay null.
        m_name = bundle.getString(CAMERA_VIEW_NAME_KEY, "");
        m_type = bundle.getString(CAMERA_VIEW_TYPE_KEY, "");
        m_url = bundle.getString(CAMERA_VIEW_URL_KEY, "");
        m_viewPreviewUrl = bundle.getString(CAMERA_VIEW_VIDEO_PREVIEW_URL_KEY);

        // getLong yields 0 when the key is absent, which is how writeToParcel encodes a null
        // timestamp. Any stored value of 0 or below therefore reads back as null.
        final long timestampMills = bundle.getLong(CAMERA_VIEW_IMAGE_TIMESTAMP_KEY);

        if (timestampMills > 0)
        {
            m_timestamp = new Date(bundle.getLong(CAMERA_VIEW_IMAGE_TIMESTAMP_KEY));
        }
    }

    @NotNull
    public String getName()
    {
        return m_name;
    }

    public void setName(@NotNull final String name)
    {
        m_name = name;
    }

    @NotNull
    public String getType()
    {
        return m_type;
    }

    public void setType(@NotNull final String type)
    {
        m_type = type;
    }

    @NotNull
    public String getUrl()
    {
        return m_url;
    }

    public void setUrl(@NotNull final String url)
    {
        m_url = url;
    }

    @Nullable
    public String getVideoPreviewUrl()
    {
        return m_viewPreviewUrl;
    }

    public void setVideoPreviewUrl(@Nullable final String url)
    {
        m_viewPreviewUrl = url;
    }

    public long getImageTimestamp()
    {
        long timestamp = 0;

        if (m_timestamp != null)
        {
            timestamp = m_timestamp.getTime();
        }

        return timestamp;
    }

    public void setImageTimestamp(long timestamp)
    {
        // This always stores a Date, so even 0 makes the timestamp non-null and brings it into the
        // isCurrent check.
        m_timestamp = new Date(timestamp);
    }

    /**
     * JsonIgnore keeps Jackson from treating this derived value as a JSON property.
     */
    @JsonIgnore
    @Nullable
    public String getCameraURL()
    {
        String url = null;

        // Only the exact type STILL_IMAGE uses the main URL. For any other type, or when that URL
        // is null, the video preview URL is returned, and it may itself be null.
        if ("STILL_IMAGE".equals(getType()))
        {
            url = m_url;
        }
            
        if (url == null)
        {
            // if it's not a still image, use the video preview URL
            url = m_viewPreviewUrl;
        }
        
        return url;
    }

    public boolean isValid()
    {
        // A view is valid when its main URL is non-empty. The type and the preview URL are not
        // considered.
        return !"".equals(m_url);
    }

    public boolean isCurrent()
    {
        boolean isCurrent = true;

        if (m_timestamp != null)
        {
            final long nowTimestamp = new Date().getTime();

            // Example: an image stamped 90 minutes ago gives 5,400,000 ms, which is at least the
            // interval, so the view is not current. At 59 minutes it still is.
            if (nowTimestamp - m_timestamp.getTime() >= EXPIRATION_INTERVAL)
            {
                isCurrent = false;
            }
        }

        return isCurrent;
    }

    ////////////////////////////////////////////////////////////
    // Parcelable methods
    ////////////////////////////////////////////////////////////

    public static final Creator<CameraView>  CREATOR = new Creator<CameraView>() {
        @Override
        public CameraView createFromParcel(Parcel in)
        {
            return new CameraView(in);
        }

        @Override
        public CameraView[] newArray(int size)
        {
            return new CameraView[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Capacity hint for the five possible entries. The timestamp key is written only when set,
        // which matches the > 0 check in the Parcel constructor.
        final Bundle bundle = new Bundle(5);

        bundle.putString(CAMERA_VIEW_NAME_KEY, m_name);
        bundle.putString(CAMERA_VIEW_TYPE_KEY, m_type);
        bundle.putString(CAMERA_VIEW_URL_KEY, m_url);
        bundle.putString(CAMERA_VIEW_VIDEO_PREVIEW_URL_KEY, m_viewPreviewUrl);

        if (m_timestamp != null)
        {
            bundle.putLong(CAMERA_VIEW_IMAGE_TIMESTAMP_KEY, this.m_timestamp.getTime());
        }

        dest.writeBundle(bundle);
    }
}
