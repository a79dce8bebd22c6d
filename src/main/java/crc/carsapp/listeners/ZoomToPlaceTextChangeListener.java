/*
 * Starts a places search in the results collection with the field's full text after each edit.
 * Only afterTextChanged acts; the other two callbacks are empty.
 */
package crc.carsapp.listeners;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import crc.carsapp.collections.GooglePlacesSearchResultsCollection;

import org.jetbrains.annotations.NotNull;

public class ZoomToPlaceTextChangeListener implements TextWatcher {

    private @NotNull GooglePlacesSearchResultsCollection m_searchResultsCollection;
    private @NotNull Context m_context;

    public ZoomToPlaceTextChangeListener(@NotNull Context context, @NotNull GooglePlacesSearchResultsCollection searchResultsCollection)
    {
        m_context = context;
        m_searchResultsCollection = searchResultsCollection;
    }

    public void beforeTextChanged (@NotNull CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged (@NotNull CharSequence s, int start, int before, int count)
    {
    }

    public void afterTextChanged(@NotNull Editable s)
    {
        String searchString = s.toString();
        // Empty text sends no request. Every non-empty change fetches again, so typing "cafe"
        // fetches "c", "ca", "caf" and "cafe".
        if (searchString.length() > 0)
        {
            m_searchResultsCollection.fetch(m_context, searchString);
        }
    }
}
