package crc.carsapp.modules.publicAccounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.NewAccountData;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.DataEntryDialogData;
import crc.uikit.DataEntryDialogFragment;
import crc.uikit.DialogMessageData;
import crc.uikit.OnTextChangedTextWatcher;
import crc.uikit.SaveableFragment;
import crc.uikit.UserMessageDialogFragment;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fragment that allows the end-user to Login to or create a new Public Account
 */
public class PublicAccountsLoginFragment extends SaveableFragment
        implements PublicAccountsController.OnPublicAccountActionListener, DataEntryDialogFragment.DataEntryDialogFragmentListener {

    /**
     * The log tag to disambiguate logged content in Android Studio's logcat.
     */
    private static final String LOG_TAG = "PublicAccountsLoginFragment";
    /**
     * LOGIN_IMAGE_COUNT is the number of carousel images that play through on the login page.
     */
    private static final int LOGIN_IMAGE_COUNT = 3;

    /**
     * m_accountData is the container holding the account info while the end-user signs up.
     */
    @NotNull
    private NewAccountData m_accountData;

    /**
     * Views found and bound to in the View hierarchy.
     */
    private Button m_loginFlowButton;
    private Button m_signupFlowButton;
    private EditText m_usernameTextView;
    private EditText m_passwordTextView;
    private Button m_loginOrForgotButton;
    private Button m_newAccountNextButton;
    private ImageView m_loginImageView;

    /**
     * m_currentImageIndex is the index of the image shown, m_cycleImageTimer is the timer
     * that cycles the images.
     */
    private int m_currentImageIndex;
    @Nullable
    private Timer m_cycleImageTimer;


    /**
     * Create a new instance of this fragment with a bundle containing the new account data.
     *
     * @param accountData The NewAccountData object from which the fragment will derive.
     * @return A new instance of this fragment that is ready to use.
     */
    public static PublicAccountsLoginFragment newInstance(@NotNull NewAccountData accountData) {
        PublicAccountsLoginFragment fragment = new PublicAccountsLoginFragment();
        // Retaining the instance keeps m_accountData and the running image timer across
        // configuration changes, since onCreate and onDestroy are then not repeated for a
        // rotation.
        fragment.setRetainInstance(true);

        Bundle bundle = new Bundle(1);
        bundle.putParcelable("newAccountData", accountData);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must come from newInstance; the account data is read once here and then
        // mutated in place by the text watchers.
        m_accountData = getArguments().getParcelable("newAccountData");

        // The timer starts here, before any view exists; its first tick waits one full period, and
        // onStart shows the first image straight away.
        startCycleTimer();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        m_view = inflater.inflate(R.layout.public_accounts_login_page, container, false);
        m_view.setBackgroundColor(getResources().getColor(R.color.your511_background_color));

        String headerText = getResources().getString(R.string.publicaccounts_login_header);
        setupFragment(headerText, false);

        m_loginImageView = (ImageView) m_view.findViewById(R.id.login_image_view);

        m_loginFlowButton = (Button) m_view.findViewById(R.id.login_flow_button);
        m_loginFlowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableLoginFlow();
            }
        });
        m_signupFlowButton = (Button) m_view.findViewById(R.id.signup_flow_button);
        m_signupFlowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSignupFlow();
            }
        });
        m_newAccountNextButton = (Button) m_view.findViewById(R.id.new_public_account_next_button);
        m_newAccountNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewAccount();
            }
        });
        m_loginOrForgotButton = (Button) m_view.findViewById(R.id.public_account_login_or_forgot_button);
        m_loginOrForgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same test as setLoginOrForgotButtonText, so the action always
                // matches the label: an empty password means forgot password, anything typed means
                // login.
                if (m_accountData.getPassword().length() > 0) {
                    login();
                } else {
                    forgotPassword();
                }
            }
        });

        // The username watcher is attached before the saved name is filled in below, so setText
        // runs it and copies the name into m_accountData before the flow is chosen.
        m_usernameTextView = (EditText) m_view.findViewById(R.id.public_account_account_name_text_view);
        m_usernameTextView.addTextChangedListener(new OnTextChangedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One text field feeds both the email and the user id, so the two always hold the
                // same string.
                m_accountData.setEmail(s.toString());
                m_accountData.setUserId(s.toString());
                setNewAccountButtonState();
                setLoginOrForgotButtonText();
            }
        });
        // A blank email in the passed data falls back to the last username saved in preferences;
        // an empty string there leaves the field blank.
        String accountName = m_accountData.getEmail();
        if (accountName.length() == 0) { // get a default if there is one
            SharedPreferences settings = getActivity().getSharedPreferences("PublicAcctsPrefsKey", Context.MODE_PRIVATE);
            accountName = settings.getString("PublicAcctsUsername", "");
        }
        if (accountName.length() > 0) {
            m_usernameTextView.setText(accountName);
        }
        m_passwordTextView = (EditText) m_view.findViewById(R.id.public_account_account_password_text_view);
        m_passwordTextView.addTextChangedListener(new OnTextChangedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                m_accountData.setPassword(s.toString());
                setLoginOrForgotButtonText();
            }
        });

        addKeyboardListener();

        // Having a username, whether passed in or saved, opens the login flow; otherwise the
        // signup flow is shown.
        if (accountName.length() > 0) {
            enableLoginFlow();
        } else {
            enableSignupFlow();
        }

        return m_view;
    }

    /**
     * The method invoked that effectively converts the UI from the signup flow to the login flow.
     */
    private void enableLoginFlow() {
        m_loginFlowButton.setTextColor(Color.BLUE);
        m_loginFlowButton.setBackgroundColor(Color.WHITE);
        m_signupFlowButton.setTextColor(Color.GRAY);
        m_signupFlowButton.setBackgroundColor(Color.BLUE);
        m_newAccountNextButton.setVisibility(View.GONE);
        m_passwordTextView.setVisibility(View.VISIBLE);
        m_loginOrForgotButton.setVisibility(View.VISIBLE);
        setLoginOrForgotButtonText();

        // If the username is already filled, focus goes to the password so the user can type it
        // straight away.
        if (m_accountData.getEmail().length() > 0) {
            showKeyboard(m_passwordTextView);
        } else {
            showKeyboard(m_usernameTextView);
        }

        scrollToBottom();
    }

    /**
     * This method is used to scroll the text into view while the keyboard slides up
     * so that the end-user can always see what he or she is typing.
     */
    private void scrollToBottom() {
        // Posting defers the scroll until the current main-thread work has finished, so it reads
        // the field's bottom after the caller's visibility changes rather than in the same pass.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                EditText scrollToView = m_passwordTextView;
                // In the signup flow the password field is GONE, so the username field becomes the
                // scroll target.
                if (m_passwordTextView.getVisibility() == View.GONE) {
                    scrollToView = m_usernameTextView;
                }
                m_view.scrollTo(0, scrollToView.getBottom());
            }
        });
    }

    /**
     * The method invoked that effectively converts the UI from the login flow to the signup flow.
     */
    private void enableSignupFlow() {
        m_signupFlowButton.setTextColor(Color.BLUE);
        m_signupFlowButton.setBackgroundColor(Color.WHITE);
        m_loginFlowButton.setTextColor(Color.GRAY);
        m_loginFlowButton.setBackgroundColor(Color.BLUE);
        m_newAccountNextButton.setVisibility(View.VISIBLE);
        m_passwordTextView.setVisibility(View.GONE);
        m_loginOrForgotButton.setVisibility(View.GONE);
        setNewAccountButtonState();
    }

    /**
     * This method is called to dynamically change the text on the login or forgot button.
     * There is some business logic involved here with displaying the forgot password variant.
     */
    private void setLoginOrForgotButtonText() {
        // An empty password always leaves the button enabled as "forgot"; a typed password enables
        // "login" only when both the password and the email pass the controller's checks.
        if (m_accountData.getPassword().length() == 0) {
            m_loginOrForgotButton.setText(R.string.publicaccounts_login_forgot_button);
            m_loginOrForgotButton.setEnabled(true);
        } else {
            m_loginOrForgotButton.setText(R.string.publicaccounts_login_flow_button);

            if (PublicAccountsController.isPasswordValid(m_accountData.getPassword()) &&
                    PublicAccountsController.isValidEmail(m_accountData.getEmail())) {
                m_loginOrForgotButton.setEnabled(true);
            } else {
                m_loginOrForgotButton.setEnabled(false);
            }
        }

    }

    /**
     * The method is called to set the state of the next button. The button is disabled
     * without first entering some information at least like a username.
     */
    private void setNewAccountButtonState() {
        // Only emptiness is checked here; the email format is not validated before the next step.
        if (m_accountData.getEmail().length() == 0) {
            m_newAccountNextButton.setEnabled(false);
        } else {
            m_newAccountNextButton.setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start advances the carousel once, so the first image appears without waiting a
        // timer period; from index 0 the first start shows image 1.
        cycleImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer is only created in startCycleTimer, and cancelling it here stops the
        // background thread when the retained fragment is finally destroyed.
        if (m_cycleImageTimer != null) {
            m_cycleImageTimer.cancel();
        }
    }


    @Override
    protected void cancel() {
        super.cancel();

        PublicAccountsLoginActivity publicAccountsLoginActivity = (PublicAccountsLoginActivity) getActivity();
        // 0 is Activity.RESULT_CANCELED; success reports the same request code with RESULT_OK.
        publicAccountsLoginActivity.onActivityResult(PublicAccountsLoginActivity.PublicAccountsLoginActivityRequestCode.LOGIN_TO_YOUR511_ACTION.getValue(), 0, null);
    }

    /**
     * Login to a public account.
     */
    private void login() {
        // The progress dialog shown here is closed in onPublicAccountActionComplete on the UI
        // thread.
        dismissKeyboard();
        showProgressDialog();

        // Save a reference to our shared user account manager instance for easy access
        AppModuleConfigurator configurator = AppModuleConfigurator.getSharedInstance();
        PublicAccountsController publicAccountsController = configurator.getPublicAccountsController(getActivity());

        publicAccountsController.login(m_accountData.getEmail(), m_accountData.getPassword(), this, getActivity());
    }

    /**
     * This method is called as the completion signal back to the caller. This is the web service completion handler,
     * so we make sure to run the updates on the UI thread when we take the additional action of updating the UI.
     */
    @Override
    public void onPublicAccountActionComplete(final PublicAccountsController.PublicAccountsAction publicAccountsAction, final boolean success, @Nullable String errorMessage) {
        final String defaultError = "Unknown error. Please try again later.";
        String innerError = defaultError;
        if (errorMessage != null) {
            innerError = errorMessage;
        }

        // A final copy is needed so the anonymous Runnable below can capture the chosen message.
        final String finalInnerError = innerError;

        // The controller's completion may arrive off the main thread, so all dialog and activity
        // work is moved onto it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();

                // A sent password reset is told, not handled as a login; otherwise dismiss your View according to success flag
                if (success && publicAccountsAction == PublicAccountsController.PublicAccountsAction.FORGOT_PASSWORD) {
                    DialogMessageData config = new DialogMessageData();
                    config.setTitle(getString(R.string.publicaccounts_forgot_password_title));
                    config.setDetailMessage(getString(R.string.publicaccounts_forgot_password_message));
                    UserMessageDialogFragment.newInstance(config).show(getFragmentManager(), "UserMessageDialogFragment");
                } else if (success) {
                    PublicAccountsLoginActivity publicAccountsLoginActivity = (PublicAccountsLoginActivity) getActivity();
                    publicAccountsLoginActivity.onActivityResult(PublicAccountsLoginActivity.PublicAccountsLoginActivityRequestCode.LOGIN_TO_YOUR511_ACTION.getValue(), Activity.RESULT_OK, null);
                } else {
                    CrcLogger.LOG_ERROR(LOG_TAG, "Error logging into account - " + finalInnerError);
                    DialogMessageData config = new DialogMessageData();
                    config.setDetailMessage(finalInnerError);
                    UserMessageDialogFragment messageFragment = UserMessageDialogFragment.newInstance(config);
                    messageFragment.show(getFragmentManager(), "UserMessageDialogFragment");
                }
            }
        });
    }

    /**
     * This method triggers the next step in signing up for a Your511 account.
     * The info will be packaged up and passed back to the Activity.
     */
    private void createNewAccount() {
        PublicAccountsLoginActivity publicAccountsLoginActivity = (PublicAccountsLoginActivity) getActivity();
        // The partially filled account data (email, user id, password) is handed to the activity
        // for the next signup step.
        publicAccountsLoginActivity.onPublicAccountsActivityAction(PublicAccountsLoginActivity.PublicAccountsLoginActivityRequestCode.NEW_ACCOUNT_ACTION, m_accountData);
    }

    /**
     * Provide a forgot password option - leverage the Data Entry Dialog Fragment -
     * Bring up this dialog and then run with a callback to this fragment.
     */
    private void forgotPassword() {
        dismissKeyboard();

        AppModuleConfigurator configurator = AppModuleConfigurator.getSharedInstance();
        PublicAccountsController accountsController = configurator.getPublicAccountsController(getActivity());

        // The dialog's default is the controller's stored account email, not the username
        // currently typed in this fragment.
        PublicAccount publicAccount = accountsController.getPublicAccount();

        DataEntryDialogData config = new DataEntryDialogData();
        config.setTitle(getResources().getString(R.string.publicaccounts_forgot_password_title));
        config.setDetailMessage(getResources().getString(R.string.publicaccounts_forgot_password_message));
        config.setPositiveMessage(getResources().getString(R.string.publicaccounts_forgot_password_confirmation));
        config.setDefaultValue(publicAccount.getEmail());
        config.setShouldHaveCancelOption(true);
        config.setIsSecureText(false);

        DataEntryDialogFragment dataFragment = DataEntryDialogFragment.newInstance(config);
        // Registering this fragment routes the dialog's answer to onDataEntryDialogResult.
        dataFragment.setListener(this);
        dataFragment.show(getFragmentManager(), "DataEntryDialogFragment");
    }

    /**
     * Handle the user's input into the forgot password user interface.
     */
    @Override
    public void onDataEntryDialogResult(boolean isCancelButton, @Nullable String response, @Nullable Intent data) {
        if (!isCancelButton) {
            showProgressDialog();
            // A null response is sent as an empty string rather than being skipped.
            if (response == null) response = "";
            CrcLogger.LOG_INFO(LOG_TAG, "User forgot password. Sending email to account - " + response);

            AppModuleConfigurator configurator = AppModuleConfigurator.getSharedInstance();
            PublicAccountsController accountsController = configurator.getPublicAccountsController(getActivity());

            // The result comes back through onPublicAccountActionComplete, which closes the
            // progress dialog shown above.
            accountsController.forgotPassword(response, PublicAccountsLoginFragment.this);
        } else {
            CrcLogger.LOG_INFO(LOG_TAG, "User cancelled forgot password flow");
        }
    }

    public void startCycleTimer() {
        // The null check makes repeated calls harmless: only one timer is ever scheduled per
        // instance.
        if (m_cycleImageTimer == null) {
            // The duration is both the initial delay and the period; a value of 5000 changes the
            // image at 5 s, 10 s, 15 s and so on.
            final int durationInMills = getResources().getInteger(R.integer.camera_cycle_duration);

            // The Handler binds to the calling thread's looper, the main thread when called from
            // onCreate, while Timer tasks run on the Timer's own thread.
            Handler handler = new Handler();
            m_cycleImageTimer = new Timer();
            m_cycleImageTimer.schedule(new CycleImageTimerTask(handler),
                    durationInMills, durationInMills);
        }
    }

    /**
     * Timer task that never touches views itself; it posts cycleImage to the handler's thread on
     * every tick.
     */
    private class CycleImageTimerTask extends TimerTask {
        private final Handler m_handler;

        private CycleImageTimerTask(Handler handler) {
            m_handler = handler;
        }

        public void run() {
            m_handler.post(new Runnable() {
                public void run() {
                    cycleImage();
                }
            });
        }
    }

    /**
     * Create the name of the next image and display it in the Login View.
     */
    public void cycleImage() {
        // The index cycles 1 to LOGIN_IMAGE_COUNT: starting from 0 it runs 1, 2, 3, 1, 2, …
        m_currentImageIndex++;

        if (m_currentImageIndex > LOGIN_IMAGE_COUNT) {
            m_currentImageIndex = 1;
        }

        try {
            String target = "login_image" + m_currentImageIndex;
            // Drawables are looked up by name through reflection, so images must be named
            // login_image1 to login_image3; a missing name throws and falls back to the default
            // image.
            Field field = R.drawable.class.getField(target);
            int resourceID = field.getInt(null);
            m_loginImageView.setImageResource(resourceID);
        } catch (Exception e) {
            m_loginImageView.setImageResource(R.drawable.default_login_image);
        }
    }

}
