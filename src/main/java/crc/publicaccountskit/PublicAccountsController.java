package crc.publicaccountskit;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;

import crc.apikit.ApiResponseWrapper;
import crc.publicaccountskit.models.AlertSettings;
import crc.publicaccountskit.models.MobileCarrier;
import crc.publicaccountskit.models.NewAccountData;
import crc.publicaccountskit.models.PublicAccount;
import crc.publicaccountskit.models.PublicAccountsAuthToken;
import crc.publicaccountskit.models.json.AccountAlertSettings;
import crc.publicaccountskit.models.json.AccountEmail;
import crc.publicaccountskit.models.json.AccountName;
import crc.publicaccountskit.models.json.AccountPhone;
import crc.publicaccountskit.models.json.PublicAccountWithCredentials;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static crc.apikit.CrcLogger.LOG_ERROR;
import static crc.apikit.CrcLogger.LOG_INFO;
import static crc.apikit.CrcLogger.LOG_WARNING;
import static crc.apikit.NetworkingHelper.jsonDELETERequest;
import static crc.apikit.NetworkingHelper.jsonGETRequest;
import static crc.apikit.NetworkingHelper.jsonPOSTRequest;
import static crc.apikit.NetworkingHelper.jsonPUTRequest;

public class PublicAccountsController extends Observable implements Parcelable, Observer
{
    public static final String SHARED_PREFERENCES_KEY = "PublicAcctsPrefsKey";
    public static final String PREFS_ACCOUNT_USERNAME_KEY = "PublicAcctsUsername";
    public static final String PREFS_ACCOUNT_ID_KEY = "PublicAcctsAccountID";

    private static final String LOG_TAG = "PublicAccount";
    private static final String PUBLIC_ACCOUNTS_AUTH_TOKEN_KEY = "authToken";
    private static final String PUBLIC_ACCOUNTS_KEY = "publicAccount";
    private static final int PASSWORD_MINIMUM_LENGTH = 4;

    public interface OnPublicAccountActionListener
    {
        void onPublicAccountActionComplete(PublicAccountsAction action, boolean success, @NotNull String errorMessage);
    }

