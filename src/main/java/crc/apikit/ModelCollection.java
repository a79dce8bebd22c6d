/*
 * Keeps an in-memory list of models for a Fetchable whose parse step reports changes as
 * CollectionUpdateData.
 */
package crc.apikit;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ModelCollection<T> extends Fetchable {

    protected ArrayList<T> m_models = new ArrayList<>();

    @NotNull
    public List<T> getAllModels() {
        return m_models;
    }

    /**
     * Copies the given models, so later changes to the caller's list do not affect this
     * collection; getAllModels, by contrast, returns the live internal list.
     */
    public void setAllModels(List<T> models) {
        m_models = new ArrayList<>(models.size());
        m_models.addAll(models);
    }

    @Override
    @Nullable
    public abstract CollectionUpdateData<T> processJSONResponse(@NotNull ApiResponseWrapper response);

    /**
     * Swaps in an empty list before notifying, so listeners already see the cleared collection
     * while they receive every previous model as removed.
     */
    public void reset() {
        List<T> models = m_models;
        m_models = new ArrayList<>();

        //Update Listeners
        CollectionUpdateData<T> data = new CollectionUpdateData<>();
        data.setRemovedModels(models);
        notifyListenersOfUpdate(data);
    }
}
