/*
 * Shows the privacy policy page from a URL string resource in a WebView on a white background. The
 * account it receives is not displayed; it is held only so goBack can hand it to
 * PublicAccountsMyInfoActivity, which rebuilds the overview fragment from it.
 */
package crc.carsapp.modules.publicAccounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import crc.carsapp.R;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.CustomBackButtonFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublicAccountsPrivacyPolicyFragment extends CustomBackButtonFragment
{
    @NotNull
    private PublicAccount m_publicAccount;

    /**
     * Same argument pattern as the overview fragment: the account goes in the arguments under
     * PUBLIC_ACCOUNT_INFORMATION and the instance is retained.
     */
    public static PublicAccountsPrivacyPolicyFragment newInstance(@NotNull PublicAccount publicAccount)
    {
        PublicAccountsPrivacyPolicyFragment fragment = new PublicAccountsPrivacyPolicyFragment();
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
        m_publicAccount = (PublicAccount)getArguments().getParcelable(PublicAccountsMyInfoActivity.PUBLIC_ACCOUNT_INFORMATION);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        m_view = inflater.inflate(R.layout.public_accounts_privacy_policy_fragment, container, false);
        m_view.setBackgroundColor(getResources().getColor(android.R.color.white));
        setupFragment(getString(R.string.publicaccounts_privacy_policy_title));

        WebView webView = (WebView)m_view.findViewById(R.id.privacy_policy_webview);
        // The address comes from a string resource, so pointing at another page needs no code
        // change.
        String privacyURL = getActivity().getString(R.string.your511_privacypolicyurl);
        webView.loadUrl(privacyURL);

        return m_view;
    }

    /**
     * Reports PRIVACY_POLICY with RESULT_OK and the account, which takes the activity's
     * non-VIEW_MY_INFO branch and replaces this fragment with the overview instead of closing.
     */
    @Override
    public void goBack()
    {
        Intent data = new Intent();
        data.putExtra(PublicAccountsMyInfoActivity.PUBLIC_ACCOUNT_INFORMATION, m_publicAccount);
        PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity)getActivity();
        activity.onActivityResult(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.PRIVACY_POLICY.getValue(), Activity.RESULT_OK, data);
    }
}
