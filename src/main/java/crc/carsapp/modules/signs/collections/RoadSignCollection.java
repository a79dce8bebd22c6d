/*
 * Keeps the in-memory list of road signs and refreshes it from the "/signs" endpoint on a
 * background runnable supplied to the base class. Each fetch matches server records to existing
 * signs by ID, updates the matches in place, creates new signs and drops signs the response no
 * longer lists. It then posts the added, updated and removed lists to the main-thread handler in
 * one Bundle. The filter method builds a separate collection holding the same RoadSign objects, so
 * callers can narrow to visible active signs without altering the shared list.
 */
package crc.carsapp.modules.signs.collections;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.CrcLogger;
import crc.apikit.NetworkingHelper;
import crc.carsapp.R;
import crc.carsapp.modules.signs.models.RoadSign;
import crc.carsapp.modules.signs.models.json.TGRoadSign;
import crc.eventreportskit.collections.SerialUpdateModelCollection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RoadSignCollection extends SerialUpdateModelCollection<RoadSign>
{

    private static final String LOG_TAG = "RoadSignCollection";

    /**
     * Used by the filter method to build a derived collection against the same URL without needing
     * a Context.
     */
    protected RoadSignCollection(@NotNull String urlString)
    {
        super(urlString);
    }


    public RoadSignCollection(@NotNull Context context)
    {
        super(context);
    }


    @Override
    @NotNull
    public List<RoadSign> getAllModels()
    {
        return m_models;
    }


    @Override
    @Nullable
    public String getURL(@NotNull Context context)
    {
        // Appends "/signs" to the base address held in a string resource.
        return context.getString(R.string.tgsigns_api_base) + "/signs";
    }


    /**
     * Keeps only signs whose status is DISPLAYING_MESSAGE and whose position lies inside bounds.
     * The result shares RoadSign instances with this collection, so later in-place updates show up
     * in both.
     */
    public RoadSignCollection getSignsWithDisplayAndInBounds(@NotNull LatLngBounds bounds)
    {
        ArrayList<RoadSign> signs = new ArrayList<>();
        for (RoadSign roadSign : m_models)
        {
            if (roadSign.isActive())
            {
                LatLng signLatLng = roadSign.getLatLng();
                if (bounds.contains(signLatLng))
                {
                    signs.add(roadSign);
                }
            }
        }

        RoadSignCollection newCollection = new RoadSignCollection(m_urlString);
        newCollection.m_models.addAll(signs);
        return newCollection;
    }


    @Nullable
    public RoadSign getSignWithId(@NotNull String signId)
    {
        // Linear scan that returns the first sign with an equal ID, or null when none matches,
        // including on an empty list.
        RoadSign retSign = null;
        for (RoadSign sign : m_models)
        {
            if (sign.getId().equals(signId))
            {
                retSign = sign;
                break;
            }
        }
        return retSign;
    }


    @Override
    @NotNull
    protected Runnable getNewBackgroundRunnable(ObjectNode params)
    {
        // The params are not used; every refresh does the same full fetch.
        return new FetchRoadSignsRunnable();
    }


    private class FetchRoadSignsRunnable implements Runnable
    {

        @Override
        public void run()
        {
            ApiResponseWrapper response = NetworkingHelper.jsonGETRequest(m_urlString, TGRoadSign.class);
            if (!response.wasRequestSuccessful())
            {
                // A failed request posts -1 and leaves the current models untouched.
                m_mainThreadHandler.sendEmptyMessage(-1);
            } else
            {
                ArrayList<TGRoadSign> tgRoadSigns = (ArrayList<TGRoadSign>) response.getObjectArray();
                if (tgRoadSigns != null)
                {
                    ArrayList<RoadSign> newModels = new ArrayList<>();
                    ArrayList<RoadSign> updatedModels = new ArrayList<>();
                    // Starts as every current sign, and each sign matched by ID is taken out, so
                    // what remains is the signs missing from the response. RoadSign does not
                    // override equals, so removal matches by object identity.
                    ArrayList<RoadSign> modelsToRemove = new ArrayList<>(m_models);
                    for (TGRoadSign tgRoadSign : tgRoadSigns)
                    {
                        String signId = tgRoadSign.getId();
                        // Searches only m_models, which does not yet hold this pass's new signs.
                        // Two response entries with the same new ID therefore produce two RoadSign
                        // objects. A repeated existing ID is updated twice and listed twice in
                        // updatedModels.
                        RoadSign currentSign = getSignWithId(signId);
                        if (currentSign == null)
                        {
                            currentSign = new RoadSign();
                            newModels.add(currentSign);
                        } else
                        {
                            updatedModels.add(currentSign);
                            modelsToRemove.remove(currentSign);
                        }
                        currentSign.updateWithSign(tgRoadSign);
                    }
                    // Only additions and removals happen under the lock; matched signs were
                    // already changed in place in the loop above.
                    synchronized (m_models)
                    {
                        m_models.addAll(newModels);
                        m_models.removeAll(modelsToRemove);
                    }
                    // The message keeps the default what value of 0, which tells it apart from the
                    // -1 failure message. The receiver reads the three lists by the keys "add",
                    // "update" and "remove".
                    Message msg = new Message();
                    Bundle data = new Bundle(3);
                    data.putParcelableArrayList("add", newModels);
                    data.putParcelableArrayList("update", updatedModels);
                    data.putParcelableArrayList("remove", modelsToRemove);
                    msg.setData(data);
                    m_mainThreadHandler.sendMessage(msg);
                } else
                {
                    // No message is posted in this case, so the handler gets no signal for this
                    // fetch.
                    CrcLogger.LOG_ERROR(LOG_TAG, "Empty list of road signs returned by server");
                }
            }
        }
    }
}
