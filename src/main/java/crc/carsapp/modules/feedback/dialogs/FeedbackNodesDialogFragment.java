/*
 * Shows an alert dialog listing caller-supplied strings and reports the tapped entry's position to
 * a listener. newInstance stores the array in the arguments bundle under "items", and
 * onCreateDialog reads it back from there, so the reported index always refers to that same array.
 * The Cancel button has no handler of its own and only closes the dialog.
 */
package crc.carsapp.modules.feedback.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import crc.carsapp.R;
import crc.uikit.AbsPreservedDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Alert Dialog for selecting a feedback module */
public class FeedbackNodesDialogFragment extends AbsPreservedDialogFragment
{
    /**
     * Set through setListener. While it is null, taps on items are ignored.
     */
    @Nullable FeedbackNodesDialogFragmentListener m_listener;

    /** Creates a new instance of the fragment */
    public static FeedbackNodesDialogFragment newInstance(@NotNull final String[] items) {
        FeedbackNodesDialogFragment fragment = new FeedbackNodesDialogFragment();
        // Retaining the instance keeps this object, and with it the listener field, across
        // configuration changes. The items survive through the arguments bundle.
        fragment.setRetainInstance(true);
        final Bundle args = new Bundle();
        args.putStringArray("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the {@link FeedbackNodesDialogFragmentListener}
     * @param listener The new listener object
     */
    public void setListener(@Nullable final FeedbackNodesDialogFragmentListener listener) {
        m_listener = listener;
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String[] items = getArguments().getStringArray("items");
        return new AlertDialog.Builder(getActivity())
            .setItems(items, new DialogInterface.OnClickListener() {
                // which is the zero-based position in items, so tapping the third entry reports 2.
                public void onClick(final DialogInterface dialog, final int which) {
                    if (m_listener != null) {
                        m_listener.onFeedbackNodeSelected(FeedbackNodesDialogFragment.this, which);
                    }
                }
            })
            .setNegativeButton(R.string.feedback_cancel, null)
            .create();
    }

}
