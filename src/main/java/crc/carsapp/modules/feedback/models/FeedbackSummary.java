/*
 * Holds the summary of feedback answers for one situation, fetched from the event feedback
 * service, and can render it back as JSON. The same type serves as the root and as each nested
 * entry of m_responseSummaries, so the summary can nest to any depth. fetch asks the inherited
 * machinery to deserialize FeedbackSummary instances. processJSONResponse then copies the first
 * one's fields into this object, after which isFetched reports true.
 */
package crc.carsapp.modules.feedback.models;

import android.content.Context;
import android.net.Uri;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeedbackSummary extends Fetchable {

    private static final String LOG_TAG = "FeedbackSummary";

    @NotNull
    private String m_situationId = "";
    private int m_totalCount;

    /**
     * Null means not fetched yet; an empty list means it was fetched but held no entries.
     */
    @Nullable
    private ArrayList<FeedbackSummary> m_responseSummaries;

    public FeedbackSummary() {
        super();
    }

    public FeedbackSummary(@NotNull String situationId) {
        super();

        m_situationId = situationId;
    }

    /**
     * Builds the JSON by hand, recursing into each child. A total of 3 with one child of total 2
     * and no children gives
     * {"totalCount":3,"responseSummaries":[{"totalCount":2,"responseSummaries":[]}]}. A null list
     * also renders as [].
     */
    @NotNull
    public String getJSONStringRepresentation() {
        StringBuilder json = new StringBuilder("{\"totalCount\":" + m_totalCount + ",\"responseSummaries\":[");
        for (int i = 0; m_responseSummaries != null && i < m_responseSummaries.size(); i++) {
            json.append(i > 0 ? "," : "").append(m_responseSummaries.get(i).getJSONStringRepresentation());
        }
        return json.append("]}").toString();
    }

    public void setTotalCount(int totalCount) {
        m_totalCount = totalCount;
    }

    public void setResponseSummaries(@Nullable ArrayList<FeedbackSummary> responseSummaries) {
        m_responseSummaries = responseSummaries;
    }

    public int getTotalCount() {
        return m_totalCount;
    }

    public boolean isFetched() {
        return m_responseSummaries != null;
    }

    @Override
    @Nullable
    public String getURL(@NotNull Context context) {
        return context.getString(R.string.eventfeedback_api_base) +
                "/eventReports/" + Uri.encode(m_situationId) + "/feedbackSummary";
    }

    @Override
    public void fetch(@NotNull Context context) {
        fetch(context, FeedbackSummary.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> headers) {
        fetch(context, FeedbackSummary.class, headers);
    }

    @Override
    @Nullable
    public Object processJSONResponse(@NotNull ApiResponseWrapper response) {
        try {
            ArrayList<FeedbackSummary> responses =
                    (ArrayList<FeedbackSummary>)response.getObjectArray();
            // Only the first deserialized element is used, and a null or empty array leaves the
            // current state as it was.
            if (responses != null && responses.size() > 0) {
                m_totalCount = responses.get(0).m_totalCount;
                // A missing child list becomes an empty one, so isFetched still turns true after a
                // successful response.
                m_responseSummaries = responses.get(0).m_responseSummaries != null ? responses.get(0).m_responseSummaries : new ArrayList<FeedbackSummary>();
            }
        } catch (ClassCastException ex) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Unable to cast response to list of FeedbackSummary instances");
            return null;
        }

        return null;
    }
}
