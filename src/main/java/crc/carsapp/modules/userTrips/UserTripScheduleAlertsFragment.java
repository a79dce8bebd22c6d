/*
 * Lets the user edit how and when alerts for one saved trip are sent: by email, by SMS, within a
 * start and end time window, and on chosen weekdays. The trip arrives through the arguments
 * bundle, and onCreateView builds a working schedule from it that every switch and time picker
 * then changes. Picked times come back through onActivityResult, which stores them and re-runs
 * validateForm to enable or disable saving. save hands the working schedule to the trips
 * controller with this fragment as listener, and onUserTripActionComplete then either returns to
 * the host activity or shows the error; cancel returns without sending anything.
 */
package crc.carsapp.modules.userTrips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.AlertSettings;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.DateEntryDialogFragment;
import crc.uikit.DialogMessageData;
import crc.uikit.SaveableFragment;
import crc.uikit.UserMessageDialogFragment;
import crc.usertripskit.UserTripViewHelper;
import crc.usertripskit.UserTripsController;
import crc.usertripskit.models.AlertSchedule;
import crc.usertripskit.models.UserTrip;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserTripScheduleAlertsFragment extends SaveableFragment implements UserTripsController.OnUserTripActionListener
{
    /**
     * Key that newInstance writes the trip under and onCreate reads it back with; both sides must
     * use the same string.
     */
    private static final String USER_TRIP_KEY = "userTrip";
    /**
     * Tag used for every CrcLogger message written by this class.
     */
    private static String LOG_TAG = "PublicAccountEditNameFragment";

    /**
     * Working schedule that all switches and pickers change and that save sends; onCreateView
     * replaces this initial value before any handler can run.
     */
    @NotNull
    private AlertSchedule m_localAlertSchedule = new AlertSchedule();
    /**
     * Trip being edited, set in onCreate from the arguments; onCreateView, save, cancel and the
     * completion callback all read it.
     */
    @NotNull
    private UserTrip m_userTrip;

    /**
     * Puts the trip in the arguments so onCreate can read it back; setRetainInstance(true) keeps
     * this instance, and with it m_localAlertSchedule, across configuration changes.
     */
    public static UserTripScheduleAlertsFragment newInstance(@NotNull UserTrip userTrip)
    {
        UserTripScheduleAlertsFragment fragment = new UserTripScheduleAlertsFragment();
        fragment.setRetainInstance(true);

        Bundle bundle = new Bundle(1);
        bundle.putParcelable(USER_TRIP_KEY, userTrip);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Depends on the fragment having been made by newInstance: otherwise getArguments()
        // returns null and this line throws.
        m_userTrip = getArguments().getParcelable(USER_TRIP_KEY);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view is kept in m_view so onActivityResult can find the time labels again later.
        m_view = inflater.inflate(R.layout.your511_schedule_alerts_fragment, container, false);
        setupFragment(getResources().getString(R.string.your511_schedule_alerts_title), true);

        // Get our alert schedule if we have one, or create one if we don't
        AlertSchedule existingSchedule = m_userTrip.getTripAlertSchedule();
        // Runs every time the view is created, so re-creating the view rebuilds the working
        // schedule from the trip and drops any edits that were not saved.
        if (existingSchedule != null)
        {
            m_localAlertSchedule = existingSchedule.copy();
        }
        else
        {
            m_localAlertSchedule = AlertSchedule.defaultAlertSchedule();
        }

        // Get our public account
        PublicAccountsController publicAccountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        final PublicAccount publicAccount = publicAccountsController.getPublicAccount();

        Switch emailSwitch = (Switch) m_view.findViewById(R.id.your511_schedule_alerts_email);
        emailSwitch.setText(publicAccount.getEmail());
        // Each switch starts from the working schedule, and its click handler flips the schedule's
        // flag instead of reading isChecked, so switch and schedule agree only because both start
        // equal and every click toggles both.
        emailSwitch.setChecked(m_localAlertSchedule.getSendEmail());
        emailSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Send alerts to email toggled");
                boolean currValue = m_localAlertSchedule.getSendEmail();
                m_localAlertSchedule.setSendEmail(!currValue);
            }
        });

        Switch phoneSwitch = (Switch) m_view.findViewById(R.id.your511_schedule_alerts_phone);
        // The phone switch is only offered for a verified number; otherwise it is hidden, but the
        // copy's sendSms value is left as it is and is still sent on save.
        if (publicAccount.getAlertSettings().getVerificationStatus() == AlertSettings.PhoneVerificationStatus.VERIFIED)
        {
            phoneSwitch.setText(publicAccount.getAlertSettings().formattedPhoneNumber());
            phoneSwitch.setChecked(m_localAlertSchedule.getSendSms());
            phoneSwitch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CrcLogger.LOG_INFO(LOG_TAG, "Send alerts to phone toggled");
                    boolean currValue = m_localAlertSchedule.getSendSms();
                    m_localAlertSchedule.setSendSms(!currValue);
                }
            });
        }
        else
        {
            phoneSwitch.setVisibility(View.GONE);
        }

        TextView startTimeTextView = (TextView) m_view.findViewById(R.id.your511_schedule_alerts_start);
        // Start and end labels are rendered from the millisecond values; tapping either one opens
        // a picker whose result is handled in onActivityResult.
        startTimeTextView.setText(UserTripViewHelper.convertTimeToString(m_localAlertSchedule.getStartTimeInMilliseconds()));
        startTimeTextView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setAlertStartTime(v);
            }
        });

        TextView endTimeTextView = (TextView) m_view.findViewById(R.id.your511_schedule_alerts_end);
        endTimeTextView.setText(UserTripViewHelper.convertTimeToString(m_localAlertSchedule.getEndTimeInMilliseconds()));
        endTimeTextView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setAlertEndTime(v);
            }
        });


        // Each weekday switch follows the same pattern: its initial state comes from
        // isAlertActiveForDay with the enum's getDay() value, and each click flips that same day.
        Switch monday = (Switch) m_view.findViewById(R.id.your511_schedule_alerts_monday);
        monday.setChecked(m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.MONDAY.getDay()));
        monday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Monday alerts setting toggled");
                boolean currValue = m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.MONDAY.getDay());
                // setAlertStatusForDay takes the new status first and the day second.
                m_localAlertSchedule.setAlertStatusForDay(!currValue, AlertSchedule.AlertDaysOfWeek.MONDAY.getDay());
            }
        });

        Switch tuesday = (Switch) m_view.findViewById(R.id.your511_schedule_alerts_tuesday);
        tuesday.setChecked(m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.TUESDAY.getDay()));
        tuesday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Tuesday alerts setting toggled");
                boolean currValue = m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.TUESDAY.getDay());
                m_localAlertSchedule.setAlertStatusForDay(!currValue, AlertSchedule.AlertDaysOfWeek.TUESDAY.getDay());
            }
        });

        Switch wednesday = (Switch) m_view.findViewById(R.id.your511_schedule_alerts_wednesday);
        wednesday.setChecked(m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.WEDNESDAY.getDay()));
        wednesday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Wednesday alerts setting toggled");
                boolean currValue = m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.WEDNESDAY.getDay());
                m_localAlertSchedule.setAlertStatusForDay(!currValue, AlertSchedule.AlertDaysOfWeek.WEDNESDAY.getDay());
            }
        });

        Switch thursday = (Switch) m_view.findViewById(R.id.your511_schedule_alerts_thursday);
        thursday.setChecked(m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.THURSDAY.getDay()));
        thursday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Thursday alerts setting toggled");
                boolean currValue = m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.THURSDAY.getDay());
                m_localAlertSchedule.setAlertStatusForDay(!currValue, AlertSchedule.AlertDaysOfWeek.THURSDAY.getDay());
            }
        });

        Switch friday = (Switch) m_view.findViewById(R.id.your511_schedule_alerts_friday);
        friday.setChecked(m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.FRIDAY.getDay()));
        friday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Friday alerts setting toggled");
                boolean currValue = m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.FRIDAY.getDay());
                m_localAlertSchedule.setAlertStatusForDay(!currValue, AlertSchedule.AlertDaysOfWeek.FRIDAY.getDay());
            }
        });

        Switch saturday = (Switch) m_view.findViewById(R.id.your511_schedule_alerts_saturday);
        saturday.setChecked(m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.SATURDAY.getDay()));
        saturday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Saturday alerts setting toggled");
                boolean currValue = m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.SATURDAY.getDay());
                m_localAlertSchedule.setAlertStatusForDay(!currValue, AlertSchedule.AlertDaysOfWeek.SATURDAY.getDay());
            }
        });

        Switch sunday = (Switch) m_view.findViewById(R.id.your511_schedule_alerts_sunday);
        sunday.setChecked(m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.SUNDAY.getDay()));
        sunday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Sunday alerts setting toggled");
                boolean currValue = m_localAlertSchedule.isAlertActiveForDay(AlertSchedule.AlertDaysOfWeek.SUNDAY.getDay());
                m_localAlertSchedule.setAlertStatusForDay(!currValue, AlertSchedule.AlertDaysOfWeek.SUNDAY.getDay());
            }
        });

        // Return our view
        return m_view;
    }

    /**
     * onActivityResult compares requestCode with ALERT_START_TIME, the same value given to the
     * dialog here, to tell a start-time result from an end-time one; the 0 passed to
     * setTargetFragment plays no part in that match.
     */
    public void setAlertStartTime(View view)
    {
        // The picker works in seconds, so milliseconds are divided down; integer division drops
        // any remainder, e.g. 30,600,500 ms becomes 30,600 s.
        long currentStart = m_localAlertSchedule.getStartTimeInMilliseconds()/1000;
        DateEntryDialogFragment dialogFragment = DateEntryDialogFragment.newInstance(getString(R.string.your511_schedule_alerts_start_time), currentStart, UserTripsController.UserTripActivityRequestCode.ALERT_START_TIME.getValue());
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), "DateEntryDialogFragment");
    }

    public void setAlertEndTime(View view)
    {
        // Same conversion as the start time, e.g. 61,200,000 ms becomes 61,200 s; ALERT_END_TIME
        // routes the result to the end-time branch.
        long currentEnd = m_localAlertSchedule.getEndTimeInMilliseconds()/1000;
        DateEntryDialogFragment dialogFragment = DateEntryDialogFragment.newInstance(getString(R.string.your511_schedule_alerts_end_time), currentEnd, UserTripsController.UserTripActivityRequestCode.ALERT_END_TIME.getValue());
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), "DateEntryDialogFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK are ignored, leaving the schedule and labels unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == UserTripsController.UserTripActivityRequestCode.ALERT_START_TIME.getValue())
            {
                // The extra holds seconds and is scaled back to milliseconds, e.g. 30,600 s is
                // stored as 30,600,000 ms; a missing extra gives 0.
                long startTimeInSeconds = data.getLongExtra("date", 0L);
                m_localAlertSchedule.setStartTimeInMilliseconds(startTimeInSeconds * 1000);

                TextView startTimeTextView = (TextView) m_view.findViewById(R.id.your511_schedule_alerts_start);
                startTimeTextView.setText(UserTripViewHelper.convertTimeToString(m_localAlertSchedule.getStartTimeInMilliseconds()));
                // Re-checking after each pick keeps the save button in step with the new window.
                validateForm();
            }
            else if (requestCode == UserTripsController.UserTripActivityRequestCode.ALERT_END_TIME.getValue())
            {
                long endTimeInSeconds = data.getLongExtra("date", 0L);
                m_localAlertSchedule.setEndTimeInMilliseconds(endTimeInSeconds * 1000);

                TextView endTimeTextView = (TextView) m_view.findViewById(R.id.your511_schedule_alerts_end);
                endTimeTextView.setText(UserTripViewHelper.convertTimeToString(m_localAlertSchedule.getEndTimeInMilliseconds()));
                // Same as the start branch: store the time in milliseconds, redraw the label, then
                // re-check the window.
                validateForm();
            }
        }
    }

    @Override
    protected void save()
    {
        super.save();
        CrcLogger.LOG_INFO(LOG_TAG, "Saving our updated trip alert schedule!");

        // Get our public account and warn the user if it isn't active
        PublicAccountsController publicAccountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        PublicAccount publicAccount = publicAccountsController.getPublicAccount();
        // The inactive-account message is only a notice: the update below is still sent either
        // way.
        if (!publicAccountsController.isAccountActive(publicAccount))
        {
            DialogMessageData config = new DialogMessageData();
            config.setDetailMessage(getString(R.string.your511_alerts_not_sent_account_not_active_message));
            UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
            dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
        }

        UserTripsController controller = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
        // Passing this as listener routes the outcome to onUserTripActionComplete.
        controller.updateTripAlertSchedule(m_localAlertSchedule, m_userTrip, publicAccount, this);
    }

    /**
     * Only SCHEDULE_ALERTS results are handled. The host activity is checked before posting and
     * again inside the runnable, because the fragment may be detached in between.
     */
    @Override
    public void onUserTripActionComplete(UserTripsController.UserTripsControllerAction action, final boolean successful, final int tripId, @NotNull final String errorMessage)
    {
        if (action == UserTripsController.UserTripsControllerAction.SCHEDULE_ALERTS)
        {
            Activity hostActivity = getActivity();
            if (hostActivity == null)
            {
                return;
            }
            hostActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (getActivity() == null)
                    {
                        return;
                    }
                    // The progress dialog is closed on both success and failure.
                    closeProgressDialog();
                    if (successful)
                    {
                        // Close our trip alert schedule settings since we updated it successfully
                        UserTripsActivity activity = (UserTripsActivity) getActivity();
                        // On success control goes back to UserTripsActivity with ALERTS_UPDATED
                        // and the id of m_userTrip; the callback's tripId argument is not used.
                        activity.onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode.ALERTS_UPDATED, m_userTrip.getTripId());
                    }
                    else
                    {
                        // On failure the screen stays open with the edited schedule and shows the
                        // controller's error text.
                        DialogMessageData config = new DialogMessageData();
                        config.setDetailMessage(errorMessage);
                        UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                        dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
                    }
                }
            });
        }
    }

    /**
     * Discards the working schedule without calling the controller, then reports the same
     * ALERTS_UPDATED code as a successful save, so the host handles both cases the same way. The
     * cast requires the host to be a UserTripsActivity.
     */
    @Override
    protected void cancel()
    {
        super.cancel();

        // Close our trip alert schedule settings
        UserTripsActivity activity = (UserTripsActivity) getActivity();
        activity.onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode.ALERTS_UPDATED, m_userTrip.getTripId());
    }

    /**
     * Equal times count as invalid too: a 09:00 start with a 09:00 end disables saving. In this
     * class it runs after each picked time.
     */
    @Override
    protected void validateForm()
    {
        // Our alert schedule is only valid if the start time < end time
        if (m_localAlertSchedule.getStartTimeInMilliseconds() >= m_localAlertSchedule.getEndTimeInMilliseconds())
        {
            disableSaveButton();
        }
        else
        {
            enableSaveButton();
        }
    }
}
