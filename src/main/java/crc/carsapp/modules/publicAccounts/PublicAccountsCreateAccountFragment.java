/*
 * Collects sign-up details (first and last name, email, password and its confirmation) into a
 * NewAccountData taken from the fragment arguments. Each field's text watcher copies its text into
 * that object and calls validateForm. validateForm turns Save on only when the names are not
 * blank, the email is valid and the password pair passes the controller's check, and it colors the
 * email and password fields to show which parts fail. save makes no network call: it hands the
 * data to PublicAccountsLoginActivity with RESULT_OK, and cancel hands it back with
 * RESULT_CANCELED.
 */
package crc.carsapp.modules.publicAccounts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import crc.carsapp.R;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.NewAccountData;
import crc.uikit.OnTextChangedTextWatcher;
import crc.uikit.SaveableFragment;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublicAccountsCreateAccountFragment extends SaveableFragment
{
    @NotNull
    private NewAccountData m_newAccountData = new NewAccountData();
    @NotNull
    private EditText m_emailTextField;
    @NotNull
    private EditText m_passwordTextField;
    @NotNull
    private EditText m_confirmPasswordTextField;

    /**
     * The given object is put into the arguments directly, and onCreate reads it back from there,
     * so the fragment must be created through this method.
     */
    public static PublicAccountsCreateAccountFragment newInstance(@NotNull NewAccountData newAccountData)
    {
        PublicAccountsCreateAccountFragment frag = new PublicAccountsCreateAccountFragment();
        frag.setRetainInstance(true);
        Bundle arguments = new Bundle(1);
        arguments.putParcelable("newAccountData", newAccountData);
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_newAccountData = getArguments().getParcelable("newAccountData");
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        m_view = inflater.inflate(R.layout.public_accounts_create_account, container, false);
        setupFragment(getResources().getString(R.string.publicaccounts_create_account_header), true);

        EditText firstNameTextField = (EditText)m_view.findViewById(R.id.public_account_create_account_first_name);
        // Fields are prefilled before their listeners are attached, so restoring saved values
        // neither rewrites the data nor runs validation.
        firstNameTextField.setText(m_newAccountData.getFirstName());
        firstNameTextField.requestFocus();
        firstNameTextField.addTextChangedListener(new OnTextChangedTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                m_newAccountData.setFirstName(s.toString());
                validateForm();
            }
        });

        EditText lastNameTextField = (EditText)m_view.findViewById(R.id.public_account_create_account_last_name);
        lastNameTextField.setText(m_newAccountData.getLastName());
        lastNameTextField.addTextChangedListener(new OnTextChangedTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                m_newAccountData.setLastName(s.toString());
                validateForm();
            }
        });

        m_emailTextField = (EditText)m_view.findViewById(R.id.public_account_create_account_email);
        m_emailTextField.setText(m_newAccountData.getEmail());
        m_emailTextField.addTextChangedListener(new OnTextChangedTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                m_newAccountData.setEmail(s.toString());
                // The email also serves as the user id, so both are set from the same text on
                // every change.
                m_newAccountData.setUserId(s.toString());
                validateForm();
            }
        });

        m_passwordTextField = (EditText)m_view.findViewById(R.id.public_account_create_account_password);
        // Sets the default typeface so the password text uses the same font as the other fields.
        m_passwordTextField.setTypeface(Typeface.DEFAULT);
        m_passwordTextField.addTextChangedListener(new OnTextChangedTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                m_newAccountData.setPassword(s.toString());
                validateForm();
            }
        });

        m_confirmPasswordTextField = (EditText)m_view.findViewById(R.id.public_account_create_account_confirm_password);
        m_confirmPasswordTextField.setTypeface(Typeface.DEFAULT);
        m_confirmPasswordTextField.addTextChangedListener(new OnTextChangedTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                m_newAccountData.setConfirmPassword(s.toString());
                validateForm();
            }
        });

        // Save stays off until the first edit, because the prefilled values above never ran
        // validateForm.
        disableSaveButton();
        return m_view;
    }

    @Override
    protected void save()
    {
        // Hides the keyboard before control returns to the parent activity, which receives the
        // collected data under the NEW_ACCOUNT_ACTION request code.
        dismissKeyboard();

        Intent data = new Intent();
        data.putExtra("newAccountData", m_newAccountData);
        // The host activity must be a PublicAccountsLoginActivity, or this cast throws.
        PublicAccountsLoginActivity parentActivity = (PublicAccountsLoginActivity)getActivity();
        parentActivity.onActivityResult(PublicAccountsLoginActivity.PublicAccountsLoginActivityRequestCode.NEW_ACCOUNT_ACTION.getValue(), Activity.RESULT_OK, data);
    }

    @Override
    protected void cancel()
    {
        super.cancel();

        // Get out of the current activity and return to the parent
        Intent resultData = new Intent();
        resultData.putExtra("newAccountData", m_newAccountData);
        PublicAccountsLoginActivity parentActivity = (PublicAccountsLoginActivity)getActivity();
        parentActivity.onActivityResult(PublicAccountsLoginActivity.PublicAccountsLoginActivityRequestCode.NEW_ACCOUNT_ACTION.getValue(), Activity.RESULT_CANCELED, resultData);
    }

    @Override
    protected void validateForm()
    {
        // Initialize all fields to OK
        enableSaveButton();

        // Verify we have a valid first & last names
        if (StringUtils.isBlank(m_newAccountData.getFirstName()) || StringUtils.isBlank(m_newAccountData.getLastName()))
        {
            disableSaveButton();
        }

        // Verify we have a valid, properly formatted email address
        if (!PublicAccountsController.isValidEmail(m_newAccountData.getEmail()))
        {
            m_emailTextField.setTextColor(getResources().getColor(R.color.invalid_value));
            disableSaveButton();
        }
        else
        {
            m_emailTextField.setTextColor(getResources().getColor(R.color.valid_value));
        }

        // Verify two password fields are populated and match, and also meet our API requirements
        if (!PublicAccountsController.isPasswordValid(m_newAccountData.getPassword(), m_newAccountData.getConfirmPassword()))
        {
            disableSaveButton();
            if (!PublicAccountsController.isPasswordValid(m_newAccountData.getPassword()))
            {
                m_passwordTextField.setTextColor(getResources().getColor(R.color.invalid_value));
            }
            else
            {
                m_passwordTextField.setTextColor(getResources().getColor(R.color.valid_value));
            }

            // The confirmation is marked invalid if it differs from the password or fails the
            // single-value check. Example: a password that passes the check followed by a
            // different confirmation shows the password as valid and the confirmation as invalid.
            if (!m_newAccountData.getPassword().equals(m_newAccountData.getConfirmPassword()) || !PublicAccountsController.isPasswordValid(m_newAccountData.getConfirmPassword()))
            {
                m_confirmPasswordTextField.setTextColor(getResources().getColor(R.color.invalid_value));
            }
            else
            {
                m_confirmPasswordTextField.setTextColor(getResources().getColor(R.color.valid_value));
            }
        }
        else
        {
            m_passwordTextField.setTextColor(getResources().getColor(R.color.valid_value));
            m_confirmPasswordTextField.setTextColor(getResources().getColor(R.color.valid_value));
        }
    }
}
