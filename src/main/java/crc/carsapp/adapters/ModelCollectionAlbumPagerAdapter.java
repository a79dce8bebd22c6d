package crc.carsapp.adapters;

import android.support.v4.app.FragmentManager;

import crc.apikit.CollectionUpdateData;
import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.apikit.ModelCollection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An extension of an album pager adapter that can connect to a model collection of fetchable 
 * requests and display them.
 */
public abstract class ModelCollectionAlbumPagerAdapter<T> extends AbstractAlbumPagerAdapter implements Fetchable.FetchableListener {

    private static final String LOG_TAG = "ModelCollectionAlbumPagerAdapter";
    
    /**
     * The model collection which contains all of the models to display.
     */
    @NotNull
    protected ModelCollection<T> m_modelCollection;
    
    /**
     * Class constructor.
     * 
     * @param fm The fragment manager.
     * @param modelCollection A collection of models to iterate through.
     */
    public ModelCollectionAlbumPagerAdapter(@NotNull FragmentManager fm, @NotNull ModelCollection<T> modelCollection) {
        super(fm);
        m_modelCollection = modelCollection;
        // Registering in the constructor makes every collection update reach onFetchableUpdate.
        m_modelCollection.addListener(this);
    }

    @Override
    public int getCount() {
        // The page count always follows the full model list.
        return m_modelCollection.getAllModels().size();
    }
    
    @Override
    public void onFetchableUpdate(@NotNull Fetchable model, @Nullable Object data) {
        // Updates without data, or with no changed items, leave the pages as they are.
        if (data != null) {
            // Any non-null data must be a CollectionUpdateData, or this cast throws
            // ClassCastException.
            CollectionUpdateData updateData = (CollectionUpdateData) data;
            if (updateData.getChangedCount() > 0) {
                notifyDataSetChanged();
            }
        }
        
    }

    @Override
    public void onFetchableFailure(@NotNull Fetchable model, int status) {
        // Failures are only logged; the pager keeps showing the current models.
        CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of model collection failed. Error code is " + status);
    }

}
