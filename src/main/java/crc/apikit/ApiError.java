/*
 * Holds an error payload made of a main message, which defaults to "Unknown Error", and optional
 * detail lines. Jackson can fill it from an error response body, and getErrorMessage flattens both
 * parts into one display string.
 */
package crc.apikit;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ApiError {
    @NotNull
    private String m_message = "Unknown Error";

    @Nullable
    private ArrayList<String> m_details;

    @NotNull
    public String getMessage() {
        return m_message;
    }

    public void setMessage(@NotNull String message) {
        m_message = message;
    }

    @Nullable
    public ArrayList<String> getDetails() {
        return m_details;
    }

    public void setDetails(@Nullable ArrayList<String> details) {
        m_details = details;
    }

    @JsonIgnore
    public String getErrorMessage() {
        String errorMessage = getMessage();
        if (m_details != null) {
            for (String detailMessage : m_details) {
                errorMessage += "\n" + detailMessage;
            }
        }
        return errorMessage;
    }
}
