/*
 * Shows the overview of one public account: name and email as button labels, plus change-password,
 * delete-account and privacy-policy buttons. The account arrives through fragment arguments and is
 * held in m_publicAccount. Every button hands it, with a request code, to the hosting
 * PublicAccountsMyInfoActivity, which swaps fragments or opens the delete dialog. Pressing back
 * reports VIEW_MY_INFO with RESULT_CANCELED, which closes that activity.
 */
package crc.carsapp.modules.publicAccounts;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.CustomBackButtonFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublicAccountsMyInfoFragment extends CustomBackButtonFragment
{
    private static final String LOG_TAG = "PublicAccountsMyProfileFragment";

    /**
     * Set once in onCreate from the arguments and not replaced here, so the overview shows the
     * account as it was when this fragment was built.
     */
    @NotNull
    private PublicAccount m_publicAccount;

    /**
     * Use this instead of the constructor: the account must travel in the arguments Bundle for
     * onCreate to read it back. Retaining the instance keeps this object and its field across
     * activity recreation.
     */
    public static PublicAccountsMyInfoFragment newInstance(@NotNull PublicAccount publicAccount)
    {
        PublicAccountsMyInfoFragment fragment = new PublicAccountsMyInfoFragment();
        fragment.setRetainInstance(true);

        Bundle bundle = new Bundle(1);
        bundle.putParcelable(PublicAccountsMyInfoActivity.PUBLIC_ACCOUNT_INFORMATION, publicAccount);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; without them getArguments() is null and this line
        // throws.
        m_publicAccount = (PublicAccount)getArguments().getParcelable(PublicAccountsMyInfoActivity.PUBLIC_ACCOUNT_INFORMATION);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated into the inherited m_view first, because each section builder below looks up
        // its button in this view.
        m_view = inflater.inflate(R.layout.public_accounts_my_info_page, container, false);
        setupFragment(getResources().getString(R.string.publicaccounts_my_profile_page));

        buildPublicInformationSection(m_view);
        buildPrivateInformationSection(m_view);
        buildDeleteAccountSection(m_view);
        buildPrivacyPolicySection(m_view);

        return m_view;
    }

    private void buildPublicInformationSection(@NotNull View view)
    {
        Button editNameButton = (Button)view.findViewById(R.id.public_account_edit_name_button);
        // The label is the current full name; tapping it opens the edit-name screen with this
        // account.
        editNameButton.setText(m_publicAccount.getFullName());
        editNameButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to edit their name");
                // The cast requires the host to be PublicAccountsMyInfoActivity; any other host
                // throws ClassCastException.
                PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity)getActivity();
                activity.onPublicAccountsMyInfoActivityAction(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.EDIT_NAME, m_publicAccount);
            }
        });
    }

    private void buildPrivateInformationSection(@NotNull View view)
    {
        Button editEmailButton = (Button)view.findViewById(R.id.public_account_edit_email_button);
        editEmailButton.setText(m_publicAccount.getEmail());
        editEmailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to edit their email address");
                PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity)getActivity();
                activity.onPublicAccountsMyInfoActivityAction(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.EDIT_EMAIL, m_publicAccount);
            }
        });

        // This button keeps the text from its layout; only the name and email buttons show account
        // values.
        Button changePasswordButton = (Button)view.findViewById(R.id.public_account_change_password_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to change their password");
                PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity)getActivity();
                activity.onPublicAccountsMyInfoActivityAction(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.EDIT_PASSWORD, m_publicAccount);
            }
        });
    }

    private void buildDeleteAccountSection(@NotNull View view)
    {
        Button deleteAccountButton = (Button)view.findViewById(R.id.public_account_delete_account_button);
        // Only the colour marks it as destructive; tapping opens the activity's confirmation
        // dialog, so nothing is deleted yet.
        deleteAccountButton.setTextColor(getResources().getColor(R.color.destructive_action));
        deleteAccountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to delete their account");
                PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity)getActivity();
                activity.onPublicAccountsMyInfoActivityAction(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.DELETE_ACCOUNT, m_publicAccount);
            }
        });
    }

    private void buildPrivacyPolicySection(@NotNull View view)
    {
        Button privacyPolicyButton = (Button)view.findViewById(R.id.public_account_privacy_policy_button);
        privacyPolicyButton.setText(getString(R.string.publicaccounts_privacy_policy_title));
        privacyPolicyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to view our privacy policy");
                PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity)getActivity();
                activity.onPublicAccountsMyInfoActivityAction(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.PRIVACY_POLICY, m_publicAccount);
            }
        });
    }

    /**
     * After the base back handling, tells the activity that viewing is done; VIEW_MY_INFO with
     * RESULT_CANCELED makes it finish, so no data is needed.
     */
    @Override
    public void goBack()
    {
        super.goBack();
        PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity)getActivity();
        activity.onActivityResult(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.VIEW_MY_INFO.getValue(), Activity.RESULT_CANCELED, null);
    }
}
