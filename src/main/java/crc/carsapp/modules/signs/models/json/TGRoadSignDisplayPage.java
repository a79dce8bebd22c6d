/*
 * Holds one page of a sign's message: its text lines and a justification string. The lines setter
 * turns a null list into an empty one, so getLines returns non-null after any setter call. The
 * page parcels itself as a two-entry Bundle, which lets it sit inside TGRoadSignDisplay's parceled
 * page list.
 */
package crc.carsapp.modules.signs.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TGRoadSignDisplayPage implements Parcelable
{

    private static final String SIGN_DISPLAY_PAGE_LINES_KEY = "lines";
    private static final String SIGN_DISPLAY_PAGE_JUSTIFICATION_KEY = "justification";
    public static final Creator<TGRoadSignDisplayPage> CREATOR = new Creator<TGRoadSignDisplayPage>()
    {
        @Override
        public TGRoadSignDisplayPage createFromParcel(@NotNull Parcel in)
        {
            return new TGRoadSignDisplayPage(in);
        }

        @Override
        public TGRoadSignDisplayPage[] newArray(int size)
        {
            return new TGRoadSignDisplayPage[size];
        }
    };
    @NotNull
    private String m_justification = "";
    @NotNull
    private ArrayList<String> m_lines = new ArrayList<>();


    /**
     * Package-private, so only classes in this package can create empty pages directly.
     */
    TGRoadSignDisplayPage()
    {

    }


    private TGRoadSignDisplayPage(@NotNull Parcel in)
    {
        Bundle data = in.readBundle(TGRoadSignDisplayPage.class.getClassLoader());
        // A missing justification reads back as "".
        m_justification = data.getString(SIGN_DISPLAY_PAGE_JUSTIFICATION_KEY, "");
        m_lines = data.getStringArrayList(SIGN_DISPLAY_PAGE_LINES_KEY);
    }


    @NotNull
    public ArrayList<String> getLines()
    {
        return m_lines;
    }


    public void setLines(@Nullable ArrayList<String> lines)
    {
        // A null argument is replaced with a new empty list rather than stored.
        if (lines != null)
        {
            m_lines = lines;
        } else
        {
            m_lines = new ArrayList<>(0);
        }
    }


    @NotNull
    public String getJustification()
    {
        return m_justification;
    }


    public void setJustification(@NotNull String justification)
    {
        m_justification = justification;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags)
    {
        // The two keys match those read in the parcel constructor, and the capacity of 2 fits the
        // two entries.
        Bundle data = new Bundle(2);
        data.putString(SIGN_DISPLAY_PAGE_JUSTIFICATION_KEY, m_justification);
        data.putStringArrayList(SIGN_DISPLAY_PAGE_LINES_KEY, m_lines);
        parcel.writeBundle(data);
    }


}
