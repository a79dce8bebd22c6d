/*
 * Holds an icon's image string and integer width and height, and carries them through a Parcel as
 * a three-entry Bundle. The public constructor sets the image to "" and leaves both sizes at 0,
 * and the Parcel constructor reads back exactly the keys writeToParcel writes.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * Data Model class for Icon Properties.
 *
 */
public class TGIconProperties implements Parcelable {

    private static final String IMAGE_KEY = "image";
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";

    /**
     * Android finds this public static CREATOR by name when unparcelling, including when an icon
     * is nested inside another class's Bundle.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TGIconProperties> CREATOR = new Parcelable.Creator<TGIconProperties>() {

        @Override
        public TGIconProperties createFromParcel(@NotNull Parcel source) {
            return new TGIconProperties(source);
        }

        @Override
        public TGIconProperties[] newArray(int size) {
            return new TGIconProperties[size];
        }
    };

    @NotNull
    private String m_image;

    /**
     * Width and height are unchecked ints; 0 is the default and any value is stored as given.
     */
    private int m_width;

    private int m_height;

    public TGIconProperties() {
        m_image = "";
    }

    /**
     * Constructor for TGIconProperties.
     */
    private TGIconProperties(@NotNull Parcel source) {
        Bundle bundle = source.readBundle(TGIconProperties.class.getClassLoader());

        // "" replaces a missing or null image, so getImage stays non-null after unparcelling.
        m_image = bundle.getString(IMAGE_KEY, "");
        m_width = bundle.getInt(WIDTH_KEY);
        m_height = bundle.getInt(HEIGHT_KEY);
    }

    /**
     * The image of the icon.
     *
     */
    @NotNull
    public String getImage() {
        return m_image;
    }

    public void setImage(String image) {
        m_image = image;
    }

    /**
     * Width of the icon image.
     *
     */
    public int getWidth() {
        return m_width;
    }

    public void setWidth(int width) {
        m_width = width;
    }

    /**
     * Height of the icon image.
     *
     */
    public int getHeight() {
        return m_height;
    }

    public void setHeight(int height) {
        m_height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Capacity 3 matches the three puts below.
        Bundle bundle = new Bundle(3);

        bundle.putString(IMAGE_KEY, m_image);
        bundle.putInt(WIDTH_KEY, m_width);
        bundle.putInt(HEIGHT_KEY, m_height);

        dest.writeBundle(bundle);
    }
}
