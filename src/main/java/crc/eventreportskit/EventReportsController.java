package crc.eventreportskit;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the base URL used for event report requests.
 */
public class EventReportsController
{
    private static EventReportsController SHARED_INSTANCE;

    /** The base URL for data requests */
    @NotNull
    private String m_baseURL = "";

    /** Returns the singleton instance for the EventReportsController */
    @NotNull
    public static synchronized EventReportsController getSharedInstance()
    {
        // Synchronization makes concurrent first calls share one instance.
        if( SHARED_INSTANCE == null )
        {
            SHARED_INSTANCE = new EventReportsController();
        }
        return( SHARED_INSTANCE );
    }


    /** Sets the base URL for data requests */
    public void setURL(@NotNull String baseURL)
    {
        m_baseURL = baseURL;
    }

    /** Returns the base URL for data requests. */
    @NotNull
    public final String getURL()
    {
        return m_baseURL;
    }
}
