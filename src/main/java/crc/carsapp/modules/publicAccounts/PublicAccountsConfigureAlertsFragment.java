/*
 * Lets the user pick one of four SMS report levels and turn statewide emergency messages on or
 * off, editing a local AlertSettings taken from the fragment arguments. Button taps go through
 * enableAlertSettings and switch changes go through the switch listener. Both write into the local
 * settings and call validateForm, which enables Save only while those settings differ from the
 * ones on the controller's current public account. save sends the local settings to the controller
 * with this fragment as the listener. onPublicAccountActionComplete then, on success only, stores
 * them on the account and reports RESULT_OK to the parent activity; cancel reports RESULT_CANCELED
 * with the same local settings.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.AlertSettings;
import crc.publicaccountskit.models.PublicAccount;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublicAccountsConfigureAlertsFragment extends PublicAccountsSaveableFragment
{
    /**
     * Tag passed to CrcLogger for every log line written by this fragment.
     */
    private static String LOG_TAG = "PublicAccountsConfigureAlertsFragment";
    @NotNull
    Button m_criticalAlertsButton;
    @NotNull
    Button m_urgentAlertsButton;
    @NotNull
    Button m_routineAlertsButton;
    @NotNull
    Button m_allAlertsButton;
    @NotNull
    TextView m_highNumberOfAlertsTextView;
    @NotNull
    Switch m_statewideEmergencySwitch;
    /**
     * Working copy that all edits write into; the default instance is replaced in onCreate by the
     * one read from the arguments.
     */
    @NotNull
    private AlertSettings m_localAlertSettings = new AlertSettings();

    /**
     * The fragment must be built here, because onCreate reads the "alertSettings" argument
     * unconditionally and getArguments() returns null for a fragment that was never given
     * arguments.
     */
    public static PublicAccountsConfigureAlertsFragment newInstance(@NotNull AlertSettings alertSettings)
    {
        PublicAccountsConfigureAlertsFragment frag = new PublicAccountsConfigureAlertsFragment();
        // A retained instance keeps its fields, including the edited settings, across
        // configuration changes, and onCreate is not called again for it.
        frag.setRetainInstance(true);
        Bundle arguments = new Bundle(1);
        // The arguments hold the result of copy(), not the caller's object.
        AlertSettings copiedAlertSettings = alertSettings.copy();
        arguments.putParcelable("alertSettings", copiedAlertSettings);
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_localAlertSettings = getArguments().getParcelable("alertSettings");
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        m_view = inflater.inflate(R.layout.public_accounts_configure_alert_settings, container, false);
        setupFragment(getResources().getString(R.string.publicaccounts_my_alerts_header), true);

        // Configure possible alert?
        m_criticalAlertsButton = (Button)m_view.findViewById(R.id.public_accounts_critical_reports_button);
        // Each button's text comes from its enum level's label, so button captions and stored
        // levels stay paired.
        m_criticalAlertsButton.setText(AlertSettings.SMSReportLevel.CRITICAL.getLabel());
        m_criticalAlertsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enableAlertSettings(AlertSettings.SMSReportLevel.CRITICAL);
            }
        });
        m_urgentAlertsButton = (Button)m_view.findViewById(R.id.public_accounts_urgent_reports_button);
        m_urgentAlertsButton.setText(AlertSettings.SMSReportLevel.URGENT.getLabel());
        m_urgentAlertsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enableAlertSettings(AlertSettings.SMSReportLevel.URGENT);
            }
        });
        m_routineAlertsButton = (Button)m_view.findViewById(R.id.public_accounts_routine_reports_button);
        m_routineAlertsButton.setText(AlertSettings.SMSReportLevel.ROUTINE.getLabel());
        m_routineAlertsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enableAlertSettings(AlertSettings.SMSReportLevel.ROUTINE);
            }
        });
        m_allAlertsButton = (Button)m_view.findViewById(R.id.public_accounts_all_reports_button);
        m_allAlertsButton.setText(AlertSettings.SMSReportLevel.ALL.getLabel());
        m_allAlertsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enableAlertSettings(AlertSettings.SMSReportLevel.ALL);
            }
        });

        // High number of messages?
        m_highNumberOfAlertsTextView = (TextView)m_view.findViewById(R.id.public_accounts_my_alerts_high_number_of_messages_text_view);

        // Statewide emergency?
        m_statewideEmergencySwitch = (Switch)m_view.findViewById(R.id.public_accounts_my_alerts_statewide_emergency_switch);
        // The initial state is applied before the listener is attached, so filling the view does
        // not log a toggle or write back into the settings.
        m_statewideEmergencySwitch.setChecked(m_localAlertSettings.getSendStatewideMessages());
        m_statewideEmergencySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Copies the switch's new state into the model, whether it was tapped or slid.
                CrcLogger.LOG_INFO(LOG_TAG, "Statewide emergency setting toggled");
                m_localAlertSettings.setSendStatewideMessages(isChecked);
                validateForm();
            }
        });

        // Save starts disabled; the enableAlertSettings call below runs validateForm, which
        // re-enables it only if the arguments already differ from the account's stored settings.
        disableSaveButton();

        // Set up the initial state of the settings page from the passed in alert settings
        enableAlertSettings(m_localAlertSettings.getSMSReportLevel());

        return m_view;
    }

    @Override
    protected void save()
    {
        super.save();

        CrcLogger.LOG_INFO(LOG_TAG, "Saving our alert settings!");
        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        PublicAccount publicAccount = controller.getPublicAccount();
        // Passes this fragment as the callback, so the outcome arrives in
        // onPublicAccountActionComplete below.
        controller.updateAlertSettings(m_localAlertSettings, publicAccount, this);
    }

    @Override
    public void onPublicAccountActionComplete(final PublicAccountsController.PublicAccountsAction action, final boolean successful, @Nullable String errorMessage)
    {
        super.onPublicAccountActionComplete(action, successful, errorMessage);

        // The work is posted to the main looper so the view and activity calls run on the UI
        // thread, whichever thread delivers the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {

                // On failure nothing is done here beyond the inherited handling, so the user stays
                // on the form with their edits.
                if (successful) {

                    // Update the public account object with the reports settings
                    PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
                    PublicAccount publicAccount = controller.getPublicAccount();
                    // After this the account holds the edited settings, so a later validateForm
                    // would find them equal and disable Save.
                    publicAccount.setAlertSettings(m_localAlertSettings);

                    Intent resultData = new Intent();
                    resultData.putExtra("alertSettings", m_localAlertSettings);
                    // The host activity must be a PublicAccountsMyAlertsActivity, or this cast
                    // throws; the result is delivered by calling its onActivityResult directly.
                    PublicAccountsMyAlertsActivity parentActivity = (PublicAccountsMyAlertsActivity)getActivity();
                    parentActivity.onActivityResult(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.CHANGE_ALERT_SETTINGS.getValue(), Activity.RESULT_OK, resultData);
                }
            }
        });
    }

    @Override
    protected void cancel()
    {
        super.cancel();

        Intent resultData = new Intent();
        resultData.putExtra("alertSettings", m_localAlertSettings);
        // Same cast requirement as in the success path; the local settings are sent back even
        // though the result is RESULT_CANCELED.
        PublicAccountsMyAlertsActivity parentActivity = (PublicAccountsMyAlertsActivity)getActivity();
        parentActivity.onActivityResult(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.CHANGE_ALERT_SETTINGS.getValue(), Activity.RESULT_CANCELED, resultData);
    }

    /**
     * Records the chosen level, highlights only its button and shows the volume warning for the
     * two broad levels. Example: ROUTINE highlights only the routine button and shows the warning
     * with 20 px bottom padding; CRITICAL highlights only the critical button and hides the
     * warning with 8 px padding. An unmatched level leaves all four buttons unhighlighted.
     */
    private void enableAlertSettings(AlertSettings.SMSReportLevel smsReportLevel)
    {
        boolean isCriticalAlertsEnabled = false;
        boolean isUrgentAlertsEnabled = false;
        boolean isRoutineAlertsEnabled = false;
        boolean isAllAlertsEnabled = false;
        boolean showHighNumberOfMessagesWarning = false;
        m_localAlertSettings.setSMSReportLevel(smsReportLevel);

        switch (smsReportLevel)
        {
            case CRITICAL:
                isCriticalAlertsEnabled = true;
                break;
            case URGENT:
                isUrgentAlertsEnabled = true;
                break;
            case ROUTINE:
                isRoutineAlertsEnabled = true;
                showHighNumberOfMessagesWarning = true;
                break;
            case ALL:
                isAllAlertsEnabled = true;
                showHighNumberOfMessagesWarning = true;
                break;
            default:
                break;
        }

        // Update the individual buttons to match the messages selected
        setButtonSelected(m_criticalAlertsButton, isCriticalAlertsEnabled);
        setButtonSelected(m_urgentAlertsButton, isUrgentAlertsEnabled);
        setButtonSelected(m_routineAlertsButton, isRoutineAlertsEnabled);
        setButtonSelected(m_allAlertsButton, isAllAlertsEnabled);

        // Turn on or off the "such much SMS" message
        if (showHighNumberOfMessagesWarning)
        {
            // Only show warning for a specific message type.
            m_highNumberOfAlertsTextView.setVisibility(View.VISIBLE);
            // setPadding takes pixels; the larger bottom padding separates the visible warning
            // from what follows.
            m_highNumberOfAlertsTextView.setPadding(8, 10, 8, 20);
        }
        else
        {
            // INVISIBLE, unlike GONE, keeps the text view's space in the layout, so the controls
            // below do not shift when the warning toggles.
            m_highNumberOfAlertsTextView.setVisibility(View.INVISIBLE);
            m_highNumberOfAlertsTextView.setPadding(8, 10, 8, 8);
        }

        validateForm();
    }

    /**
     * A selected button uses the app button color as its background with white text, and an
     * unselected one swaps the two colors.
     */
    private void setButtonSelected(Button button, boolean selected)
    {
        if (selected)
        {
            button.setBackgroundColor(getResources().getColor(R.color.your511_button_color));
            button.setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
            button.setBackgroundColor(getResources().getColor(R.color.white));
            button.setTextColor(getResources().getColor(R.color.your511_button_color));
        }
    }

    @Override
    protected void validateForm()
    {
        // We always enable the submit button if the alert settings have changed
        PublicAccountsController controller = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        PublicAccount publicAccount = controller.getPublicAccount();
        // Example: the account stores CRITICAL and the user taps URGENT, so the settings are no
        // longer equal and Save is enabled.
        if (!m_localAlertSettings.equals(publicAccount.getAlertSettings()))
        {
            enableSaveButton();
        }
        else
        {
            disableSaveButton();
        }
    }
}
