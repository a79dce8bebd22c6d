/*
 * Holds a status string and an optional list of prediction results, read from JSON and parceled as
 * one Bundle. The list is nullable and kept as an ArrayList because Bundle's parcelable-list
 * methods take that type. Status falls back to "" after unparceling, so it stays non-null.
 */
package crc.carsapp.models.googlePlaces.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.carsapp.models.googlePlaces.GooglePlacePredictionResult;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GooglePlacePredictionResultCollection
        implements Parcelable {
    public static final Creator<GooglePlacePredictionResultCollection> CREATOR = new Creator<GooglePlacePredictionResultCollection>() {
        @Override
        public GooglePlacePredictionResultCollection createFromParcel(@NotNull Parcel in) {
            return new GooglePlacePredictionResultCollection(in);
        }

        @Override
        public GooglePlacePredictionResultCollection[] newArray(int size) {
            return new GooglePlacePredictionResultCollection[size];
        }
    };

    private static final String GOOGLE_PLACE_PREDICTION_RESULT_COLLECTION_STATUS_KEY = "status";
    private static final String GOOGLE_PLACE_PREDICTION_RESULT_COLLECTION_PREDICTIONS_KEY = "predictions";

    // JSON properties
    @NotNull
    private String m_status = "";
    /**
     * Null means no list was set; a null list stays null and an empty list stays empty across a
     * parcel round trip.
     */
    @Nullable
    private ArrayList<GooglePlacePredictionResult> m_predictions;

    public GooglePlacePredictionResultCollection() {
    }

    @NotNull
    public String getStatus() {
        return m_status;
    }

    public void setStatus(@NotNull String status) {
        m_status = status;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this object.
     */
    @Nullable
    public ArrayList<GooglePlacePredictionResult> getPredictions() {
        return m_predictions;
    }

    /**
     * Keeps the given list without copying it.
     */
    public void setPredictions(@Nullable ArrayList<GooglePlacePredictionResult> predictions) {
        this.m_predictions = predictions;
    }

    private GooglePlacePredictionResultCollection(@NotNull Parcel parcel) {
        // The class loader lets the Bundle find GooglePlacePredictionResult.CREATOR when it
        // rebuilds the list elements.
        Bundle bundle = parcel.readBundle(GooglePlacePredictionResultCollection.class.getClassLoader());
        m_status = bundle.getString(GOOGLE_PLACE_PREDICTION_RESULT_COLLECTION_STATUS_KEY, "");
        m_predictions = bundle.getParcelableArrayList(GOOGLE_PLACE_PREDICTION_RESULT_COLLECTION_PREDICTIONS_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        // Capacity 2 matches the status and list entries.
        Bundle bundle = new Bundle(2);
        bundle.putString(GOOGLE_PLACE_PREDICTION_RESULT_COLLECTION_STATUS_KEY, m_status);
        bundle.putParcelableArrayList(GOOGLE_PLACE_PREDICTION_RESULT_COLLECTION_PREDICTIONS_KEY, m_predictions);

        parcel.writeBundle(bundle);
    }
}
