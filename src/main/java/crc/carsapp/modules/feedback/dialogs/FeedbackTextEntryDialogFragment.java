/*
 * Collects typed feedback of 1 to 300 characters in an alert dialog and forwards submit, cancel
 * and mic-button events to a listener. onCreateDialog builds the dialog from the "title" argument
 * and defers all view wiring to the show listener, because the positive button can only be fetched
 * from an AlertDialog once it has been created. A TextWatcher then keeps the remaining-character
 * counter and the submit button's enabled state in step with the text. Cancel reaches the listener
 * both from the Cancel button and from onCancel, which runs on a back press or an outside tap.
 */
package crc.carsapp.modules.feedback.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import crc.carsapp.R;
import crc.uikit.AbsPreservedDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Alert Dialog for entering user feedback */
public class FeedbackTextEntryDialogFragment extends AbsPreservedDialogFragment
{
    /** Maximum number of characters the user
     * can enter */
    private static final int MAX_USER_TEXT_LENGTH = 300;

    /** Listener for the dialog events */
    @Nullable FeedbackTextEntryDialogFragmentListener m_listener;

    /**
     * Creates a new instance of {@link FeedbackTextEntryDialogFragment} with the specified title
     * @param title The title of the dialog
     * @return A newly allocated dialog fragment object
     */
    public static FeedbackTextEntryDialogFragment newInstance(@NotNull final String title) {
        FeedbackTextEntryDialogFragment fragment = new FeedbackTextEntryDialogFragment();
        fragment.setRetainInstance(true);
        // The bundle is sized for its single entry, which onCreateDialog reads back under the same
        // key.
        final Bundle args = new Bundle(1);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /** Sets the {@link FeedbackTextEntryDialogFragmentListener} */
    public void setListener(@Nullable FeedbackTextEntryDialogFragmentListener listener) {
        m_listener = listener;
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final FragmentActivity activity       = getActivity();
        final LayoutInflater factory          = LayoutInflater.from(activity);
        final View textEntryView              = factory.inflate(R.layout.feedback_text_entry, null);
        final String title                    = getArguments().getString("title");
        final AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle(title)
            .setPositiveButton(R.string.feedback_submit, new OnSubmitClick())
            .setNegativeButton(R.string.feedback_cancel, new OnCancelClick())
            .setView(textEntryView).create();
        dialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            @Override
            public void onShow(final android.content.DialogInterface di) {
                // Set dialog to match parent
                final Window window = dialog.getWindow();
                // The current window attributes are copied first so that only the width and height
                // change: full width, with the height wrapping the content.
                final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wlp);

                final EditText    editText             = (EditText)textEntryView.findViewById(R.id.feedback_edittext);
                final TextView charCountTextView       = (TextView)textEntryView.findViewById(R.id.feedback_character_count_textview);
                // The counter shows characters left, which is the full 300 while the field is
                // empty.
                charCountTextView.setText(String.format("%d", MAX_USER_TEXT_LENGTH));
                final Button submitButton              = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // Empty text is not submittable, so the button starts disabled until the watcher
                // sees at least one character.
                submitButton.setEnabled(false);
                editText.addTextChangedListener(new UserTextEntryWatcher(charCountTextView, submitButton));
                editText.requestFocus();

                // One listener instance serves both the mic icon and its label, so tapping either
                // reports the same event.
                final OnAudioButtonClick onAudioButtonClick = new OnAudioButtonClick();
                final ImageView micButton              = (ImageView)textEntryView.findViewById(R.id.feedback_mic_button);
                micButton.setOnClickListener(onAudioButtonClick);
                final View micLabel                    = textEntryView.findViewById(R.id.feedback_mic_label);
                micLabel.setOnClickListener(onAudioButtonClick);
                micButton.setColorFilter(getResources().getColor(android.R.color.holo_blue_light));
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        // Routes a back-press or outside-tap cancel to the same listener callback as the Cancel
        // button.
        onCancel();
    }

    @SuppressWarnings("ConstantConditions")
    /** Submit the text to the listener */
    private void onSubmit() {
        // The text is looked up from the dialog's views at click time rather than held in a field.
        // The positive button is only enabled for 1 to 300 characters, so the submitted text falls
        // in that range.
        final EditText editText = (EditText)getDialog().findViewById(R.id.feedback_edittext);
        if (m_listener != null) {
            m_listener.onFeedbackTextEntrySubmit(this, editText.getText().toString());
        }
    }

    /** Notifies the listener that the dialog was canceled */
    private void onCancel() {
        if (m_listener != null) {
            m_listener.onFeedbackTextEntryCancel(this);
        }
    }

    /** When the audio button is clicked */
    private void onAudioClick() {
        if (m_listener != null) {
            m_listener.onFeedbackTextEntryAudioButtonClick(this);
        }
    }

    private class UserTextEntryWatcher implements TextWatcher {

        @NotNull
        private final TextView m_textView;
        @NotNull
        private final ColorStateList m_defaultColors;
        @NotNull
        private final Button m_submitButton;

        /**
         * The counter's starting colors are captured here so it can return to them after turning
         * red.
         */
        private UserTextEntryWatcher(@NotNull final TextView textView, @NotNull final Button submitButton) {
            m_textView = textView;
            m_defaultColors = textView.getTextColors();
            m_submitButton = submitButton;
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
            /* Do nothing */
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
            /* Do nothing */
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // Remaining count is 300 minus the text length. For example, 120 characters gives 180,
            // 300 gives 0, and 305 gives -5, which turns the counter red.
            final int remainingCharacterCount = MAX_USER_TEXT_LENGTH - editable.toString().length();
            m_textView.setText(String.format("%d", remainingCharacterCount));
            if (remainingCharacterCount < 0) {
                m_textView.setTextColor(Color.RED);
            } else {
                m_textView.setTextColor(m_defaultColors);
            }

            // Submit is enabled only when the remaining count is from 0 to 299, that is, for 1 to
            // 300 characters. Both empty text and over-length text disable it.
            m_submitButton.setEnabled(remainingCharacterCount >= 0 && remainingCharacterCount < MAX_USER_TEXT_LENGTH);
        }
    }

    /**
     * Reports the Cancel button through the same path that onCancel uses.
     */
    private class OnCancelClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialogInterface, final int i) {
            onCancel();
        }
    }

    /**
     * Forwards the positive-button tap to onSubmit, which reads the text and calls the listener.
     */
    private class OnSubmitClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialogInterface, final int whichButton) {
            onSubmit();
        }
    }

    /**
     * Forwards taps on the mic icon or label to the listener's audio callback.
     */
    private class OnAudioButtonClick implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            onAudioClick();
        }
    }
}
