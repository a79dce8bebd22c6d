/*
 * Base class for trip-editing screens, giving them a row of four travel-mode buttons and a
 * departure-time button. Subclasses call setupTravelModes and setupDepartureTime on their view.
 * After that, clicking a shown mode button calls the subclass's switchTravelMode, and
 * updateTravelModeUI redraws the highlight and the departure button. The protected fields
 * m_departureTime and m_updateInProgress are state shared with subclasses: the departure button
 * shows the time and opens a picker for it, but does nothing while an update is in progress. The
 * picker's result goes to whichever fragment the subclass passes as target.
 */
package crc.carsapp.modules.userTrips;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.uikit.CustomBackButtonFragment;
import crc.uikit.DateEntryDialogFragment;
import crc.usertripskit.UserTripViewHelper;
import crc.usertripskit.UserTripsController;
import crc.usertripskit.models.UserTripTravelMode;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public abstract class UserTripTravelModesFragment extends CustomBackButtonFragment
{
    // Instance variables
    @NotNull
    protected Date m_departureTime = new Date();

    /**
     * The mode buttons are assigned in setupTravelModes and the departure button in
     * setupDepartureTime; each update method dereferences them, so setup must run first.
     */
    @NotNull private Button m_drivingModeButton;
    @NotNull private Button m_transitModeButton;
    @NotNull private Button m_bicyclingModeButton;
    @NotNull private Button m_walkingModeButton;
    @NotNull private Button m_departureTimeButton;
    /**
     * Subclasses set this while an update runs; clicks on the departure button are then only
     * logged.
     */
    protected boolean m_updateInProgress;

    /**
     * Each button is either labelled and wired up or hidden, depending on whether the controller
     * enables its mode; the mode passed in is then highlighted.
     */
    protected void setupTravelModes(@NotNull View view, @NotNull UserTripTravelMode travelMode)
    {
        UserTripsController controller = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());

        m_drivingModeButton = (Button ) view.findViewById(R.id.your511_edit_trip_driving_mode_button);
        setTravelModeButton(m_drivingModeButton, controller.findTravelMode("DRIVING"));

        m_transitModeButton = (Button ) view.findViewById(R.id.your511_edit_trip_transit_mode_button);
        setTravelModeButton(m_transitModeButton, controller.findTravelMode("TRANSIT"));

        m_bicyclingModeButton = (Button ) view.findViewById(R.id.your511_edit_trip_bicycling_mode_button);
        setTravelModeButton(m_bicyclingModeButton, controller.findTravelMode("BICYCLING"));

        m_walkingModeButton = (Button ) view.findViewById(R.id.your511_edit_trip_walking_mode_button);
        setTravelModeButton(m_walkingModeButton, controller.findTravelMode("WALKING"));

        updateTravelModeButtons(travelMode);
    }

    private void setTravelModeButton(@NotNull Button button, @NotNull UserTripTravelMode travelMode)
    {
        // Show and enable our button if we can use this travel mode. If we can't then hide it.
        UserTripsController controller = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
        String googleTravelModeName = travelMode.getGoogleName();
        // A disabled mode's button is hidden and gets no listener, so it can never trigger
        // switchTravelMode.
        if (controller.isGoogleTravelModeEnabled(googleTravelModeName))
        {
            String displayName = controller.displayNameForGoogleTravelMode(googleTravelModeName);
            button.setText(displayName);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switchTravelMode(travelMode);
                }
            });
        }
        else
        {
            button.setVisibility(View.GONE);
        }
    }
    protected void updateTravelModeUI(@NotNull UserTripTravelMode travelMode)
    {
        updateTravelModeButtons(travelMode);
        updateDepartureTimeButton(travelMode);
    }

    /**
     * Matching is by exact name. A name outside the four known ones leaves every button
     * unselected. Highlighting does not depend on whether a button is hidden.
     */
    private void updateTravelModeButtons(@NotNull UserTripTravelMode travelMode)
    {
        boolean drivingMode = false;
        boolean walkingMode = false;
        boolean transitMode = false;
        boolean bicyclingMode = false;

        String googleTravelMode = travelMode.getGoogleName();
        if (googleTravelMode.equals("DRIVING"))
        {
            drivingMode = true;
        }
        else if (googleTravelMode.equals("TRANSIT"))
        {
            transitMode = true;
        }
        else if (googleTravelMode.equals("BICYCLING"))
        {
            bicyclingMode = true;
        }
        else if (googleTravelMode.equals("WALKING"))
        {
            walkingMode = true;
        }

        setButtonSelected(m_drivingModeButton, drivingMode);
        setButtonSelected(m_transitModeButton, transitMode);
        setButtonSelected(m_bicyclingModeButton, bicyclingMode);
        setButtonSelected(m_walkingModeButton, walkingMode);
    }

    /**
     * Selected buttons are filled with the accent colour and use white text; unselected buttons
     * use the reverse.
     */
    private void setButtonSelected(Button button, boolean isSelected)
    {
        if (isSelected)
        {
            button.setBackgroundColor(this.getResources().getColor(R.color.your511_button_color));
            button.setTextColor(this.getResources().getColor(R.color.white));
        }
        else
        {
            button.setBackgroundColor(this.getResources().getColor(R.color.white));
            button.setTextColor(this.getResources().getColor(R.color.your511_button_color));
        }
    }

    /**
     * The picker reports to targetFragment rather than to this class, so the subclass decides
     * where SET_DEPARTURE_TIME results are handled.
     */
    protected void setupDepartureTime(@NotNull View view, @NotNull UserTripTravelMode travelMode, @NotNull final Fragment targetFragment)
    {
        m_departureTimeButton = (Button) view.findViewById(R.id.your511_edit_trip_departure_time_button);
        m_departureTimeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!m_updateInProgress)
                {
                    // The picker is seeded in seconds, e.g. a departure at 08:30 gives 30,600.
                    long secondsSinceMidnight = UserTripViewHelper.secondsSinceMidnight(m_departureTime);
                    DateEntryDialogFragment dialogFragment = DateEntryDialogFragment.newInstance(getString(R.string.your511_departure_time_date_picker_title), secondsSinceMidnight, UserTripsController.UserTripActivityRequestCode.SET_DEPARTURE_TIME.getValue());
                    dialogFragment.setTargetFragment(targetFragment, 0);
                    dialogFragment.show(getFragmentManager(), "DateEntryDialogFragment");
                }
                else
                {
                    CrcLogger.LOG_INFO("UserTripTravelModesFragment", "Update in progress. Ignoring request to set departure time");
                }
            }
        });

        // Sets the button's first visibility and label for the starting mode.
        updateDepartureTimeButton(travelMode);
    }

    protected void updateDepartureTimeButton(@NotNull UserTripTravelMode travelMode)
    {
        UserTripsController controller = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
        // The button is shown only for modes the controller says need a departure time; otherwise
        // it is hidden.
        if (controller.doesGoogleTravelModeRequireDepartureTime(travelMode.getGoogleName()))
        {
            m_departureTimeButton.setVisibility(View.VISIBLE);

            // Get the departure time and the format our departure time string to inform the user of their
            // selected departure time
            long secondsSinceMidnight = UserTripViewHelper.secondsSinceMidnight(m_departureTime);
            // Seconds are scaled to milliseconds for the formatter, e.g. 30,600 becomes
            // 30,600,000.
            String formattedDepartureTime = UserTripViewHelper.convertTimeToString(1000 * secondsSinceMidnight);
            // The resource string supplies the surrounding text, and the formatted time fills its
            // placeholder.
            String departureTime = String.format(getResources().getString(R.string.your511_edit_trip_set_departure_time_button), formattedDepartureTime);
            m_departureTimeButton.setText(departureTime);
        }
        else
        {
            m_departureTimeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a shown mode button is clicked, with that button's mode.
     */
    protected abstract void switchTravelMode(@NotNull UserTripTravelMode newTravelMode);
}
