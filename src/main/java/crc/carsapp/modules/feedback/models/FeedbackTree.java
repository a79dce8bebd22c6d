/*
 * Holds the question tree a user steps through to give feedback on one situation. It is loaded
 * from the event feedback service and can be passed between Android components as a Parcelable.
 * fetch deserializes a FeedbackTree, and processJSONResponse copies that tree's id and node list
 * into this instance while keeping the situation id it was built with. Parceling stores all three
 * fields in one Bundle, and the nested FeedbackTreeNode list travels inside that same Bundle.
 */
package crc.carsapp.modules.feedback.models;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.Fetchable;
import crc.carsapp.R;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeedbackTree extends Fetchable implements Parcelable {

    private static final String FEEDBACK_TREE_ID_KEY = "id";
    private static final String FEEDBACK_TREE_SITUATION_ID_KEY = "situationId";
    private static final String FEEDBACK_TREE_NODES_KEY = "nodes";

    @NotNull
    private String m_id = "";

    @NotNull
    private String m_situationId = "";

    /**
     * Top-level nodes of the tree; each node can hold its own children.
     */
    @NotNull
    private ArrayList<FeedbackTreeNode> m_nodes = new ArrayList<>(0);

    public FeedbackTree() {
        super();
    }

    public FeedbackTree(@NotNull String situationId) {
        super();

        m_situationId = situationId;
    }

    @NotNull
    public String getId() {
        return m_id;
    }

    public void setId(@NotNull String id) {
        m_id = id;
    }

    @NotNull
    public String getSituationId() {
        return m_situationId;
    }

    public void setSituationId(@NotNull String situationId) {
        m_situationId = situationId;
    }

    @NotNull
    public ArrayList<FeedbackTreeNode> getNodes() {
        return m_nodes;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setNodes(ArrayList<FeedbackTreeNode> nodes) {
        m_nodes = nodes;
    }

    @Override
    @Nullable
    public String getURL(@NotNull Context context) {
        return context.getString(R.string.eventfeedback_api_base) +
                "/eventReports/" + Uri.encode(m_situationId) + "/feedbackTree";
    }

    @Override
    public void fetch(@NotNull Context context) {
        fetch(context, FeedbackTree.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> headers) {
        fetch(context, FeedbackTree.class, headers);
    }

    @Override
    @Nullable
    public Object processJSONResponse(@NotNull ApiResponseWrapper response) {
        Object responseObject = response.getFirstInstance();
        // A null or non-FeedbackTree result leaves this tree unchanged.
        if (responseObject != null && responseObject instanceof FeedbackTree) {
            FeedbackTree tree = (FeedbackTree) responseObject;
            m_id = tree.getId();
            // Shares the parsed tree's list rather than copying it.
            m_nodes = tree.getNodes();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Entries are keyed, so the reading constructor does not depend on write order; the
        // capacity of 3 matches the three entries.
        Bundle modelBundle = new Bundle(3);
        modelBundle.putString(FEEDBACK_TREE_SITUATION_ID_KEY, m_situationId);
        modelBundle.putString(FEEDBACK_TREE_ID_KEY, m_id);
        modelBundle.putParcelableArrayList(FEEDBACK_TREE_NODES_KEY, m_nodes);

        parcel.writeBundle(modelBundle);
    }

    public static final Parcelable.Creator<FeedbackTree> CREATOR = new Parcelable.Creator<FeedbackTree>() {
        @Override
        public FeedbackTree createFromParcel(@NotNull Parcel parcel) {
            return new FeedbackTree(parcel);
        }

        @Override
        public FeedbackTree[] newArray(int size) {
            return new FeedbackTree[size];
        }
    };

    private FeedbackTree(@NotNull Parcel parcel) {
        // Passing this class loader lets the Bundle rebuild the nested FeedbackTreeNode objects.
        // The "" defaults keep the ids non-null if a key is missing.
        Bundle modelBundle = parcel.readBundle(FeedbackTree.class.getClassLoader());

        m_situationId = modelBundle.getString(FEEDBACK_TREE_SITUATION_ID_KEY, "");
        m_id = modelBundle.getString(FEEDBACK_TREE_ID_KEY, "");
        m_nodes = modelBundle.getParcelableArrayList(FEEDBACK_TREE_NODES_KEY);
    }
}
