package crc.carsapp.modules.userTrips;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.BaseFragment;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;
import crc.usertripskit.UserTripsController;
import crc.usertripskit.models.UserTrip;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A fragment representing a list of saved user trips.
 */
public class UserTripsListFragment extends BaseFragment implements UserTripsController.OnUserTripActionListener, UserMessageDialogFragment.UserMessageDialogFragmentListener {


    /* ** Attributes ** */

    /** The user trips list view */
    @NotNull
    private ListView m_userTripsListView;

    /** The swipe refresh layout used to fetch user trips */
    @NotNull
    private SwipeRefreshLayout m_swipeRefreshLayout;

    /** The user trips array adapter used to provide and reflect updates to user trip data  */
    @NotNull
    private UserTripsListAdapter m_userTripsListAdapter;

    /** The collection of user trips. Set in onCreateView of this fragment or after fetching trips
        from the controller.  */
    @Nullable
    ArrayList<UserTrip> m_userTrips;

    /** A flag indicating if we have an active trip loading task */
    private boolean m_loadingUserTrips = false;

    /** The log tag for this fragment */
    private static String LOG_TAG = "UserTripsListFragment";

    /** A boolean indicating if we should load user trips when the view is created */
    private boolean m_loadUserTrips;

    /** A key where we store the load user trips state */
    private static final String USER_TRIPS_LIST_LOAD_USER_TRIPS_FLAG_KEY = "loadUserTrips";

    /** A user message dialog callback ID for a retrieve failure */
    private static final int TRIP_RETRIEVAL_ERROR_DIALOG = 3;


    /* ** Methods ** */


