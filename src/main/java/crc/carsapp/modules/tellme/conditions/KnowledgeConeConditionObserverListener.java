package crc.carsapp.modules.tellme.conditions;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for the object that should listen for conditions that a condition observer checks.
 */
public interface KnowledgeConeConditionObserverListener {

    /**
     * Called when some conditions are triggered by a condition observer.
     *
     * @param conditionObserver The knowledge cone condition observer.
     */
    void onKnowledgeConeObserverConditionsTriggered(@NotNull final KnowledgeConeConditionObserver conditionObserver);
}
