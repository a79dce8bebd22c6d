package crc.carsapp.modules.tellme.conditions;

import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;

import crc.apikit.CrcLogger;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Observes a knowledge cone against some conditions.
 */
public class KnowledgeConeConditionObserver {
    private static final String LOG_TAG = "KnowledgeConeConditionObserver";

    /**
     * Any attribute missing from the XML leaves its field at 0; a zero speed threshold lets any
     * speed start the timer.
     */
    private int m_angle;
    private int m_radius;
    private float m_speedThreshold;
    private int m_timerDuration;
    private int m_priority;

    /**
     * Once set, this observer ignores all further location updates; nothing here resets it.
     */
    private boolean m_fired;

    @Nullable private KnowledgeConeConditionObserverListener m_listener;
    @Nullable private ScheduledFuture m_timerFuture;
    @NotNull private final ScheduledThreadPoolExecutor m_executor;


    /**
     * Creates and initializes this observer.
     * @param attrs The attributes.
     * @param executor The executor.
     * @param listener The listener.
     */
    KnowledgeConeConditionObserver(@NotNull final AttributeSet attrs,
                                   @NotNull final ScheduledThreadPoolExecutor executor,
                                   @Nullable final KnowledgeConeConditionObserverListener listener) {
        m_executor = executor;
        m_listener = listener;

        // Attribute names must match exactly; unknown attributes are ignored.
        int count = attrs.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = attrs.getAttributeName(i);
            if ("angle".equals(name)) {
                m_angle = attrs.getAttributeIntValue(i, 0);
            } else if ("radius".equals(name)) {
                m_radius = attrs.getAttributeIntValue(i, 0);
            } else if ("speedThreshold".equals(name)) {
                m_speedThreshold = attrs.getAttributeFloatValue(i, 0);
            } else if ("timerDuration".equals(name)) {
                m_timerDuration = attrs.getAttributeIntValue(i, 0);
            } else if ("priority".equals(name)) {
                m_priority = attrs.getAttributeIntValue(i, 0);
            }
        }
    }


    /**
     * Sets the listener.
     * @param listener
     */
    public void setListener(@Nullable final KnowledgeConeConditionObserverListener listener) {
        m_listener = listener;
    }


    /**
     * Retrieves the angle in degrees.
     *
     * @return The angle.
     */
    public int getAngle() {
        return m_angle;
    }


    /**
     * Retrieves the radius in meters.
     *
     * @return The radius.
     */
    public int getRadius() {
        return m_radius;
    }


    /**
     * Retrieves the priority.
     *
     * @return The priority.
     */
    public int getPriority() {
        return m_priority;
    }


    /**
     * Tells this observer that the user's location has changed.  It will determine whether the conditions have been satisfied.
     *
     * @param location The user's new location.
     */
    public void updateWithLocation(@NotNull final Location location) {
        if (!m_fired) {
            float currentSpeed = location.getSpeed();

            boolean timerRunning = m_timerFuture != null && !m_timerFuture.isCancelled() && !m_timerFuture.isDone();
            // A new countdown starts only when none is pending, so repeated fast readings do not
            // restart the timer.
            if (!timerRunning && currentSpeed >= m_speedThreshold) {
                CrcLogger.LOG_INFO(LOG_TAG, "Our current speed (" + currentSpeed + ") meets or exceeds (" + m_speedThreshold + "). Starting observer with priority " + m_priority);
                startTimer();
            } else if (timerRunning && currentSpeed < m_speedThreshold && currentSpeed > 0) {
                CrcLogger.LOG_INFO(LOG_TAG, "Our current speed (" + currentSpeed + ") dropped below (" + m_speedThreshold + "). Stopping observer with priority " + m_priority);
                stopTimer();
            }
        }
    }


    @Override
    public String toString() {
        return this.getClass().getName() + " angle:" + m_angle + " radius:" + m_radius + " speedThreshold:" + m_speedThreshold + " timerDuration:" + m_timerDuration + " priority:" + m_priority + " fired:" + m_fired;
    }


    /**
     * Starts the timer for this observer.  When it elapses, the conditions are assumed met and the observer is marked as fired.
     */
    private void startTimer() {
        // The Handler binds to the calling thread's Looper, so this must be called on a Looper
        // thread. The result is then delivered on that thread, not on the executor thread.
        final Handler handler = new Handler();

        // timerDuration is in seconds, e.g. 30 gives 30000 ms.
        m_timerFuture = m_executor.schedule(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // We've completed the timer. Now we're going to fire the conditions.
                        m_fired = true;
                        if (m_listener != null) {
                            m_listener.onKnowledgeConeObserverConditionsTriggered(KnowledgeConeConditionObserver.this);
                        }
                    }
                });
            }
        }, m_timerDuration * 1000, TimeUnit.MILLISECONDS);
    }


    /**
     * Stops this observer's timer.  It will no longer count down.
     */
    private void stopTimer() {
        if (m_timerFuture != null) {
            // Cancelling after the executor task has already posted to the handler does not stop
            // the posted runnable, so the observer can still fire.
            m_timerFuture.cancel(true);
        }
    }
}
