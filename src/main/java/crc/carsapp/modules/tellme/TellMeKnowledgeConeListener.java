package crc.carsapp.modules.tellme;

import crc.eventreportskit.models.KnowledgeConeSector;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by components that react when the current knowledge cone sector changes.
 */
public interface TellMeKnowledgeConeListener {

    /**
     * Called when the knowledge cone changes.
     * @param sector (<b>KnowledgeConeSector</b>) describing the current knowledge cone.
     */
    void knowledgeConeChanged(@NotNull KnowledgeConeSector sector);

}
