/*
 * Models one node of a feedback question tree: an id, the prompt text shown to the user, whether
 * free text may be entered, and an optional list of child nodes that makes the structure
 * recursive. Instances are filled by the JSON parsing used for FeedbackTree and moved between
 * components by parceling. Each node writes itself into a Bundle and parcels its child list
 * through that Bundle, so a whole subtree is written and read back in one call.
 */
package crc.carsapp.modules.feedback.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeedbackTreeNode implements Parcelable {

    private static final String FEEDBACK_TREE_NODE_ID_KEY = "id";
    private static final String FEEDBACK_TREE_NODE_PROMPT_KEY = "prompt";
    private static final String FEEDBACK_TREE_NODE_CHILD_NODES_KEY = "childNodes";
    private static final String FEEDBACK_TREE_NODE_ALLOW_USER_TEXT_KEY = "allowUserText";

    @NotNull
    private String m_id = "";

    @NotNull
    private String m_prompt = "";

    /**
     * Null and empty both describe a leaf, and parceling keeps a null list null.
     */
    @Nullable
    private ArrayList<FeedbackTreeNode> m_childNodes;

    private boolean m_allowUserText;

    public FeedbackTreeNode() {
        super();
    }

    @NotNull
    public String getId() {
        return m_id;
    }

    public void setId(@NotNull String id) {
        m_id = id;
    }

    @NotNull
    public String getPrompt() {
        return m_prompt;
    }

    public void setPrompt(@NotNull String prompt) {
        m_prompt = prompt;
    }

    @Nullable
    public ArrayList<FeedbackTreeNode> getChildNodes() {
        return m_childNodes;
    }

    public void setChildNodes(@Nullable ArrayList<FeedbackTreeNode> childNodes) {
        m_childNodes = childNodes;
    }

    public boolean getAllowUserText() {
        return m_allowUserText;
    }

    public void setAllowUserText(boolean allowUserText) {
        m_allowUserText = allowUserText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The capacity of 4 matches the four entries, and keyed entries let the constructor read
        // them in any order.
        Bundle modelBundle = new Bundle(4);
        modelBundle.putString(FEEDBACK_TREE_NODE_ID_KEY, m_id);
        modelBundle.putString(FEEDBACK_TREE_NODE_PROMPT_KEY, m_prompt);
        modelBundle.putParcelableArrayList(FEEDBACK_TREE_NODE_CHILD_NODES_KEY, m_childNodes);
        modelBundle.putBoolean(FEEDBACK_TREE_NODE_ALLOW_USER_TEXT_KEY, m_allowUserText);

        parcel.writeBundle(modelBundle);
    }

    public static final Parcelable.Creator<FeedbackTreeNode> CREATOR = new Parcelable.Creator<FeedbackTreeNode>() {
        @Override
        public FeedbackTreeNode createFromParcel(@NotNull Parcel parcel) {
            return new FeedbackTreeNode(parcel);
        }

        @Override
        public FeedbackTreeNode[] newArray(int size) {
            return new FeedbackTreeNode[size];
        }
    };

    private FeedbackTreeNode(@NotNull Parcel parcel) {
        // This class loader lets the Bundle rebuild the child nodes recursively.
        Bundle modelBundle = parcel.readBundle(FeedbackTreeNode.class.getClassLoader());

        m_id = modelBundle.getString(FEEDBACK_TREE_NODE_ID_KEY, "");
        m_prompt = modelBundle.getString(FEEDBACK_TREE_NODE_PROMPT_KEY, "");
        m_childNodes = modelBundle.getParcelableArrayList(FEEDBACK_TREE_NODE_CHILD_NODES_KEY);
        // A missing key reads as false, so free text is off by default.
        m_allowUserText = modelBundle.getBoolean(FEEDBACK_TREE_NODE_ALLOW_USER_TEXT_KEY);
    }

}
