/*
 * Replaces the activity's action bar content with a custom header holding a back button, a title
 * and an optional right button. setupFragment fills the three view fields, so it must run before
 * setScreenTitle or any use of those fields. If the activity has no action bar nothing is inflated
 * and the fields stay null. The back button calls goBack, which here only hides the keyboard, so
 * any navigation belongs in an override.
 */
package crc.uikit;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

public class CustomBackButtonFragment extends BaseFragment {

    @NotNull protected ImageButton m_backButton;
    @NotNull private TextView m_screenTitle;
    @NotNull protected Button m_optionalRightButton;

    // ------------------------------------------------------------
    // Protected methods
    // ------------------------------------------------------------

    protected void setupFragment(@NotNull final String title) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            // Turns off the title, logo, home icon and up arrow so only the custom header shows.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            final LayoutInflater inflater     = LayoutInflater.from(getActivity());
            // Inflated without a parent because the action bar takes it over through
            // setCustomView.
            final View           customHeader = inflater.inflate(R.layout.custom_back_header_with_title, null);
            m_backButton = (ImageButton) customHeader.findViewById(R.id.public_account_custom_back_button);
            m_backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    goBack();
                }
            });

            m_screenTitle = (TextView) customHeader.findViewById(R.id.public_account_custom_back_header_title);
            m_screenTitle.setText(title);

            // Only looked up here; its text, visibility and listener are left to subclasses.
            m_optionalRightButton = (Button) customHeader.findViewById(R.id.public_account_optional_right_button);

            actionBar.setCustomView(customHeader);
            // The custom view is not displayed until custom display is enabled.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.show();
        }
    }

    public void setScreenTitle(@NotNull final String title) {
        // Throws NullPointerException if setupFragment never ran or found no action bar.
        m_screenTitle.setText(title);
    }

    protected void goBack() {
        dismissKeyboard();
    }
}
