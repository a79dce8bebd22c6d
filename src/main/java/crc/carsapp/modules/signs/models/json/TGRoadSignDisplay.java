/*
 * Holds what a road sign is currently showing: an ordered list of pages plus an optional author,
 * an end time and a priority. RoadSign hands out the page list directly for display. Parceling
 * packs all four fields into one keyed Bundle, with the pages nested as TGRoadSignDisplayPage
 * Parcelables.
 */
package crc.carsapp.modules.signs.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TGRoadSignDisplay implements Parcelable
{

    /**
     * These Bundle keys are private to this class and shared by writeToParcel and the parcel
     * constructor.
     */
    private static final String SIGN_DISPLAY_PAGES_KEY = "pages";
    private static final String SIGN_DISPLAY_AUTHOR_KEY = "author";
    private static final String SIGN_DISPLAY_END_TIME_KEY = "endTime";
    private static final String SIGN_DISPLAY_PRIORITY_KEY = "priority";
    public static final Creator<TGRoadSignDisplay> CREATOR = new Creator<TGRoadSignDisplay>()
    {
        @Override
        public TGRoadSignDisplay createFromParcel(@NotNull Parcel in)
        {
            return new TGRoadSignDisplay(in);
        }

        @Override
        public TGRoadSignDisplay[] newArray(int size)
        {
            return new TGRoadSignDisplay[size];
        }
    };
    @NotNull
    private ArrayList<TGRoadSignDisplayPage> m_pages = new ArrayList<>();
    /**
     * The only field allowed to be null: it stays null until set, and it reads back as null when
     * the key is absent from a parcel.
     */
    @Nullable
    private String m_author;
    private long m_endTime;
    private int m_priority;


    public TGRoadSignDisplay()
    {

    }


    private TGRoadSignDisplay(@NotNull Parcel parcel)
    {
        // The class loader is needed so the page list's elements can be rebuilt as
        // TGRoadSignDisplayPage.
        Bundle data = parcel.readBundle(TGRoadSignDisplay.class.getClassLoader());
        m_pages = data.getParcelableArrayList(SIGN_DISPLAY_PAGES_KEY);
        m_author = data.getString(SIGN_DISPLAY_AUTHOR_KEY);
        // Missing numeric keys read as 0.
        m_endTime = data.getLong(SIGN_DISPLAY_END_TIME_KEY);
        m_priority = data.getInt(SIGN_DISPLAY_PRIORITY_KEY);
    }


    @NotNull
    public ArrayList<TGRoadSignDisplayPage> getPages()
    {
        // Returns the live list rather than a copy, so a caller that changes it changes this
        // display.
        return m_pages;
    }


    public void setPages(@NotNull ArrayList<TGRoadSignDisplayPage> pages)
    {
        m_pages = pages;
    }


    @Nullable
    public String getAuthor()
    {
        return m_author;
    }


    public void setAuthor(@Nullable String author)
    {
        m_author = author;
    }


    public long getEndTime()
    {
        return m_endTime;
    }


    public void setEndTime(long endTime)
    {
        m_endTime = endTime;
    }


    public int getPriority()
    {
        return m_priority;
    }


    public void setPriority(int priority)
    {
        m_priority = priority;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(@NotNull Parcel out, int flags)
    {
        // The capacity of 4 matches the four entries written. A null author is written as a null
        // entry and reads back as null.
        Bundle data = new Bundle(4);
        data.putParcelableArrayList(SIGN_DISPLAY_PAGES_KEY, m_pages);
        data.putString(SIGN_DISPLAY_AUTHOR_KEY, m_author);
        data.putLong(SIGN_DISPLAY_END_TIME_KEY, m_endTime);
        data.putInt(SIGN_DISPLAY_PRIORITY_KEY, m_priority);
        out.writeBundle(data);
    }


}
