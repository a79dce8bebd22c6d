/*
 * Drives the waypoint-list screen for editing a trip. It loads the trip, its waypoints and
 * departure time from the shared EditedUserTripController. It lists the waypoints with a trailing
 * add row and lets the user add, edit, delete, drag to reorder, switch travel mode or change
 * departure time. Adding and editing are handed to EditUserTripActivity by request code. Deletes,
 * drops, mode and time changes call updateUserTrip, which asks UserTripsController for a route and
 * hears back in onUserTripActionComplete. While that request runs, m_updateInProgress is set and
 * clicks, long presses, mode switches and going back are ignored.
 */
package crc.carsapp.modules.userTrips;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;
import crc.usertripskit.UserTripViewHelper;
import crc.usertripskit.UserTripsController;
import crc.usertripskit.models.EditedUserTrip;
import crc.usertripskit.models.UserTrip;
import crc.usertripskit.models.UserTripTravelMode;
import crc.usertripskit.models.Waypoint;

import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * A user can edit the trip using a combination of the waypoints list & a map
 */
public class EditUserTripViaWaypointsFragment extends UserTripTravelModesFragment
        implements UserTripsController.OnUserTripActionListener, UserMessageDialogFragment.UserMessageDialogFragmentListener{

    /**
     * Tag passed to every CrcLogger call in this class and its inner classes.
     */
    private static String LOG_TAG = "EditUserTripViaWaypointsFragment";

    /**
     * Waypoints in trip order, loaded in onCreate. The list adapter is built on this same list
     * object, so adapter edits during a drag change it too.
     */
    @NotNull
    ArrayList<Waypoint> m_waypoints = new ArrayList<>();

    /**
     * Trip whose route, travel mode and name are changed here and passed to UserTripsController
     * for rerouting.
     */
    @NotNull
    private UserTrip    m_localUserTrip = new UserTrip();

    /**
     * List of waypoint rows; its click, long-click and drag listeners are all set in onCreateView.
     */
    @NotNull
    private ListView                m_waypointsListView;

    /**
     * Adapter over m_waypoints that adds one extra row for adding a waypoint.
     */
    @NotNull
    private WaypointsListAdapter    m_waypointsListAdapter;

    /**
     * Preview button; checkCanPreviewTrip sets its enabled state and colours.
     */
    @NotNull
    private Button                  m_goButton;

    /**
     * Row chosen for deletion, held here between deleteWaypoint and the confirmation result.
     */
    private int                     m_selectedWaypointPosition;


    /**
     * A retained instance keeps m_updateInProgress and the waypoint list across rotation; onCreate
     * is not rerun for it, but onCreateView is, rebuilding the views from these fields.
     */
    public static EditUserTripViaWaypointsFragment newInstance() {
        EditUserTripViaWaypointsFragment fragment = new EditUserTripViaWaypointsFragment();

        // Retain fragment across configuration changes
        fragment.setRetainInstance(true);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // Load the trip being edited
        EditedUserTrip editedUserTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        m_localUserTrip = editedUserTrip.getUserTrip();
        m_waypoints = editedUserTrip.getWaypoints();
        // The stored value is seconds since midnight and becomes a Date for today at that time of
        // day; for example, 30600 gives today at 08:30.
        m_departureTime = UserTripViewHelper.todayAtTimeOfDay(editedUserTrip.getDepartureTimeInSecondsSinceMidnight());
    }


    @Override
    public View onCreateView(
            @NotNull LayoutInflater aInflator, @Nullable ViewGroup aContainer, @Nullable Bundle aSavedInstanceState) {
        m_view = aInflator.inflate(R.layout.your511_edit_user_trip_via_waypoints_fragment, aContainer, false);

        // A null or empty name shows a default string as the screen title, but the trip's own name
        // is left as it is.
        String tripName = m_localUserTrip.getName();
        if (tripName == null || tripName.equals("")) {
            tripName = getActivity().getResources().getString(R.string.your511_edit_trip_default_trip_name);
        }

        setupFragment(tripName);

        // The Go button is looked up before updateUserTrip and checkCanPreviewTrip run below,
        // because both set its state.
        m_goButton = (Button)m_view.findViewById(R.id.your511_edit_trip_view_go_button);
        m_goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_updateInProgress) {
                    EditUserTripActivity activity = (EditUserTripActivity) getActivity();
                    activity.onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode.PREVIEW_TRIP);
                } else {
                    CrcLogger.LOG_INFO(LOG_TAG, "Update in progress. Ignoring preview request");
                }
            }
        });

        // The edited trip may still be marked as needing an update from an earlier view, for
        // example after a route callback arrived while no activity was attached, so the request is
        // sent again here.
        EditedUserTrip editedUserTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        if (editedUserTrip.getTripNeedsUpdating() && !m_updateInProgress) {
            updateUserTrip();
        }

        checkCanPreviewTrip();

        // The travel mode is matched by the name stored on the trip, and the mode buttons and
        // departure-time control are set up for it.
        UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
        UserTripTravelMode travelMode = userTripsController.findTravelMode(m_localUserTrip.getTravelMode());

        setupTravelModes(m_view, travelMode);
        setupDepartureTime(m_view, travelMode, this);

        m_waypointsListView = (ListView)m_view.findViewById(R.id.your511_edit_trip_destinations_list_view);
        // Built on the same list object as m_waypoints, so the drag listener's reordering and the
        // delete path both edit the trip's waypoints directly.
        m_waypointsListAdapter = new WaypointsListAdapter(m_waypoints);
        m_waypointsListView.setAdapter(m_waypointsListAdapter);

        m_waypointsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!m_updateInProgress) {
                    // getItem returns null only for the trailing add row, and that null chooses
                    // between editing and adding. With two waypoints, rows 0 and 1 edit and row 2
                    // adds.
                    Waypoint selectedWaypoint = m_waypointsListAdapter.getItem(position);
                    if (selectedWaypoint != null) {
                        CrcLogger.LOG_INFO(LOG_TAG, "User selected existing waypoint: " + selectedWaypoint.getAddress());
                        editWaypoint(selectedWaypoint, position);
                    } else {
                        CrcLogger.LOG_INFO(LOG_TAG, "User is adding a waypoint to the trip");
                        addWaypoint();
                    }
                } else {
                    CrcLogger.LOG_INFO(LOG_TAG, "Update in progress. Ignoring request to add/edit waypoint");
                }
            }
        });

        m_waypointsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning true consumes the long press, so the item click listener does not fire
                // for it as well.
                boolean result = false;

                if (!m_updateInProgress) {
                    CrcLogger.LOG_INFO(LOG_TAG, "Long press detected on item in position " + position);

                    // Create a drag shadow builder
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

                    // Send info about the dragged and dropped waypoint
                    Waypoint selectedWaypoint = (Waypoint)m_waypointsListView.getItemAtPosition(position);

                    Intent intent = new Intent();
                    intent.putExtra("waypointPosition", position);
                    intent.putExtra("selectedWaypoint", selectedWaypoint);

                    // The Intent goes in as the drag's local state with no ClipData. The drag
                    // listener reads waypointPosition back from it when ACTION_DRAG_STARTED
                    // arrives.
                    view.startDrag(null, shadowBuilder, intent, 0);
                    result = true;
                } else {
                    CrcLogger.LOG_INFO(LOG_TAG, "Update in progress. Ignoring long press");
                }

                return result;
            }
        });

        // Reordering happens in WaypointListViewDragListener, which moves rows live and then keeps
        // or undoes the result.
        m_waypointsListView.setOnDragListener(new WaypointListViewDragListener());

        Button editViaMapButton = (Button) m_view.findViewById(R.id.your511_edit_trip_on_map_button);
        editViaMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_updateInProgress) {
                    EditUserTripActivity activity = (EditUserTripActivity)getActivity();
                    activity.onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode.EDIT_TRIP_VIA_MAP);
                } else {
                    CrcLogger.LOG_INFO(LOG_TAG, "Update in progress. Ignoring tap on edit via map");
                }
            }
        });

        return m_view;
    }


    private void addWaypoint() {
        UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());

        // The controller judges whether the current count allows another waypoint in this travel
        // mode; if not, the mode's maximum is reported instead.
        if (userTripsController.canAddWaypointToUserTrip(m_waypoints, m_localUserTrip.getTravelMode())) {
            Waypoint newWaypoint = new Waypoint();
            // Position -1 marks the waypoint as new rather than a replacement for an existing row.
            editWaypoint(newWaypoint, -1);
        } else {
            UserTripTravelMode userTripTravelMode = userTripsController.findTravelMode(m_localUserTrip.getTravelMode());
            // The message is filled with the travel mode name and that mode's maximum destination
            // count.
            String errorMessage = String.format(
                    getActivity().getResources().getString(R.string.your511_cannot_add_destination_error),
                        m_localUserTrip.getTravelMode(),
                        userTripTravelMode.getMaxDestinations());

            DialogMessageData config = new DialogMessageData();
            config.setDetailMessage(errorMessage);

            UserMessageDialogFragment errorDialog = UserMessageDialogFragment.newInstance(config);
            errorDialog.show(getFragmentManager(), "UserMessageDialogFragment");
        }
    }


    private void editWaypoint(@NotNull Waypoint selectedWaypoint, int waypointPosition) {
        EditedUserTrip editedUserTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        // The position and waypoint are left on the shared edited trip, where the waypoint editor
        // reached through EDIT_WAYPOINT can find them.
        editedUserTrip.setWaypointPosition(waypointPosition);
        editedUserTrip.setSelectedWaypoint(selectedWaypoint);

        EditUserTripActivity activity = (EditUserTripActivity) getActivity();
        activity.onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode.EDIT_WAYPOINT);
    }


    @Override
    protected void switchTravelMode(@NotNull UserTripTravelMode newTravelMode) {
        if (!m_updateInProgress) {
            UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
            String googleTravelModeName = newTravelMode.getGoogleName();
            // A null result means the switch is allowed; anything else is shown to the user as the
            // reason, and the mode stays unchanged.
            String errorMessage = userTripsController.canSwitchToTravelMode(googleTravelModeName, m_waypoints, getActivity());

            if (errorMessage == null) {
                // Choosing the mode already in use does not trigger a new route request.
                if (!m_localUserTrip.getTravelMode().equals(googleTravelModeName)) {
                    CrcLogger.LOG_INFO(LOG_TAG, "Switching to " + googleTravelModeName + " mode");

                    m_localUserTrip.setTravelMode(newTravelMode.getGoogleName());
                    updateUserTrip();
                    updateTravelModeUI(newTravelMode);
                }
            } else {
                DialogMessageData config = new DialogMessageData();
                config.setDetailMessage(errorMessage);
                UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
            }
        } else {
            CrcLogger.LOG_INFO(LOG_TAG, "Update in progress. Ignoring request to switch travel mode");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed departure-time pick is handled here; any other request code or a
        // cancelled result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == UserTripsController.UserTripActivityRequestCode.SET_DEPARTURE_TIME.getValue()) {
            CrcLogger.LOG_INFO(LOG_TAG, "Update departure time callback");

            // A missing extra gives 0, which means midnight today.
            long departureTimeInSeconds = data.getLongExtra("date", 0);
            EditedUserTrip editedUserTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
            editedUserTrip.setDepartureTimeInSecondsSinceMidnight(departureTimeInSeconds);

            m_departureTime = UserTripViewHelper.todayAtTimeOfDay(departureTimeInSeconds);

            UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
            UserTripTravelMode travelMode = userTripsController.findTravelMode(m_localUserTrip.getTravelMode());
            updateDepartureTimeButton(travelMode);
            updateUserTrip();
        }
    }



    private void updateUserTrip() {
        UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
        // The old route is dropped before a new one is requested.
        userTripsController.clearRouteOnUserTrip(m_localUserTrip);

        EditedUserTrip editedUserTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
        // The trip is marked stale before the request and unmarked only when the update callback
        // arrives, whether it succeeded or not. onCreateView re-issues the update if the view is
        // rebuilt while the trip is still marked and no update is in progress.
        editedUserTrip.setTripNeedsUpdating(true);

        // Run before the route request so the Go button and a new trip's title match the edited
        // waypoints even when no request is made below.
        checkCanPreviewTrip();
        updateTitle();

        // With fewer than two waypoints there is nothing to route. No request is sent and the trip
        // stays marked as needing an update.
        if (m_waypoints.size() > 1) {
            String errors = userTripsController.areWaypointsValid(m_waypoints, getActivity());
            if (errors == null) {
                Date departureTime = null;
                // Only modes that need a departure time get one; for the others, null is passed.
                if (userTripsController.doesGoogleTravelModeRequireDepartureTime(m_localUserTrip.getTravelMode())) {
                    departureTime = m_departureTime;
                }

                // The flag is set before the request so that user actions are blocked until
                // onUserTripActionComplete clears it.
                m_updateInProgress = true;
                showProgressDialog(getString(R.string.your511_updating_message));
                userTripsController.updateUserTripUsingWaypoints(m_localUserTrip, m_waypoints, departureTime, this, getActivity());
            } else {
                DialogMessageData config = new DialogMessageData();
                config.setTitle(getString(R.string.your511_invalid_trip_title));
                config.setDetailMessage(errors);

                UserMessageDialogFragment errorDialog = UserMessageDialogFragment.newInstance(config);
                errorDialog.show(getFragmentManager(), "UserMessageDialogFragment");
            }
        }
    }


    // Update title only if this is a new trip we are creating
    private void updateTitle() {
        EditedUserTrip editedUserTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();

        // For an existing trip the name the user already has is kept; only a new trip is named
        // after its waypoints.
        if (editedUserTrip != null && editedUserTrip.isNewTrip()) {
            String title = UserTripViewHelper.tripNameFromWaypoints(m_waypoints, getActivity());
            setScreenTitle(title);
            m_localUserTrip.setName(title);
        }
    }


    @Override
    protected void goBack() {
        // The base goBack always runs; only the cancel report to the activity waits for the update
        // to finish.
        super.goBack();

        if (!m_updateInProgress) {
            EditUserTripActivity activity = (EditUserTripActivity) getActivity();
            activity.onActivityResult(UserTripsController.UserTripActivityRequestCode.EDIT_TRIP_VIA_WAYPOINTS.getValue(),
                    Activity.RESULT_CANCELED, null);
        } else {
            CrcLogger.LOG_INFO(LOG_TAG, "Update in progress -- ignoring request to go back");
        }
    }


    @Override
    public void onUserTripActionComplete(final UserTripsController.UserTripsControllerAction userTripAction,
                                         final boolean success, int tripId, final @Nullable String errorMessage) {
        // The callback can arrive after the fragment has left its activity. Then only the flag is
        // cleared, and the trip stays marked as needing an update, so onCreateView sends the
        // request again.
        Activity activity = getActivity();
        if (activity == null) {
            if (userTripAction == UserTripsController.UserTripsControllerAction.UPDATE_TRIP_GOOGLE) {
                m_updateInProgress = false;
            }
            return;
        }
        // Views and dialogs are touched below, so the work runs on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the Google trip-update action is handled; other action types are ignored.
                if (userTripAction == UserTripsController.UserTripsControllerAction.UPDATE_TRIP_GOOGLE) {
                    m_updateInProgress = false;

                    closeProgressDialog();

                    EditedUserTrip editedUserTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
                    editedUserTrip.setTripNeedsUpdating(false);

                    checkCanPreviewTrip();

                    if (success) {
                        CrcLogger.LOG_INFO(LOG_TAG, "User trip successfully updated");
                    } else {
                        DialogMessageData config = new DialogMessageData();
                        // A failure with no message falls back to a generic unknown-error string.
                        config.setDetailMessage((errorMessage != null) ? errorMessage : getString(R.string.your511_unknown_error_message));

                        UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                        dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
                    }
                }
            }
        });
    }


    // A user wants to delete one of the existing waypoints in the list
    private void deleteWaypoint(int position) {
        // Ask the user to confirm before deleting
        m_selectedWaypointPosition = position;

        // The dialog hands back only the callback id, so the row to delete is kept in
        // m_selectedWaypointPosition. The listener set below routes the answer to
        // onUserMessageDialogResult.
        DialogMessageData config = new DialogMessageData();
        config.setCallbackId(UserTripsController.UserTripActivityRequestCode.DELETE_WAYPOINT.getValue());
        config.setTitle(getString(R.string.your511_delete_waypoint_confirmation));
        config.setOKTitle(getString(R.string.your511_delete_trip_confirmation_yes));
        config.setShouldHaveCancelOption(true);

        UserMessageDialogFragment confirmDialog = UserMessageDialogFragment.newInstance(config);
        confirmDialog.setListener(this);
        confirmDialog.show(getFragmentManager(), "UserMessageDialogFragment");
    }


    // Data from Delete Waypoint confirmation dialog
    @Override
    public void onUserMessageDialogResult(int callbackId, boolean cancelled) {
        // Error dialogs are shown without this fragment as listener, so in practice only the
        // delete confirmation reaches here.
        if (callbackId == UserTripsController.UserTripActivityRequestCode.DELETE_WAYPOINT.getValue()) {
            if (!cancelled) {
                // Taking the adapter's list keeps m_waypoints and the adapter on one list object
                // before the row is removed.
                m_waypoints = m_waypointsListAdapter.allItems();
                m_waypoints.remove(m_selectedWaypointPosition);

                EditedUserTrip editedUserTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();
                editedUserTrip.setWaypoints(m_waypoints);

                m_waypointsListAdapter.setDataFields(m_waypoints);
                m_waypointsListAdapter.notifyDataSetChanged();
                // Deleting a waypoint changes the route, so the trip is rerouted at once.
                updateUserTrip();
            }
        }
    }


    /**
     * Go is enabled only when there are at least two waypoints, the controller finds them valid,
     * and the trip's legs are not an empty list. For example, two valid waypoints with null legs
     * enable it, while the same waypoints with an empty leg list do not.
     */
    private void checkCanPreviewTrip() {
        boolean canGo = true;

        if (m_waypoints.size() > 1) {
            UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());

            String errors = userTripsController.areWaypointsValid(m_waypoints, getActivity());
            if (errors != null) {
                CrcLogger.LOG_INFO(LOG_TAG, "Trip has errors. Cannot preview. Error are " + errors);
                canGo = false;
            }
        } else {
            canGo = false;
        }

        // Null legs do not block preview; only a leg list that exists but is empty does.
        if (m_localUserTrip.getTripLegs() != null && m_localUserTrip.getTripLegs().size() == 0) {
            CrcLogger.LOG_INFO(LOG_TAG, "Trip has no valid route. Cannot preview");
            canGo = false;
        }

        m_goButton.setEnabled(canGo);

        if (canGo) {
            CrcLogger.LOG_INFO(LOG_TAG, "Setting Go button as enabled with blue background");
            m_goButton.setBackgroundColor(getActivity().getResources().getColor(R.color.your511_button_color));
            m_goButton.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            m_goButton.setBackgroundColor(getActivity().getResources().getColor(R.color.your511_disabled_button_color));
            m_goButton.setTextColor(getActivity().getResources().getColor(R.color.your511_background_color));
        }
    }


    //-----------------------------------------------------------------------------------------------------------------------------------
    // WaypointsListAdapter
    // Adapts the trip's waypoints into rows of the waypoints list view, plus a final row for adding a waypoint
    //-----------------------------------------------------------------------------------------------------------------------------------
    private class WaypointsListAdapter extends ArrayAdapter<Waypoint> {

        /**
         * Backing list for the waypoint rows; getCount and getItem read this reference.
         */
        @NotNull
        private ArrayList<Waypoint> m_dataFields;


        /**
         * Returns the live list rather than a copy, so callers that change it change the rows.
         */
        public @NotNull ArrayList<Waypoint> allItems() {
            return m_dataFields;
        }


        public WaypointsListAdapter(@NotNull ArrayList<Waypoint> dataFields) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(getActivity(), 0, dataFields);
            m_dataFields = dataFields;
        }


        @Override
        public View getView(final int position, View aConvertView, ViewGroup parent) {
            // Recycled rows are reused. Both branches below reset the text, colour, letter
            // visibility, icon and click listener, so nothing left over from an earlier row shows.
            if (aConvertView == null) {
                aConvertView = getActivity().getLayoutInflater().inflate(R.layout.your511_edit_waypoints_list_item, null);
            }

            // The row's view id is set to its position in the list.
            aConvertView.setId(position);

            TextView waypointNameTextView = (TextView) aConvertView.findViewById(R.id.your511_edit_waypoint_name);
            ImageButton leftIconImageButton = (ImageButton) aConvertView.findViewById(R.id.your511_edit_waypoint_left_icon);

            final Waypoint waypoint = getItem(position);

            // Positions below the waypoint count are real waypoints; the one position equal to the
            // count is the add row.
            if (position < m_dataFields.size()) {
                String letter = UserTripViewHelper.letterForWaypoint(position);

                TextView letterTextView = (TextView) aConvertView.findViewById(R.id.your511_edit_waypoint_letter);
                letterTextView.setText(letter);
                // The flag is true only for the last waypoint of a trip with at least two. With
                // three waypoints, only row 2 is flagged; a single waypoint is not.
                letterTextView.setTextColor(
                        UserTripUIHelper.colorForWaypoint(
                                (position == m_dataFields.size() - 1) && (m_dataFields.size() > 1),
                                EditUserTripViaWaypointsFragment.this.getActivity()));
                letterTextView.setVisibility(View.VISIBLE);

                waypointNameTextView.setText(waypoint.getAddress());
                waypointNameTextView.setTextColor(Color.BLACK);

                leftIconImageButton.setImageResource(R.drawable.delete_icon);
                leftIconImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrcLogger.LOG_INFO(LOG_TAG, "User wants to delete waypoint " + waypoint.getAddress());
                        // The position captured when the row was bound is the one passed for
                        // deletion.
                        deleteWaypoint(position);
                    }
                });
            } else {
                String name;
                // The add row's label depends on the current count: zero asks for a start, one
                // asks for an end, and more ask for another destination.
                if (m_dataFields.size() == 0) {
                    name = getActivity().getResources().getString(R.string.your511_edit_waypoint_add_start_destination);
                }
                else if (m_dataFields.size() == 1) {
                    name = getActivity().getResources().getString(R.string.your511_edit_waypoint_add_end_destination);
                }
                else {
                    name = getActivity().getResources().getString(R.string.your511_edit_waypoint_add_destination);
                }

                waypointNameTextView.setText(name);
                waypointNameTextView.setTextColor(getActivity().getResources().getColor(R.color.your511_button_color));

                TextView letterTextView = (TextView) aConvertView.findViewById(R.id.your511_edit_waypoint_letter);
                letterTextView.setVisibility(View.GONE);

                leftIconImageButton.setImageResource(R.drawable.add_icon);
                leftIconImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrcLogger.LOG_INFO(LOG_TAG, "User wants to add a new waypoint ");
                        addWaypoint();
                    }
                });
            }

            return aConvertView;
        }


        /**
         * Called after a delete with the list that was just edited.
         */
        public void setDataFields(@NotNull ArrayList<Waypoint> waypoints) {
            m_dataFields = waypoints;
        }


        @Override
        public int getCount() {
            // Add extra item for "Add Destination" row
            int numItems = m_dataFields.size();
            // One more than the waypoint count for the add row; for example, three waypoints give
            // four rows, and row 3 is the add row.
            return numItems + 1;
        }


        // The last row is not a Waypoint, but really a row for adding a waypoint,
        // so null is returned for this extra row
        @Override
        public Waypoint getItem(int position) {
            // Positions at or past the waypoint count return null, which callers use to spot the
            // add row.
            Waypoint result = null;

            if (position < m_dataFields.size()) {
                result = m_dataFields.get(position);
            }

            return result;
        }
    }


    /**
     * Moves the dragged row through the list as the pointer moves. On drag end it keeps the new
     * order and reroutes, or restores the order saved when the drag began. Its fields carry state
     * across the events of one drag.
     */
    private class WaypointListViewDragListener implements View.OnDragListener {

        /**
         * Current list position of the dragged waypoint; it follows the row as it moves.
         */
        private int m_fromPosition;

        /**
         * Row under the pointer, or -1 when the pointer is over no row or has left the list.
         */
        private int m_toPosition;

        /**
         * Copy of the waypoint order taken at drag start, used to undo a drag that ends in an
         * invalid spot.
         */
        private ArrayList<Waypoint> m_snapshot;


        @Override
        public boolean onDrag(View listView, DragEvent event) {
            // Returning true for ACTION_DRAG_STARTED is what lets this view keep receiving the
            // later events of the drag.
            boolean result = true;

            int action = event.getAction();
            int xCoordinate = (int)event.getX();
            int yCoordinate = (int)event.getY();

            switch (action) {
                //
                // Keep hold of our data set and take note of where in it the dragged item came from
                //
                case DragEvent.ACTION_DRAG_STARTED:
                    // Keep the data set for restoring if drag and drop fails
                    CrcLogger.LOG_INFO(LOG_TAG, "Taking a snapshot of our data set before we begin");
                    // A copy is needed because animateMove rearranges the adapter's list in place
                    // while the drag goes on.
                    m_snapshot = new ArrayList<>(m_waypointsListAdapter.allItems());

                    Object intent = event.getLocalState();
                    if (intent != null && intent instanceof Intent) {
                        // The row index placed in the Intent by the long-press handler; -1 if the
                        // extra is missing.
                        m_fromPosition = ((Intent)intent).getIntExtra("waypointPosition", -1);
                        CrcLogger.LOG_INFO(LOG_TAG, "Original position is " + m_fromPosition);
                    }

                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    CrcLogger.LOG_INFO(LOG_TAG, "ACTION_DRAG_ENTERED");
                    // ENTERED and LOCATION return false; their work is done as a side effect and
                    // needs no result.
                    result = false;
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // pointToPosition returns ListView.INVALID_POSITION (-1) when the point is
                    // over no row. The target is then negative, so
                    // positionsAreValid rejects it and nothing moves.
                    int trueListViewMove = m_waypointsListView.pointToPosition(xCoordinate, yCoordinate);
                    m_toPosition = trueListViewMove;
                    animateMove();
                    result = false;
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    CrcLogger.LOG_INFO(LOG_TAG, "ACTION_DRAG_EXITED");
                    // After leaving the list the target is invalid, so a drag that ends outside
                    // the list is undone.
                    m_toPosition = -1;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // ACTION_DRAG_ENDED arrives whether or not a drop happened, so the last
                    // recorded positions decide whether the new order is kept.
                    result = processDrop();
                    break;
            }

            return result;
        }


        // Move the dragged item within the list view while it is being dragged
        private void animateMove() {
            CrcLogger.LOG_INFO(LOG_TAG, "Animating move from " + m_fromPosition + " to " + m_toPosition);

            // Each pointer move shifts the row one step toward the pointer. For example, from 0
            // over row 2: the waypoint is taken out of slot 0 and inserted at 2, and the source
            // becomes 2.
            if (positionsAreValid() && (m_fromPosition != m_toPosition)) {
                Waypoint itemToMove = m_waypointsListAdapter.getItem(m_fromPosition);

                // ArrayAdapter's remove and insert edit the list it was built with, which is also
                // m_waypoints.
                m_waypointsListAdapter.remove(itemToMove);
                m_waypointsListAdapter.insert(itemToMove, m_toPosition);

                // The source follows the row, so the next move starts from where the row now sits.
                m_fromPosition = m_toPosition;
                m_waypointsListAdapter.notifyDataSetChanged();
            }
        }


        private boolean processDrop() {
            boolean dropProcessed = false;

            // Can only drop waypoints into valid positions in the list and cannot
            // move waypoints into positions where the Add Waypoint row is
            if (positionsAreValid()) {
                finalizeMove();
                dropProcessed = true;
            } else {
                revertMove();
                CrcLogger.LOG_INFO(LOG_TAG, "Cannot move from " + m_fromPosition + " to " + m_toPosition);
            }

            CrcLogger.LOG_INFO(LOG_TAG, "drop " + (dropProcessed ? "" : "NOT") + " processed");

            return dropProcessed;
        }


        private boolean positionsAreValid() {
            boolean canMove = true;
            // The add row sits at the index equal to the waypoint count. With three waypoints that
            // is index 3, so a source or target of 3 is refused, and so is any negative one.
            int trueWaypointSize = m_waypoints.size();

            // Account for presence of Add Waypoint row at end of list. If the source or destination (from position or
            // move to position) point to the row at the end of the list, don't allow the operation
            if (m_fromPosition == trueWaypointSize || m_toPosition == trueWaypointSize) {
                CrcLogger.LOG_INFO(LOG_TAG, "Cannot move from or to the Add row");
                canMove = false;
            } else if (m_fromPosition < 0 || m_toPosition < 0) {
                CrcLogger.LOG_INFO(LOG_TAG, "From and To positions cannot be negative");
                canMove = false;
            }

            return canMove;
        }


        private void finalizeMove() {
            // The reordered list is taken as the trip's waypoints, and the new order is routed.
            m_waypoints = m_waypointsListAdapter.allItems();
            updateUserTrip();
        }


        private void revertMove() {
            // Clearing and refilling the same list object, rather than swapping in the snapshot,
            // keeps m_waypoints and the adapter on one list.
            m_waypointsListAdapter.allItems().clear();
            m_waypointsListAdapter.allItems().addAll(m_snapshot);
            m_waypointsListAdapter.notifyDataSetChanged();
        }
    }
}
