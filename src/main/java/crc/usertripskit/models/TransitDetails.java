/*
 * Wraps one transit step's details and exposes its line names, stops, times, stop count, vehicle
 * type and headsign as plain values, returning empty text or zero when no details are held. When
 * built from details, agency names and URLs are pulled into two parallel string lists, where index
 * i of one matches index i of the other. The details and both lists travel through a three-entry
 * Bundle for parceling, and copy() builds an independent instance.
 */
package crc.usertripskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.usertripskit.models.json.GoogleTransitAgency;
import crc.usertripskit.models.json.GoogleTransitDetails;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransitDetails implements Parcelable {

    private static final String GOOGLE_TRANSIT_DETAILS_KEY = "transitDetails";
    private static final String AGENCY_NAME_KEY = "name";
    private static final String AGENCY_URL_KEY = "url";

    @NotNull
    private ArrayList<String> m_agencyName = new ArrayList<>();
    @NotNull
    private ArrayList<String> m_agencyURLs = new ArrayList<>();

    /**
     * Null for an instance from the no-argument constructor; each getter that reads through it
     * checks for null first.
     */
    @Nullable
    private GoogleTransitDetails m_transitDetails;

    public TransitDetails() {}

    /**
     * Reads back the details and both lists under the keys writeToParcel used.
     */
    private TransitDetails(@NotNull Parcel in) {
        Bundle bundle = in.readBundle(TransitDetails.class.getClassLoader());

        this.m_transitDetails = bundle.getParcelable(GOOGLE_TRANSIT_DETAILS_KEY);
        this.m_agencyName = bundle.getStringArrayList(AGENCY_NAME_KEY);
        this.m_agencyURLs = bundle.getStringArrayList(AGENCY_URL_KEY);
    }

    public TransitDetails(@NotNull GoogleTransitDetails transitDetails) {
        this.m_transitDetails = transitDetails;
        // Walks the line's agencies once, adding each name and URL at the same index, so two
        // agencies give two two-entry lists in matching order.
        ArrayList<GoogleTransitAgency> listOfAgency = transitDetails.getLine().getAgencies();
        this.m_agencyName = new ArrayList<>(listOfAgency.size());
        this.m_agencyURLs = new ArrayList<>(listOfAgency.size());

        for (GoogleTransitAgency agency : listOfAgency) {
            this.m_agencyName.add(agency.getName());
            this.m_agencyURLs.add(agency.getUrl());
        }
    }

    @NotNull
    public String getLongName() {
        return (m_transitDetails == null) ? "" : this.m_transitDetails.getLine().getName();
    }

    @NotNull
    public String getShortName() {
        return (m_transitDetails == null) ? "" : this.m_transitDetails.getLine().getShortName();
    }

    @NotNull
    public String getArrivalStop() {
        return (m_transitDetails == null) ? "" : this.m_transitDetails.getArrivalStop().getName();
    }

    @NotNull
    public String getArrivalTime() {
        return (m_transitDetails == null) ? "" : this.m_transitDetails.getArrivalTime().getText();
    }

    @NotNull
    public String getDepartureStop() {
        return (m_transitDetails == null) ? "" : this.m_transitDetails.getDepartureStop().getName();
    }

    @NotNull
    public String getDepartureTime() {
        return (m_transitDetails == null) ? "" : this.m_transitDetails.getDepartureTime().getText();
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this object.
     */
    @NotNull
    public ArrayList<String> getAgencyNames() {
        return this.m_agencyName;
    }

    @NotNull
    public ArrayList<String> getAgencyURLs() {
        return this.m_agencyURLs;
    }

    /**
     * Gives zero when no details are held; otherwise returns the stop count from the details as a
     * double.
     */
    public double getNumberOfStops() {
        return (m_transitDetails == null) ? 0d : this.m_transitDetails.getNumStops();
    }

    @NotNull
    public String getVehicleType() {
        return (m_transitDetails == null) ? "" : this.m_transitDetails.getLine().getVehicle().getType();
    }

    @NotNull
    public String getHeadSign() {
        return (m_transitDetails == null) ? "" : this.m_transitDetails.getHeadsign();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Capacity three covers the details and both lists; the parcel constructor reads the same
        // three keys.
        Bundle bundle = new Bundle(3);
        bundle.putParcelable(GOOGLE_TRANSIT_DETAILS_KEY, this.m_transitDetails);
        bundle.putStringArrayList(AGENCY_NAME_KEY, this.m_agencyName);
        bundle.putStringArrayList(AGENCY_URL_KEY, this.m_agencyURLs);
        dest.writeBundle(bundle);
    }

    public final static Creator<TransitDetails> CREATOR = new Creator<TransitDetails>() {
        @NotNull
        @Override
        public TransitDetails createFromParcel(@NotNull Parcel inParcel) {
            return new TransitDetails(inParcel);
        }

        @NotNull
        @Override
        public TransitDetails[] newArray(int size) {
            return new TransitDetails[size];
        }
    };

    @NotNull
    public TransitDetails copy() {
        TransitDetails copy = new TransitDetails();

        if (this.m_transitDetails != null) {
            copy.m_transitDetails = this.m_transitDetails.copy();
            ArrayList<String> cName = new ArrayList<>(this.m_agencyName.size());
            for (String str : this.m_agencyName) {
                cName.add(str);
            }
            copy.m_agencyName = cName;
            ArrayList<String> cURL = new ArrayList<>(this.m_agencyURLs.size());
            for (String url : this.m_agencyURLs) {
                cURL.add(url);
            }
            copy.m_agencyURLs = cURL;
        }

        return copy;
    }
}
