/*
 * Lets the user change the first and last name of a PublicAccount that arrives in the fragment
 * arguments. Each keystroke copies a field into m_firstName or m_lastName and re-runs
 * validateForm, which enables saving only when both names are non-blank and differ from the stored
 * ones. save() hands the names to PublicAccountsController with this fragment as the listener. On
 * success the account is updated and returned to the host activity with the EDIT_NAME code, while
 * cancel() returns the unchanged account, so the host must be a PublicAccountsMyInfoActivity.
 */
package crc.carsapp.modules.publicAccounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.OnTextChangedTextWatcher;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublicAccountsEditNameFragment extends PublicAccountsSaveableFragment {
    private static String LOG_TAG = "PublicAccountEditNameFragment";

    /**
     * Working copies of the two fields, refreshed on every text change; save() sends these, and
     * they are written into m_publicAccount only after a successful update.
     */
    @NotNull private String m_firstName = "";
    @NotNull private String m_lastName = "";
    /**
     * Its names are overwritten only on success, so validateForm always compares the edits against
     * the last saved name.
     */
    @NotNull private PublicAccount m_publicAccount;

    public static PublicAccountsEditNameFragment newInstance(@NotNull PublicAccount publicAccount) {
        PublicAccountsEditNameFragment fragment = new PublicAccountsEditNameFragment();
        // A retained instance is not destroyed on configuration changes, so onCreate is not run
        // again and m_publicAccount keeps the same object.
        fragment.setRetainInstance(true);

        Bundle bundle = new Bundle(1);
        // The key must match the one read back in onCreate.
        bundle.putParcelable("publicAccount", publicAccount);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        m_publicAccount = bundle.getParcelable("publicAccount");
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        m_view = inflater.inflate(R.layout.public_accounts_edit_name, container, false);
        setupFragment(getResources().getString(R.string.publicaccounts_edit_name_header), true);

        // Seeded from the account each time the view is built, so the form starts equal to the
        // stored name.
        m_firstName = m_publicAccount.getFirstName();
        m_lastName = m_publicAccount.getLastName();

        EditText firstNameTextField = (EditText) m_view.findViewById(R.id.public_account_edit_first_name);
        firstNameTextField.setText(m_firstName);
        showKeyboard(firstNameTextField);
        // Watchers are attached after setText, so filling in the initial values does not trigger
        // validateForm.
        firstNameTextField.addTextChangedListener(new OnTextChangedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                m_firstName = s.toString();
                validateForm();
            }
        });

        EditText lastNameTextField = (EditText) m_view.findViewById(R.id.public_account_edit_last_name);
        lastNameTextField.setText(m_lastName);
        lastNameTextField.addTextChangedListener(new OnTextChangedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                m_lastName = s.toString();
                validateForm();
            }
        });

        // Unedited fields equal the stored name, which validateForm would also reject, so Save
        // starts off.
        disableSaveButton();

        return m_view;
    }

    @Override
    protected void save() {
        super.save();

        CrcLogger.LOG_INFO(LOG_TAG, "Saving our new public account name!");

        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        // Passing this as the callback routes the result to onPublicAccountActionComplete.
        controller.updatePublicAccountName(m_firstName, m_lastName, m_publicAccount, this);
    }

    @Override
    public void onPublicAccountActionComplete(PublicAccountsController.PublicAccountsAction action, final boolean successful, @Nullable String errorMessage) {
        super.onPublicAccountActionComplete(action, successful, errorMessage);

        // Posted to the main looper so the model update and activity call run on the UI thread,
        // whichever thread invokes the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // On failure nothing changes here, and the form keeps the user's edits.
                if (successful) {
                    m_publicAccount.setFirstName(m_firstName);
                    m_publicAccount.setLastName(m_lastName);

                    Intent data = new Intent();
                    data.putExtra("publicAccount", m_publicAccount);

                    // The result goes straight to the activity's onActivityResult instead of
                    // through setResult, so the cast requires that exact host type.
                    PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity) getActivity();
                    activity.onActivityResult(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.EDIT_NAME.getValue(), Activity.RESULT_OK, data);
                }
            }
        });
    }

    @Override
    protected void cancel() {
        super.cancel();

        // The edits were never copied into m_publicAccount, so the original name goes back with
        // RESULT_CANCELED.
        Intent data = new Intent();
        data.putExtra("publicAccount", m_publicAccount);

        PublicAccountsMyInfoActivity activity = (PublicAccountsMyInfoActivity) getActivity();
        activity.onActivityResult(PublicAccountsMyInfoActivity.PublicAccountsMyInfoActivityRequestCode.EDIT_NAME.getValue(), Activity.RESULT_CANCELED, data);
    }

    @Override
    protected void validateForm() {
        // For example, "Ann" and "  " is blank and disables Save, an unchanged "Ann"/"Lee" also
        // disables it, and "Anna"/"Lee" enables it. The comparison is case-sensitive, so "ann"
        // against "Ann" counts as a change.
        if (StringUtils.isBlank(m_firstName) || StringUtils.isBlank(m_lastName)) {
            disableSaveButton();
        } else if (m_firstName.equals(m_publicAccount.getFirstName()) && m_lastName.equals(m_publicAccount.getLastName())) {
            disableSaveButton();
        } else {
            enableSaveButton();
        }
    }
}
