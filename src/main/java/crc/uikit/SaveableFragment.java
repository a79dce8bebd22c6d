package crc.uikit;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import crc.apikit.CrcLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for screens whose action bar is replaced by a header with a title, a Save button and a
 * Cancel button. Call setupFragment before using the button helpers below.
 */
public abstract class SaveableFragment extends BaseFragment {

    /**
     * Assigned only by setupFragment, and only when the activity has an action bar. Until then,
     * this field and the ones below are null.
     */
    @NotNull
    protected View m_header;

    @NotNull
    protected Button m_saveButton;

    @NotNull
    protected Button m_cancelButton;

    @NotNull
    protected TextView m_title;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupFragment(@NotNull String title, boolean enableSave) {
        //Set action bar
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            //Disable logo and home buttons
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            // All four are turned off so the custom header is the only content in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(false);

            //Load header layout
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            m_header = inflater.inflate(R.layout.save_and_cancel_header, null);

            //Set up save button
            m_saveButton = (Button) m_header.findViewById(R.id.your511_save_button);
            m_saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            // The click listener stays attached even when the button is hidden. GONE also removes
            // the button's space from the header.
            if (!enableSave) {
                m_saveButton.setVisibility(View.GONE);
            }

            //Get title
            m_title = (TextView) m_header.findViewById(R.id.your511_screen_title);
            m_title.setText(title);

            //Set up cancel button
            m_cancelButton = (Button) m_header.findViewById(R.id.your511_cancel_button);
            m_cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });

            //Set header to display
            actionBar.setCustomView(m_header);
            // setCustomView alone shows nothing; custom display has to be enabled as well.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.show();
        } else {
            // The header fields stay unassigned in this case, so the enable and disable helpers
            // must not be called.
            CrcLogger.LOG_ERROR("SaveableFragment", "No action bar found!");
        }
    }

    /**
     * Called on save; shows the progress dialog and dismisses the keyboard.
     * Child classes should override this method to perform the actual save.
     */
    protected void save() {
        // This disables both buttons through the override below. An overriding save must
        // eventually call closeProgressDialog to re-enable them.
        showProgressDialog();
        dismissKeyboard();
    }

    /**
     * Called on cancel, default implementation dismisses the keyboard
     */
    protected void cancel() {
        dismissKeyboard();
    }

    protected void disableSaveButton() {
        m_saveButton.setEnabled(false);
        m_saveButton.setTextColor(getResources().getColor(R.color.default_disabled_button_color));
    }

    protected void enableSaveButton() {
        m_saveButton.setEnabled(true);
        m_saveButton.setTextColor(getResources().getColor(R.color.default_button_color));
    }

    protected void disableCancelButton() {
        m_cancelButton.setEnabled(false);
        m_cancelButton.setTextColor(getResources().getColor(R.color.default_disabled_button_color));
    }

    protected void enableCancelButton() {
        m_cancelButton.setEnabled(true);
        m_cancelButton.setTextColor(getResources().getColor(R.color.default_button_color));
    }

    /**
     * Needs to be overridden if form validation is needed and call enable or disable the
     * save button as necessary.
     */
    protected void validateForm() {
    }

    /**
     * While the progress dialog is shown this class disables the save and cancel buttons
     */
    @Override
    protected void showProgressDialog() {
        super.showProgressDialog();
        // The parent dialog is shown first. The buttons are then locked so save and cancel cannot
        // fire again while it is up.
        disableSaveButton();
        disableCancelButton();
    }

    /**
     * After the progress dialog is completed this class enables the save and cancel buttons again
     */
    @Override
    protected void closeProgressDialog() {
        super.closeProgressDialog();
        enableSaveButton();
        enableCancelButton();
    }
}
