/*
 * Holds one prediction's description and place ID, read from JSON and written to a Parcel as a
 * two-entry Bundle.
 */
package crc.carsapp.models.googlePlaces;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

public class GooglePlacePredictionResult
        implements Parcelable {
    public static final Creator<GooglePlacePredictionResult> CREATOR = new Creator<GooglePlacePredictionResult>() {
        @Override
        public GooglePlacePredictionResult createFromParcel(@NotNull Parcel in) {
            return new GooglePlacePredictionResult(in);
        }

        @Override
        public GooglePlacePredictionResult[] newArray(int size) {
            return new GooglePlacePredictionResult[size];
        }
    };

    private static final String GOOGLE_PLACE_PREDICTION_RESULT_DESCRIPTION_KEY = "description";
    private static final String GOOGLE_PLACE_PREDICTION_RESULT_PLACE_ID_KEY = "place_id";

    // JSON properties
    @NotNull
    private String m_description = "";
    @NotNull
    private String m_reference = "";

    public GooglePlacePredictionResult() {
    }

    @NotNull
    public String getDescription() {
        return m_description;
    }

    public void setDescription(@NotNull String description) {
        this.m_description = description;
    }

    /**
     * Binds this accessor to the JSON field "place_id" instead of a name derived from the method.
     */
    @NotNull
    @JsonProperty("place_id")
    public String getPlaceId() {
        return m_reference;
    }

    public void setPlaceId(@NotNull String placeId) {
        this.m_reference = placeId;
    }

    /**
     * Missing keys fall back to "" so both fields stay non-null after unparceling.
     */
    private GooglePlacePredictionResult(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GooglePlacePredictionResult.class.getClassLoader());
        m_description = bundle.getString(GOOGLE_PLACE_PREDICTION_RESULT_DESCRIPTION_KEY, "");
        m_reference = bundle.getString(GOOGLE_PLACE_PREDICTION_RESULT_PLACE_ID_KEY, "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        // Capacity 2 matches the two strings stored.
        Bundle bundle = new Bundle(2);
        bundle.putString(GOOGLE_PLACE_PREDICTION_RESULT_DESCRIPTION_KEY, m_description);
        bundle.putString(GOOGLE_PLACE_PREDICTION_RESULT_PLACE_ID_KEY, m_reference);

        parcel.writeBundle(bundle);
    }
}
