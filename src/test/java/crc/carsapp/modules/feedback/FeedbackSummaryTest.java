/*
 * Feeds canned JSON answers through the same Jackson settings the app's networking uses. It checks
 * that the summary and formats models mark themselves fetched and give back JSON that the page
 * script can read. No activity or server is involved.
 */
package crc.carsapp.modules.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import crc.apikit.ApiResponseWrapper;
import crc.carsapp.modules.feedback.models.FeedbackSummary;
import crc.carsapp.modules.feedback.models.FeedbackSummaryFormatsConfig;

/** The summary and formats answers, parsed the way NetworkingHelper parses them, become what the page script is given. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSummaryTest {
    /**
     * The response wrapper carries a list, so a single JSON object is accepted as a one-element
     * list and unknown fields are skipped. For example, the summary object becomes a list holding
     * one FeedbackSummary.
     */
    private static List<?> parse(String json, Class<?> type) throws Exception {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, type));
    }

    @Test
    public void summaryKeepsItsCountAndRendersAsJson() throws Exception {
        FeedbackSummary summary = new FeedbackSummary("ev1");
        summary.processJSONResponse(new ApiResponseWrapper<>(200,
                parse("{\"totalCount\":3,\"responseSummaries\":[{\"responseId\":\"n1\",\"totalCount\":2},{\"responseId\":\"n2\",\"totalCount\":1}]}", FeedbackSummary.class)));
        assertTrue(summary.isFetched());
        assertEquals(3, summary.getTotalCount());
        JSONObject json = new JSONObject(summary.getJSONStringRepresentation());
        assertEquals(3, json.getInt("totalCount"));
        assertEquals(2, json.getJSONArray("responseSummaries").getJSONObject(0).getInt("totalCount"));
    }

    @Test
    public void formatsConfigCountsAsFetched() throws Exception {
        FeedbackSummaryFormatsConfig formats = new FeedbackSummaryFormatsConfig();
        // With Object.class, Jackson reads the formats object as a plain map, so format strings
        // such as "{count} reports" pass through unchanged.
        formats.processJSONResponse(new ApiResponseWrapper<>(200, parse("{\"totalCount\":\"{count} reports\"}", Object.class)));
        assertTrue(formats.isFetched());
        assertEquals("{count} reports", new JSONObject(formats.getJSONStringRepresentation()).getString("totalCount"));
    }
}