    /**
     * Creates a new instance of this fragment configured to preemptively load trips or not based on the load user
     * trips boolean.
     *
     * @param loadUserTrips A boolean indicating if we should load user trips on the iniitial on create of this
     *                      fragment
     * @return A new UserTripsListFragment instance.
     */
    public static UserTripsListFragment newInstance(boolean loadUserTrips) {

        UserTripsListFragment fragment = new UserTripsListFragment();
        // Retaining the instance keeps m_userTrips, m_loadingUserTrips and m_loadUserTrips across
        // a configuration change, which is why onCreateView checks them before deciding whether to
        // load or to re-show the progress dialog.
        fragment.setRetainInstance(true);

        // The bundle is sized for its single entry.
        Bundle args = new Bundle(1);
        args.putBoolean(USER_TRIPS_LIST_LOAD_USER_TRIPS_FLAG_KEY, loadUserTrips);

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is only set by newInstance, so this fragment has to be created
        // through that factory.
        m_loadUserTrips = getArguments().getBoolean(USER_TRIPS_LIST_LOAD_USER_TRIPS_FLAG_KEY);
    }


    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            // Hide the activities app bar so we can show our own
            actionBar.hide();
        }

        // Set the title of the activity to user trips
        getActivity().setTitle(R.string.your511_user_trips_title);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.your511_user_trips_list_fragment, container, false);

        // Grab at reference to the header text view containing the favorites text to personalize it with first name
        TextView favoritesTextView = (TextView) view.findViewById(R.id.your511_user_trip_list_header);

        // Put the account's first name into the header message
        PublicAccount publicAccount = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity()).getPublicAccount();
        // The account is used without a null check, so a public account must exist before this
        // view is created.
        String header = String.format(getResources().getString(R.string.your511_user_trips_favorites), publicAccount.getFirstName());
        favoritesTextView.setText(header);

        // Grab a reference to the close button and handle tap action
        Button closeButton = (Button) view.findViewById(R.id.your511_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grab a reference to our host activity
                UserTripsActivity activity = (UserTripsActivity) getActivity();

                // Tell the activity to close
                activity.onActivityResult(UserTripsController.UserTripActivityRequestCode.YOUR511_CLOSE_ACTIVITY.getValue(), Activity.RESULT_CANCELED, null);
            }
        });

        // Bind our swipe refresh layout and configure it
        m_swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.your511_user_trips_swipe_refresh_layout);
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe runs the same full load as the initial fetch, progress dialog included.
                loadUserTrips();
            }
        });

        m_userTripsListView = (ListView) view.findViewById(R.id.your511_user_trips_list_view);

        ArrayList<UserTrip> userTrips = new ArrayList<>();
        // A list kept by the retained instance is reused as is, with no fetch.
        if (m_userTrips != null) {
            // We have our list of user trips - use that
            userTrips = m_userTrips;
        } else {

            // When a load was requested, the adapter starts with an empty list and the fetch below
            // fills it.
            if (!m_loadUserTrips) {
                // We need user trips and do not have a valid list -- attempt to fetch it from the controller
                UserTripsController controller = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
                m_userTrips = controller.getUserTrips();
                if (m_userTrips != null) {
                    userTrips = m_userTrips;
                }
            }
        }

        // Create our user trips list adapter and set it on the list view.
        m_userTripsListAdapter = new UserTripsListAdapter(userTrips);
        m_userTripsListView.setAdapter(m_userTripsListAdapter);

        // A fetch that started before the view was recreated is still running, so only the dialog
        // is shown again and no second fetch is started.
        if (m_loadingUserTrips) {
            // We have a trip loading task in progress -- re-show the dialog
            showProgressDialog();
        } else {
            // Force a trips refresh if we have no local controller trips or we are instructed to load trips.
            if (m_userTrips == null || m_loadUserTrips ) {
                // This runs when the controller had no trips or the caller asked for a load.
                loadUserTrips();
            }
        }

        // Configure our user trips list view listener
        m_userTripsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                UserTrip selectedTrip = m_userTripsListAdapter.getItem(position);
                // The empty-list placeholder row has no trip, so a tap on it does nothing.
                if (selectedTrip != null) {

                    int selectedTripId = selectedTrip.getTripId();

                    // Issue an action to view trip details for the given trip
                    UserTripsActivity activity = (UserTripsActivity) getActivity();
                    // Only the trip id is passed, and the activity resolves the details from it.
                    activity.onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode.VIEW_TRIP_DETAILS, selectedTripId);
                }
            }
        });

        // Allow selecting multiple trips through a contextual action mode
        m_userTripsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        // Configure our support multi choice mode listener
        m_userTripsListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Update count of selected trips in contextual action bar -- we currently do not support
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                // Inflate our selection menu from resources
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.your_511_user_trip_list_item_context, menu);

                // Provide an affirmative result
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // We elect not to take any action here -- take action in onActionItemClicked method
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean result = false;

                switch (item.getItemId()) {
                    case R.id.menu_item_delete_trip:
                        // Iterate over our array adapter of user trips, removing those that are selected
                        for (int position = m_userTripsListAdapter.getCount() - 1; position >= 0; position--) {
                            if (m_userTripsListView.isItemChecked(position)) {
                                UserTrip userTrip = m_userTripsListAdapter.getItem(position);
                                // The placeholder row of an empty list has no trip
                                if (userTrip != null) {
                                    CrcLogger.LOG_INFO(LOG_TAG, "User wants to delete trip " + userTrip.getName());
                                    // Deletion finishes later in onUserTripActionComplete with the
                                    // DELETE_TRIP action.
                                    deleteUserTrip(userTrip);
                                }
                            }
                        }

                        // Result is affirmative
                        result = true;
                        // The contextual mode closes right away, while the list only updates when
                        // each delete result arrives.
                        mode.finish();
                        break;
                }

                // Returning false for any other item leaves that click unhandled.
                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // We elect not to take any action
            }
        });

        // Return the configured view
        return view;
    }


    /**
     * Delete the user trip supplied
     *
     * @param userTrip The trip to delete
     */
    private void deleteUserTrip(@NotNull UserTrip userTrip) {
        UserTripsController controller = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
        PublicAccount publicAccount = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity()).getPublicAccount();
        controller.deleteUserTrip(userTrip, publicAccount, this);
    }


    /**
     * Loads user trips from Your511
     */
    private void loadUserTrips() {

        // Set the loading flag to true -- this will prevent a visual failure condition on user trips list in
        // case no data is initially returned before initial load
        m_loadingUserTrips = true;

        // Show the progress dialog while the controller works in another thread to retrieve trips
        showProgressDialog();

        // Fetch user trips from the controller, specifying this fragment to receive the completion event
        UserTripsController controller = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());

        PublicAccountsController publicAccountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());
        PublicAccount publicAccount = publicAccountsController.getPublicAccount();
        // This fragment receives the completion through onUserTripActionComplete with the
        // RETRIEVE_TRIPS action.
        controller.fetchUserTrips(publicAccount, this, getActivity());
    }


    @Override
    public void onUserTripActionComplete(final UserTripsController.UserTripsControllerAction action, final boolean successful, final int tripId, @Nullable final String errorMessage) {

        // Only handle the result while this fragment is still attached to its activity
        final UserTripsActivity activity = (UserTripsActivity) getActivity();
        // Without an attached activity there is no UI thread to post to and no fragment manager to
        // show a dialog.
        if (activity != null && isAdded()) {
            // This fragment is added to the parent activity and the activity is not null

            final UserTripsListFragment fragment = this;

            // Post to a runnable on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (action == UserTripsController.UserTripsControllerAction.RETRIEVE_TRIPS) {
                        // Tell the swipe refresh layout to stop refreshing
                        m_swipeRefreshLayout.setRefreshing(false);

                        // Set the loading flag to false -- this is a signal to the adapter to stop reporting we are
                        // loading if we have no items
                        m_loadingUserTrips = false;
                        // The load-on-create request is cleared on both success and failure, so a
                        // recreated view does not start another fetch just because of the original
                        // argument.
                        m_loadUserTrips = false;

                        // Close the progress dialog
                        closeProgressDialog();

                        if (successful) {

                            CrcLogger.LOG_INFO(LOG_TAG, "Tell our data adapter the data set has changed");

                            // Take the updated trips from the controller and refresh the adapter
                            UserTripsController controller = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());
                            m_userTrips = controller.getUserTrips();
                            // The adapter's getCount, getItem and getView all read m_dataFields
                            // rather than the list handed to the ArrayAdapter constructor, so the
                            // new list has to be swapped in here before notifying, or the rows
                            // would keep showing the old list.
                            m_userTripsListAdapter.setDataFields(m_userTrips);
                            m_userTripsListAdapter.notifyDataSetChanged();

                        } else {
                            // Log the error and display an error
                            CrcLogger.LOG_ERROR(LOG_TAG, "Error retrieving user trips. Reason is " + errorMessage);

                            // Construct a dialog data object to display to the user
                            DialogMessageData config = new DialogMessageData();
                            // This callback id makes onUserMessageDialogResult close the activity
                            // once the user dismisses the retrieval error.
                            config.setCallbackId(TRIP_RETRIEVAL_ERROR_DIALOG);
                            config.setTitle(getString(R.string.your511_unable_to_retrieve_trips_title));
                            // A null controller message falls back to the generic unknown-error
                            // text.
                            config.setDetailMessage(errorMessage != null ? errorMessage : getString(R.string.your511_unknown_error_message));

                            // Display the error
                            UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(config);
                            dialog.setListener(fragment);
                            dialog.show(getFragmentManager(), "UserMessageDialogFragment");
                        }

                    } else if (action == UserTripsController.UserTripsControllerAction.DELETE_TRIP) {
                        if (successful) {

                            // Tell the data adapter the data set has changed
                            m_userTripsListAdapter.notifyDataSetChanged();

                        } else {

                            // Display an error with the controllers message
                            DialogMessageData config = new DialogMessageData();
                            config.setDetailMessage(errorMessage);
                            UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                            // No listener is set on this dialog, so its result never reaches
                            // onUserMessageDialogResult and the activity stays open.
                            dialogFragment.show(getActivity().getSupportFragmentManager(), "UserMessageDialogFragment");
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onUserMessageDialogResult(int id, boolean isCancelButton) {

        // Only the retrieval error dialog closes the activity. Other dialog results are ignored.
        if (id == TRIP_RETRIEVAL_ERROR_DIALOG) {
            // Close the activity - refresh just failed
            UserTripsActivity activity = (UserTripsActivity) getActivity();

            // Tell the activity to close
            activity.onActivityResult(UserTripsController.UserTripActivityRequestCode.YOUR511_CLOSE_ACTIVITY.getValue(), Activity.RESULT_CANCELED, null);
        }
    }


    /* ** Inner Classes ** */

    /**
     * An array adapter used to configure the list view of user trips.
     */
    private class UserTripsListAdapter extends ArrayAdapter<UserTrip> {

        /** The array data fields. */
        @NotNull
        private ArrayList<UserTrip> m_dataFields;


        /**
         * Construct a new array adapter with the data fields supplied
         * @param dataFields The array of data fields to use
         */
        public UserTripsListAdapter(@NotNull ArrayList<UserTrip> dataFields) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the ArrayAdapter default.
            super(getActivity(), 0, dataFields);
            m_dataFields = dataFields;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Grab a reference to our controller
            UserTripsController controller = AppModuleConfigurator.getSharedInstance().getUserTripsController(getActivity());

            // If we weren't given a view, inflate one
            if (convertView == null) {
                // Inflating with a null parent means the row's layout parameters from XML are not
                // applied against the list view.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.your511_user_trips_list_item, null);
            }

            // Configure the view for the current user trip
            TextView tripNameTextView = (TextView) convertView.findViewById(R.id.your_511_user_trip_name);

            // Configure the travel mode icon based on the user trips travel mode - this callback is queried
            // for row 0 on draw when list is empty
            ImageView travelModeImageView = (ImageView) convertView.findViewById(R.id.your511_user_trip_modal_icon);
            ImageView alertIconImageView = (ImageView) convertView.findViewById(R.id.your511_user_trip_alert_icon);
            // With data present, position is always below the data size because getCount equals
            // that size, so getItem is not null here.
            if (m_dataFields.size() > 0) {
                // List has contents - display data fields for row referenced by position
                UserTrip userTrip = getItem(position);
                tripNameTextView.setText(userTrip.getName());

                // When the controller is not multi-modal, the travel mode icon is hidden
                // completely instead of being left blank.
                if (controller.multiModal()) {
                    // The controller supports multi-modal - use the modal transportation icon
                    int iconResource = controller.getResourceIconIdForTravelMode(userTrip.getTravelMode());
                    travelModeImageView.setImageResource(iconResource);
                    travelModeImageView.setVisibility(View.VISIBLE);
                } else {
                    // The controller does not support multi-modal - hide the transportation icon
                    travelModeImageView.setVisibility(View.GONE);
                }

                // Set the alerts icon to normal or alert based on trip alert state
                if (userTrip.hasAlerts()) {
                    alertIconImageView.setImageResource(R.drawable.alert_bell_with_caret);
                } else {
                    alertIconImageView.setImageResource(R.drawable.caret);
                }
            } else if (position == 0) {
                // List is empty - clear any trip icons left on a recycled row
                travelModeImageView.setVisibility(View.GONE);
                alertIconImageView.setImageDrawable(null);
                // List is empty - display list empty message for row 0
                if (!m_loadingUserTrips) {
                    tripNameTextView.setText(getString(R.string.your511_user_trip_no_saved_trips));
                } else {
                    tripNameTextView.setText(getString(R.string.your511_user_trip_loading_message));
                }
            }

            return convertView;
        }


        /**
         * A setter for the array data fields. This is useful as a state property on your array adapter may hold a copy
         * of a stale data field after a data change. For that reason, it is sometimes useful to have a method to update
         * those as well.
         *
         * @param userTrips The refreshed collection of user trips
         */
        public void setDataFields(@NotNull ArrayList<UserTrip> userTrips) {
            // Only the reference is replaced, and the list the ArrayAdapter superclass holds stays
            // the original one.
            m_dataFields = userTrips;
        }


        /**
         * If the data adapter has no data, it will not invoke getView on add. To force getView to report on empty
         * content, we always return a count of at least 1 if data fields are empty.
         *
         * @return The count of list items. Considering a minimum of 1 if none exist.
         */
        @Override
        public int getCount() {
            int items = m_dataFields.size();

            // The count never drops below 1, so an empty list still gets a getView call for row 0
            // to draw the empty or loading message. For example, 0 trips gives a count of 1 and 3
            // trips gives 3. That extra row can be clicked or checked, and getItem returns null
            // for it.
            if (items == 0) {
                // Mark the data adapter has having a row -- we are using this to force the getView callback
                items++;
            }

            return items;
        }


        @Override
        public UserTrip getItem(int position) {

            UserTrip userTrip = null;
            // Positions past the end of the data, such as row 0 of an empty list, return null
            // instead of throwing.
            if (position < m_dataFields.size()) {
                userTrip = m_dataFields.get(position);
            }

            return userTrip;
        }
    }
}
