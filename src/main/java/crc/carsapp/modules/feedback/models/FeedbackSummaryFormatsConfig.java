/*
 * Fetches a free-form JSON configuration of feedback summary formats and keeps it as a JSONObject.
 * fetch deserializes to plain Object so that processJSONResponse can accept whatever Map the
 * parser produced. A failed request or a non-Map result clears the stored config, which makes
 * isFetched false again.
 */
package crc.carsapp.modules.feedback.models;

import android.content.Context;


import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class FeedbackSummaryFormatsConfig extends Fetchable {

    private static final String LOG_TAG = "FeedbackSummaryFormatsConfig";

    @Nullable
    private JSONObject m_config;

    /**
     * Falls back to "{}" when no valid config is held, so callers always get parseable JSON.
     */
    @NotNull
    public String getJSONStringRepresentation() {
        return (m_config == null ? "{}" : m_config.toString());
    }

    public boolean isFetched() {
        return m_config != null;
    }

    @Override
    @Nullable
    public String getURL(@NotNull Context context) {
        return context.getString(R.string.eventfeedback_api_base) + "/config/feedbackSummaryFormats";
    }


    @Override
    public void fetch(@NotNull Context context) {
        fetch(context, Object.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> headers) {
        fetch(context, Object.class, headers);
    }

    @Override
    @Nullable
    public Object processJSONResponse(@NotNull ApiResponseWrapper response) {
        if (response.wasRequestSuccessful()) {
            Object responseObject = response.getFirstInstance();
            if (responseObject != null && responseObject instanceof Map) {
                // The parsed Map is cast raw and wrapped whole, keeping its keys as the config's
                // top-level fields.
                m_config = new JSONObject((Map)responseObject);
            } else {
                m_config = null;
            }
        } else {
            CrcLogger.LOG_ERROR(LOG_TAG, "Unable to cast response to JSON object");
            m_config = null;
        }

        return null;
    }

}
