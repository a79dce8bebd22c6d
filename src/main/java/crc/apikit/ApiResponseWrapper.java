/*
 * Carries the outcome of one HTTP call: a status code plus either the list of parsed objects or an
 * ApiError. Each constructor fills the unused side with an empty list or a default ApiError, so
 * the getters here need no null checks. FAILED_REQUEST_CODE marks a request that produced no
 * usable response.
 */
package crc.apikit;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApiResponseWrapper<T> {
    private int m_code;
    @NotNull private ApiError m_error = new ApiError();

    @NotNull private List<T> m_objectArrayList;

    public ApiResponseWrapper(int code, @NotNull ApiError error) {
        m_code = code;
        m_error = error;

        m_objectArrayList = new ArrayList<>(0);
    }

    public ApiResponseWrapper(int code, @NotNull List<T> objectArray) {
        m_code = code;
        m_objectArrayList = objectArray;

        m_error = new ApiError();
    }

    /**
     * Used when no server status exists, so callers see code 1000, which wasRequestSuccessful
     * reports as a failure.
     */
    public static ApiResponseWrapper getFailedRequestObject(@NotNull String errorMessage) {
        ApiError error = new ApiError();
        error.setMessage(errorMessage);

        return new ApiResponseWrapper<>(NetworkingHelper.FAILED_REQUEST_CODE, error);
    }

    public int getCode() {
        return m_code;
    }

    @Nullable
    public List<T> getObjectArray() {
        return m_objectArrayList;
    }

    /**
     * Returns element 0 of the list, or null when the list is empty.
     */
    @Nullable
    public Object getFirstInstance() {
        Object firstObject = null;

        if (m_objectArrayList != null && m_objectArrayList.size() > 0) {
            firstObject = m_objectArrayList.get(0);
        }

        return firstObject;
    }

    /**
     * Only 2xx counts, e.g. 204 is a success while 301, 404 and 1000 are not.
     */
    public boolean wasRequestSuccessful() {
        return m_code >= 200 && m_code < 300;
    }

    @NotNull public String getErrorMessage() {
        return m_error.getErrorMessage();
    }
}