    public static boolean isValidEmail(CharSequence target)
    {
        return !StringUtils.isBlank(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isPasswordValid(@Nullable String password, @Nullable String otherPassword)
    {
        boolean result = true;
        if (StringUtils.isBlank(password))
            result = false;
        else if (password.length() < PASSWORD_MINIMUM_LENGTH)
            result = false;
        else if (!password.equals(otherPassword))
            result = false;

        return result;
    }

    public static boolean isPasswordValid(@Nullable String password)
    {
        boolean result = true;
        if (StringUtils.isBlank(password) || password.length() < PASSWORD_MINIMUM_LENGTH)
            result = false;
        return result;
    }

    /* Fields */
    @Nullable private OnPublicAccountActionListener m_listener;

    @NotNull private PublicAccount m_publicAccount;
    @NotNull private String m_baseURL;

    @Nullable private Context m_context;

    @NotNull volatile List<MobileCarrier> m_mobileCarriers;

    @NotNull protected final ExecutorService m_executorService = Executors.newSingleThreadExecutor();

    /**************************************************************************
     *
     * Constructor used to recreate our state from a parcel
     *
     *************************************************************************/
    private PublicAccountsController(@NotNull Parcel parcel)
    {
        m_publicAccount = new PublicAccount();
        m_baseURL = "";
        m_mobileCarriers = new ArrayList<>();

        Bundle bundle = parcel.readBundle(PublicAccountsController.class.getClassLoader());
        m_publicAccount = bundle.getParcelable(PUBLIC_ACCOUNTS_KEY);
        PublicAccountsAuthToken authToken = bundle.getParcelable(PUBLIC_ACCOUNTS_AUTH_TOKEN_KEY);
        m_publicAccount.setAuthToken(authToken);
    }

    /**************************************************************************
     *
     * Constructor
     *
     *************************************************************************/
    public PublicAccountsController(@NotNull String baseURL, @NotNull Context context)
    {
        m_publicAccount = new PublicAccount();
        m_baseURL = "";
        m_mobileCarriers = new ArrayList<>();

        m_baseURL = baseURL;
        retrieveMobileCarriers();
        retrievePublicAccount(context);
    }

    /**************************************************************************
     *
     * Accessors
     *
     *************************************************************************/
    public PublicAccount getPublicAccount()
    {
        return m_publicAccount;
    }

    @NotNull
    public List<MobileCarrier> getMobileCarriers()
    {
        if (m_mobileCarriers.size() == 0)
        {
            LOG_WARNING(LOG_TAG, "There was a problem retrieving mobile carriers. Trying again");
            // Retrieval may have failed last time, so try again
            retrieveMobileCarriers();
        }

        return m_mobileCarriers;
    }

    @Nullable
    public String getMobileCarrierWithId(int carrierId)
    {
        String carrierName = null;
        MobileCarrier currentCarrier;

        for (int i = 0; i < m_mobileCarriers.size() && carrierName == null; i++)
        {
            currentCarrier = m_mobileCarriers.get(i);
            if (currentCarrier.getId() == carrierId)
                carrierName = currentCarrier.getName();
        }

        return carrierName;
    }

    /**************************************************************************
     *
     * Public Methods
     *
     *************************************************************************/
    /**
     * determines if specified user is logged in
     * @param publicAccount the user to check
     * @return true is user is logged in, false if not
     */
    public boolean isLoggedIn(@NotNull PublicAccount publicAccount)
    {
        boolean loggedIn = false;
        if (publicAccount.getAuthToken().isValid())
            loggedIn = true;
        LOG_INFO(LOG_TAG, "User " + publicAccount.getId() + (loggedIn ? " is" : " is not") + " logged in" );

        return loggedIn;
    }

    /**
     * Determines if a user's account information has been retrieved
     * @param publicAccount the user to check
     * @return true if user's firstName and lastName are not empty
     */
    public boolean informationRetrieved(@NotNull PublicAccount publicAccount)
    {
        boolean retrieved = true;
        if (TextUtils.isEmpty(publicAccount.getFirstName()) || TextUtils.isEmpty(publicAccount.getLastName()))
            retrieved = false;

        return retrieved;
    }

    /**
     * Determines if a user's account is ACTIVE
     * @param publicAccount the user to check
     * @return true if the user's account is ACTIVE
     */
    public boolean isAccountActive(@NotNull PublicAccount publicAccount)
    {
        String status = publicAccount.getAccountStatus();
        return "ACTIVE".equals(status);
    }

    /**
     * Initiates the login process
     * @param username the user's e-mail address
     * @param password the user's password
     * @param listener The listener that should be notified when this action complete
     * @param context the current context
     */
    public void login(@NotNull String username, @NotNull String password, @NotNull OnPublicAccountActionListener listener
            , @NotNull Context context)
    {
        LOG_INFO(LOG_TAG, "Starting login procedure");
        m_context = context;
        PublicAccountsAuthToken authToken = m_publicAccount.getAuthToken();
        authToken.invalidate(context);
        m_listener = listener;
        authToken.addObserver(this);
        authToken.create(context, username, password);
    }

    /**
     * Called when the user edits their first and last names
     * @param firstName new first name
     * @param lastName new last name
     * @param publicAccount user making the edit
     * @param listener The listener that should be notified when this action completes
     */
    public void updatePublicAccountName(@NotNull String firstName, @NotNull String lastName
            , @NotNull PublicAccount publicAccount, @NotNull OnPublicAccountActionListener listener)
    {
        final String urlString = getURL() + "/" + publicAccount.getId() +
                "/settings/basic?authTokenId=" + publicAccount.getAuthToken().getId();

        Handler handler = new Handler();
        m_executorService.execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    AccountName name = new AccountName(firstName, lastName);
                    ApiResponseWrapper jsonResponse = jsonPUTRequest(urlString, name, PublicAccount.class);

                    // Send notification of completion back to the view
                    listener.onPublicAccountActionComplete(PublicAccountsAction.EDIT_NAME
                            , jsonResponse.wasRequestSuccessful()
                            , jsonResponse.getErrorMessage());

                    // Now notify any observers that something happened
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setChanged();
                            notifyObservers();
                        }
                    });
                }
            });
    }

    /**
     * Called when the user edits their email address
     * @param newEmail the new email address
     * @param publicAccount The user making the request
     * @param listener the Listener that should be notified when this action completes
     */
    public void updatePublicAccountEmail(@NotNull String newEmail, @NotNull PublicAccount publicAccount
        , @NotNull OnPublicAccountActionListener listener)
    {
        String urlString = getURL() + "/" + publicAccount.getId() +
                "/settings/email/change?authTokenId=" + publicAccount.getAuthToken().getId()
                + "&appContextId=fallback";

        Handler handler = new Handler();
        m_executorService.execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    AccountEmail email = new AccountEmail(newEmail);
                    ApiResponseWrapper jsonResponse = jsonPOSTRequest(urlString, email, PublicAccount.class);

                    listener.onPublicAccountActionComplete(PublicAccountsAction.EDIT_EMAIL
                        , jsonResponse.wasRequestSuccessful()
                        , jsonResponse.getErrorMessage());

                    // Now notify any observers that something happened
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setChanged();
                            notifyObservers();
                        }
                    });
                }
            });
    }

    /**
     * Called when a user changes their password
     * @param currentPassword the current password
     * @param newPassword the new password
     * @param publicAccount The account that requested the change
     * @param listener The listener that should be notified when this action completes
     */
    public void changePublicAccountPassword(@NotNull String currentPassword, @NotNull String newPassword
        , @NotNull PublicAccount publicAccount, @NotNull OnPublicAccountActionListener listener)
    {
        String urlString = getURL() + "/" + publicAccount.getId() +
                "/settings/password/change?oldPassword=" + Uri.encode(currentPassword)
                + "&newPassword=" + Uri.encode(newPassword);

        Handler handler = new Handler();
        m_executorService.execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    ApiResponseWrapper jsonResponse = jsonPOSTRequest(urlString, null, PublicAccount.class);

                    // Send notification of completion back to the view
                    listener.onPublicAccountActionComplete(PublicAccountsAction.CHANGE_PASSWORD
                            , jsonResponse.wasRequestSuccessful()
                            , jsonResponse.getErrorMessage());

                    // Now notify any observers that something happened
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setChanged();
                            notifyObservers();
                        }
                    });
                }
            });
    }

    /**
     * Called when a user forgets their password and requests a reset
     * @param email user's email address
     * @param listener The listener that should be notified when this action completes
     */
    public void forgotPassword(@NotNull String email, @NotNull OnPublicAccountActionListener listener)
    {
        String urlString = getURL() + "/password/requestReset?userId=" + Uri.encode(email) + "&appContextId=fallback";

        Handler handler = new Handler();
        m_executorService.execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    ApiResponseWrapper jsonResponse = jsonPOSTRequest(urlString, null, PublicAccount.class);

                    // Send notification of completion back to the view
                    listener.onPublicAccountActionComplete(PublicAccountsAction.FORGOT_PASSWORD
                            , jsonResponse.wasRequestSuccessful()
                            , jsonResponse.getErrorMessage());

                    // Now notify any observers that something happened
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setChanged();
                            notifyObservers();
                        }
                    });
                }
            });
    }

    /**
     * Called when a new account is being created
     * @param accountData the information related to the new account
     * @param listener The listener that should be notified when the action completes
     * @param context The current context
     */
    public void createPublicAccount(@NotNull NewAccountData accountData
                                    , @NotNull OnPublicAccountActionListener listener, @NotNull final Context context)
    {
        final String urlString = getURL() + "/createAccountAndLogin?appContextId=android";

        Handler handler = new Handler();
        m_executorService.execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Create our wrapper object
                    ApiResponseWrapper response = jsonPOSTRequest(urlString, accountData, PublicAccountWithCredentials.class);
                    String errorMessage = response.getErrorMessage();
                    boolean success = response.wasRequestSuccessful();

                    if (success)
                    {
                        Object responseObject = response.getFirstInstance();
                        if (responseObject != null && responseObject instanceof PublicAccountWithCredentials)
                        {
                            PublicAccountWithCredentials credentials = (PublicAccountWithCredentials) responseObject;

                            // The created account becomes our local user, keeping our auth token object (JSON gives none)
                            PublicAccountsAuthToken authToken = m_publicAccount.getAuthToken();
                            m_publicAccount = credentials.getPublicAccount();
                            m_publicAccount.setAuthToken(authToken);
                            authToken.updateWithInstance(credentials.getAuthToken(), context);
                        }
                        else
                        {
                            LOG_ERROR(LOG_TAG, "Unable to create PublicAccountWithCredentials instance from REST response");
                            errorMessage = "Internal error. Please try again later";
                            success = false;
                        }
                    }

                    listener.onPublicAccountActionComplete(PublicAccountsAction.CREATE_ACCOUNT
                        , success, errorMessage);

                    // Now notify any observers that something happened
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setChanged();
                            notifyObservers();
                        }
                    });
                }
            });
    }

    /**
     * Called when the user changes their alert settings
     * @param alertSettings The new alert settings
     * @param publicAccount The user that made the change
     * @param listener the listener that should be notified when this action is complete
     */
    public void updateAlertSettings(@NotNull AlertSettings alertSettings, @NotNull PublicAccount publicAccount
        , @NotNull OnPublicAccountActionListener listener)
    {
        PublicAccountsAuthToken authToken = publicAccount.getAuthToken();
        final String urlString = getURL() + "/" + publicAccount.getId() +
                "/settings/alertd?authTokenId=" + authToken.getId();

        Handler handler = new Handler();
        m_executorService.execute(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AccountAlertSettings accountAlertSettings = new AccountAlertSettings(alertSettings);
                        ApiResponseWrapper jsonResponse = jsonPUTRequest(urlString, accountAlertSettings, AlertSettings.class);

                        listener.onPublicAccountActionComplete(PublicAccountsAction.CHANGE_ALERT_SETTINGS
                            , jsonResponse.wasRequestSuccessful()
                            , jsonResponse.getErrorMessage());

                        // Now notify any observers that something happened
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setChanged();
                                notifyObservers();
                            }
                        });
                    }
                });
    }

    /**
     * Called when the user wishes to delete their account
     * @param publicAccount the account requesting the deletion
     * @param password the account's password
     * @param listener listener that should be notified when the action completes
     * @param context the current context
     */
    public void deletePublicAccount(@NotNull PublicAccount publicAccount, @NotNull String password
        , @NotNull OnPublicAccountActionListener listener, @NotNull final Context context)
    {
        final String urlString = getURL() + "/" + publicAccount.getId()
                + "?password=" + Uri.encode(password);

        Handler handler = new Handler();
        m_executorService.execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    ApiResponseWrapper jsonResponse = jsonDELETERequest(urlString, Object.class);
                    if (jsonResponse.wasRequestSuccessful())
                    {
                        // This was a success, so invalidate the old public account & allow new ones to be created
                        // Give them logged out behavior (just leave in the auth token and clear the rest)
                        PublicAccountsAuthToken authToken = publicAccount.getAuthToken();
                        authToken.invalidate(context);
                        m_publicAccount = new PublicAccount();
                        m_publicAccount.setAuthToken(authToken);
                    }

                    listener.onPublicAccountActionComplete(PublicAccountsAction.DELETE_ACCOUNT
                            , jsonResponse.wasRequestSuccessful()
                            , jsonResponse.getErrorMessage());

                    // Now notify any observers that something happened
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setChanged();
                            notifyObservers();
                        }
                    });
                }
            });
    }

    /**
     * Asks the web server to activate the specified user's account
     * @param accountId the account to activate
     * @param activationToken the activation token
     * @param listener the listener that should be notified when the action completes
     * @param context current context
     */
    public void activatePublicAccount(final int accountId, @NotNull String activationToken
                                     , @NotNull OnPublicAccountActionListener listener, @NotNull Context context)
    {
        // Clear any existing local account that doesn't match
        if (m_publicAccount.getId() != accountId)
            clearLocalPublicAccount(context);

        final String urlString = getURL() + "/" + accountId +
                "/activate?activationToken=" + activationToken;

        Handler handler = new Handler();
        m_executorService.execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    ApiResponseWrapper jsonResponse = jsonPOSTRequest(urlString, null, Boolean.class);
                    String errorMessage = jsonResponse.getErrorMessage();
                    boolean success = jsonResponse.wasRequestSuccessful();

                    if (success)
                    {
                        Object responseObject = jsonResponse.getFirstInstance();

                        if (responseObject != null && responseObject instanceof Boolean)
                        {
                            success = (Boolean) responseObject;
                            LOG_INFO(LOG_TAG, "Setting success based on Boolean " + ((success) ? "OK" : "FAILED"));
                        }
                        else
                        {
                            LOG_ERROR(LOG_TAG, "Returned instance is not a valid Boolean");
                            success = false;
                        }

                        if (!success)
                            errorMessage = "Failed to activate account. Internal error.";
                    }

                    listener.onPublicAccountActionComplete(PublicAccountsAction.ACTIVATE_ACCOUNT
                        , success, errorMessage);

                    // Now notify any observers that something happened
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setChanged();
                            notifyObservers();
                        }
                    });
                }
            });
    }

    /**
     * Sends the SMS phone settings to the server so that a verification code can be requested
     * @param publicAccount the user to request the verification code
     * @param alertSettings the settings to update with the SMS phone
     * @param listener The listener that should be notified upon completion of this action
     */
    public void requestVerificationCode(@NotNull PublicAccount publicAccount, @NotNull AlertSettings alertSettings
        , @NotNull OnPublicAccountActionListener listener)
    {
        PublicAccountsAuthToken authToken = publicAccount.getAuthToken();
        final String urlString = getURL() + "/" + publicAccount.getId() +
                "/settings/sms/change?authTokenId=" + authToken.getId() + "&appContext=fallback";

        Handler handler = new Handler();
        m_executorService.execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    AccountPhone phone = new AccountPhone(alertSettings);

                    ApiResponseWrapper jsonResponse = jsonPOSTRequest(urlString, phone, AccountPhone.class);

                    listener.onPublicAccountActionComplete(PublicAccountsAction.REQUEST_VERIFICATION_CODE
                            , jsonResponse.wasRequestSuccessful()
                            , jsonResponse.getErrorMessage());

                    // Now notify any observers that something happened
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setChanged();
                            notifyObservers();
                        }
                    });
                }
            });
    }

    /**
     * Called when the user enters their verification code
     * @param publicAccount the User trying to verify their phone
     * @param verificationCode The code the user entered to verify their phone
     * @param listener The listener that should be notified when this action completes
     */
    public void verifyPhone(@NotNull PublicAccount publicAccount, @NotNull String verificationCode
        , @NotNull OnPublicAccountActionListener listener)
    {
        PublicAccountsAuthToken authToken = publicAccount.getAuthToken();
        final String urlString = getURL() + "/" + publicAccount.getId() +
                "/settings/sms/verify?authTokenId=" + authToken.getId() + "&verificationCode=" + verificationCode;

        Handler handler = new Handler();
        m_executorService.execute(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ApiResponseWrapper jsonResponse = jsonPOSTRequest(urlString, null, Object.class);

                        listener.onPublicAccountActionComplete(PublicAccountsAction.VERIFY_PHONE
                                , jsonResponse.wasRequestSuccessful()
                                , jsonResponse.getErrorMessage());

                        // Now notify any observers that something happened
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setChanged();
                                notifyObservers();
                            }
                        });
                    }
                });
    }

    /**
     * Called by auth token (for login) and self (for retrieving user data)
     * @param observable the object that updated this one
     * @param data data passed by the observable
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (observable.getClass().equals(PublicAccountsAuthToken.class))
        {
            // Log in has completed, now retrieve the information
            if (m_publicAccount.getAuthToken().isValid() && m_context != null)
            {
                addObserver(this);
                retrievePublicAccount(m_context);
            }
            else
            {
                String errorMessage = "Unable to log in. Please try again later.";
                if (m_context != null)
                    errorMessage = m_context.getString(R.string.public_accounts_unable_to_login_message);

                if (m_listener != null)
                {
                    m_listener.onPublicAccountActionComplete(PublicAccountsAction.LOGIN, false, errorMessage);
                    m_publicAccount.getAuthToken().deleteObserver(this);
                }
                LOG_ERROR(LOG_TAG, "Login attempt failed!");
            }
        }
        else if (observable.getClass().equals(PublicAccountsController.class))
        {
            // We have just finished retrieving our user's information, either do logged in behavior or show error message
            // If we have a valid auth token, then we are logged in
            if (m_publicAccount.getAuthToken().isValid())
            {
                // Once a user is notified of their PublicAccount, all of its data members should be set,
                //  so stop listening to the auth token
                m_publicAccount.getAuthToken().deleteObserver(this);
                deleteObserver(this);

                if (m_listener != null)
                    m_listener.onPublicAccountActionComplete(PublicAccountsAction.LOGIN, true, "");
            }
            else
            {
                String errorMessage = "Unable to retrieve account information. Please try again later.";
                if (m_context != null)
                    errorMessage = m_context.getString(R.string.public_accounts_unable_to_retrieve_account_message);

                if (m_listener != null)
                    m_listener.onPublicAccountActionComplete(PublicAccountsAction.LOGIN, false, errorMessage);

                LOG_ERROR(LOG_TAG, "Attempt to retrieve public account information failed!");
            }
        }
    }

    /**
     * Requests the specified user's information from the server (will be stored in m_publicAccount)
     * @param publicAccount the account you want to pull data from
     * @param listener The listener that should be notified when this action completes
     * @param context The current context
     */
    public void retrievePublicAccount(@NotNull PublicAccount publicAccount
        , @NotNull OnPublicAccountActionListener listener, @NotNull final Context context)
    {
        LOG_INFO(LOG_TAG, "Attempting requested retrieval of public account " + publicAccount.getId());
        if (publicAccount.getAuthToken().isValid())
        {
            final String urlString;
            try
            {
                urlString = getURL() + "/" + publicAccount.getAuthToken().getAccountId() + "?authTokenId=" + publicAccount.getAuthToken().getId();

                // Need to run this in a separate thread from the view
                Handler handler = new Handler();
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ApiResponseWrapper response = jsonGETRequest(urlString, PublicAccount.class);
                        buildPublicAccount(context, response, listener);

                        // Now notify any observers that something happened
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setChanged();
                                notifyObservers();
                            }
                        });
                    }
                }).start();
            }
            catch (Exception e)
            {
                LOG_ERROR(LOG_TAG, "Error retrieving public account " + e);
                publicAccount.getAuthToken().invalidate(context);
            }
        }
    }

    /**************************************************************************
     *
     * Private Methods
     *
     *************************************************************************/
    /**
     * Rebuilds our local user from the stored auth token and, if the token is valid, automatically fills
     * in our user data. This version is slightly different from the one the requires a public account be passed in.
     * @param context the current context
     */
    private void retrievePublicAccount(@NotNull Context context)
    {
        // Create a new public account with this auth token as its means to persist
        m_publicAccount = new PublicAccount();
        PublicAccountsAuthToken authToken = new PublicAccountsAuthToken(m_baseURL, context);
        m_publicAccount.setAuthToken(authToken);

        // Try to retrieve the email from shared preferences, since we can retrieve everything else from auth token
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String username = sharedPreferences.getString(PREFS_ACCOUNT_USERNAME_KEY, "");
        m_publicAccount.setEmail(username);

        if (authToken.isValid())
        {
            final String urlString;
            try
            {
                urlString = m_baseURL + "/accounts/" + authToken.getAccountId() + "?authTokenId=" + authToken.getId();

                // Need to run this in a separate thread from the view
                Handler handler = new Handler();
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ApiResponseWrapper response = jsonGETRequest(urlString, PublicAccount.class);
                        buildPublicAccount(context, response, null);
                        // Now notify any observers that something happened
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setChanged();
                                notifyObservers();
                            }
                        });
                    }
                }).start();
            }
            catch (Exception e)
            {
                LOG_ERROR(LOG_TAG, "Error retrieving public account " + e);
                authToken.invalidate(context);
            }
        }
    }

    /**
     * Called when we have pulled down our user's data from the server
     * @param context the current context
     * @param response result of our server call. Should contain our PublicAccount object
     * @param listener the OnPublicAccountActionListener for our listener
     */
    private void buildPublicAccount(@NotNull Context context, @NotNull ApiResponseWrapper response
        , @Nullable OnPublicAccountActionListener listener)
    {
        boolean success = false;
        String errorMessage = "";

        if (response.wasRequestSuccessful())
        {
            success = response.wasRequestSuccessful();

            Object responseObject = response.getFirstInstance();
            if (responseObject != null && responseObject instanceof PublicAccount)
            {
                // Store our auth token for re-attachment
                PublicAccountsAuthToken existingAuthToken = m_publicAccount.getAuthToken();

                m_publicAccount = (PublicAccount) responseObject;

                // Add in our old auth token
                m_publicAccount.setAuthToken(existingAuthToken);

                // A stored phone number is treated as verified
                if (m_publicAccount.getAlertSettings().getPhoneNumber().length() > 0)
                    m_publicAccount.getAlertSettings().setPhoneVerificationStatus(AlertSettings.PhoneVerificationStatus.VERIFIED);
                else
                    m_publicAccount.getAlertSettings().setPhoneVerificationStatus(AlertSettings.PhoneVerificationStatus.INVALID_PHONE_NUMBER);

                SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
                sharedPreferences.edit().putString(PREFS_ACCOUNT_USERNAME_KEY, m_publicAccount.getUserId()).apply();
            }
            else
            {
                LOG_ERROR(LOG_TAG, "Error parsing json response from server. Logging user out");
                success = false;
                m_publicAccount.getAuthToken().invalidate(context);
                errorMessage = context.getString(R.string.public_accounts_unable_to_retrieve_account_message);
            }
        }
        else
        {
            LOG_ERROR(LOG_TAG, "Error retrieving public account. Reason " + response.getErrorMessage());
            if (response.getCode() == 401 || response.getCode() == 404)
            {
                m_publicAccount.getAuthToken().invalidate(context);
                errorMessage = response.getErrorMessage();
            }
            else
                errorMessage = context.getString(R.string.public_accounts_unable_to_retrieve_account_message);
        }

        if (listener != null)
            listener.onPublicAccountActionComplete(PublicAccountsAction.RETRIEVE_ACCOUNT_INFO, success, errorMessage);
    }

    /**
     * Returns base URL specific to the user's accounts
     */
    private String getURL()
    {
        return m_baseURL + "/accounts";
    }

    /**
     * retrieves the list of mobile carriers from the server and stores them in m_mobileCarriers
     */
    public void retrieveMobileCarriers()
    {
        try
        {
            final String urlString = m_baseURL + "/mobileCarriers";

            Handler handler = new Handler();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    ApiResponseWrapper response = jsonGETRequest(urlString, MobileCarrier.class);
                    List<MobileCarrier> responseObjects = (List<MobileCarrier>) response.getObjectArray();
                    if (responseObjects != null)
                    {
                        List<MobileCarrier> carriers = new ArrayList<>(responseObjects.size());

                        // For each item in the json array, create a mobile carrier and add it to our list
                        for (Object instance : responseObjects)
                        {
                            if (instance instanceof MobileCarrier)
                            {
                                MobileCarrier mobileCarrier = (MobileCarrier) instance;
                                carriers.add(mobileCarrier);
                                LOG_INFO(LOG_TAG, "Mobile Carrier(" + mobileCarrier.getName()
                                        + ") has id (" + mobileCarrier.getId() + ")");
                            }
                        }
                        m_mobileCarriers = carriers;
                    }
                    else
                    {
                        m_mobileCarriers = new ArrayList<>();
                        LOG_ERROR(LOG_TAG, "Error casting our response object to a JSONArray for mobile carriers!");
                    }

                    // Now notify any observers that something happened
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setChanged();
                            notifyObservers();
                        }
                    });
                }
            }).start();
        }
        catch (Exception e)
        {
            LOG_ERROR(LOG_TAG, "Error retrieving mobile carriers " + e);
        }
    }

    /**
     * clears out our local user's data. The auth token instance is kept but invalidated
     */
    private void clearLocalPublicAccount(@NotNull Context context)
    {
        PublicAccountsAuthToken authToken = m_publicAccount.getAuthToken();
        authToken.invalidate(context);
        m_publicAccount = new PublicAccount();
        m_publicAccount.setAuthToken(authToken);
    }

    /**************************************************************************
     *
     * Parcelable
     *
     *************************************************************************/
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i)
    {
        Bundle bundle = new Bundle(2);
        bundle.putParcelable(PUBLIC_ACCOUNTS_AUTH_TOKEN_KEY, m_publicAccount.getAuthToken());
        bundle.putParcelable(PUBLIC_ACCOUNTS_KEY, m_publicAccount);
        parcel.writeBundle(bundle);
    }

    public static final Creator<PublicAccountsController> CREATOR = new Creator<PublicAccountsController>()
    {
        @Override
        public PublicAccountsController createFromParcel(@NotNull Parcel in)
        {
            return new PublicAccountsController(in);
        }

        @Override
        public PublicAccountsController[] newArray(int size)
        {
            return new PublicAccountsController[size];
        }
    };

    public enum PublicAccountsAction
    {
        LOGIN
        , EDIT_NAME
        , EDIT_EMAIL
        , CHANGE_PASSWORD
        , FORGOT_PASSWORD
        , CHANGE_ALERT_SETTINGS
        , VERIFY_PHONE
        , REQUEST_VERIFICATION_CODE
        , VERIFICATION_COMPLETE
        , CREATE_ACCOUNT
        , DELETE_ACCOUNT
        , RETRIEVE_ACCOUNT_INFO
        , LOGOUT
        , ACTIVATE_ACCOUNT
    }
}
