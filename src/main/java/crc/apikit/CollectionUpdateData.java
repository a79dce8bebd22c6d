/*
 * Describes how a model collection changed, as three lists of added, updated and removed models
 * that listeners receive as update data. Any list may be unset, and the getters substitute a fresh
 * empty list so callers can iterate without null checks.
 */
package crc.apikit;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CollectionUpdateData<T> {
    @Nullable
    private List<T> m_newModels;

    @Nullable
    private List<T> m_updatedModels;

    @Nullable
    private List<T> m_removedModels;

    public CollectionUpdateData() {}

    public CollectionUpdateData(@Nullable List<T> newModels, @Nullable List<T> updatedModels, @Nullable List<T> removedModels) {
        m_newModels = newModels;
        m_updatedModels = updatedModels;
        m_removedModels = removedModels;
    }

    /**
     * The empty list returned for a null field is not stored, so adding to it does not change this
     * object; use the setter instead.
     */
    @NotNull
    public List<T> getNewModels() {
        return m_newModels == null ? new ArrayList<T>(0) : m_newModels;
    }

    public void setNewModels(@Nullable List<T> newModels) {
        m_newModels = newModels;
    }

    @NotNull
    public List<T> getUpdatedModels() {
        return m_updatedModels == null ? new ArrayList<T>(0) : m_updatedModels;
    }

    public void setUpdatedModels(@Nullable List<T> updatedModels) {
        m_updatedModels = updatedModels;
    }

    @NotNull
    public List<T> getRemovedModels() {
        return m_removedModels == null ? new ArrayList<T>(0) : m_removedModels;
    }

    /**
     * Sums the three sizes and counts unset lists as zero, e.g. 2 new, 1 updated and no removed
     * list gives 3.
     */
    public int getChangedCount() {
        return getNewModels().size() + getUpdatedModels().size() + getRemovedModels().size();
    }

    public void setRemovedModels(@Nullable List<T> removedModels) {
        m_removedModels = removedModels;
    }
}
