package crc.carsapp.modules.userTrips;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.activities.BaseActivity;
import crc.carsapp.modules.publicAccounts.PublicAccountsLoginActivity;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.PublicAccount;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;
import crc.usertripskit.UserTripsController;
import crc.usertripskit.models.AlertSchedule;
import crc.usertripskit.models.EditedUserTrip;
import crc.usertripskit.models.UserTrip;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserTripsActivity extends BaseActivity implements
        UserMessageDialogFragment.UserMessageDialogFragmentListener,
        UserTripsController.OnUserTripActionListener,
        PublicAccountsController.OnPublicAccountActionListener {

    private static final String LOG_TAG = "UserTripsActivity";

    /**
     * This extra key carries a trip id back from the events-along-route result.
     */
    public static final String USER_TRIPS_ACTIVITY_TRIP_ID_KEY = "userTripId";
    /**
     * A child activity sets this boolean extra on a cancelled result to make this activity finish
     * as well.
     */
    public static final String CLOSE_511_SCREEN_KEY = "close511";

    /**
     * These callback ids tell the dialogs apart in onUserMessageDialogResult, so they must stay
     * distinct.
     */
    private static final int ACCOUNT_ERROR_DIALOG = 1;
    private static final int DELETE_USER_TRIP_CONFIRMATION = 7;

    /**
     * This field is set just before the delete confirmation is shown and read in its callback. It
     * is 0 after a cancel.
     */
    private int m_idOfTripToDelete;


    //Define actions to take when activity is created
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the action bar before setting our layout view so that it will not be set with the layout
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The action bar is hidden before setContentView so the layout is laid out without it.
            actionBar.hide();
        }

        setContentView(R.layout.your511_user_trips_activity);

        // This runs only on first creation. On recreation the fragment manager restores the
        // fragment that was showing, so nothing is replaced or reloaded.
        if (savedInstanceState == null) {

            // If we are logged in, then show the list of user trips and retrieve them in the background.
            PublicAccountsController publicAccountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this);
            PublicAccount publicAccount = publicAccountsController.getPublicAccount();
            boolean isLoggedIn = publicAccountsController.isLoggedIn(publicAccount);
            if (isLoggedIn) {
                // Start showing the list of user trips
                startUserTripsListFragment(true);

            } else {

                // We are not logged in -- prompt the user to log into their 511 account
                Intent loginIntent = new Intent(this, PublicAccountsLoginActivity.class);
                // The result comes back in onActivityResult under the same request code.
                startActivityForResult(loginIntent, UserTripsController.UserTripActivityRequestCode.LOGIN_TO_YOUR511_ACTIVITY.getValue());
            }
        }
    }

    // used for Google Analytics
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    // used for Google Analytics
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Going Home returns to the list without reloading the trips.
                startUserTripsListFragment(false);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    //Called when user takes an action in this activity that needs to be processed by the activity
    public void onUserTripActivityAction(UserTripsController.UserTripActivityRequestCode actionRequested, int tripId) {

        switch (actionRequested) {
            case VIEW_TRIP_DETAILS:
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to view trip details for " + tripId);
                viewTripDetails(tripId);
                break;

            case EDIT_TRIP:
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to edit trip " + tripId);
                editTrip(tripId);
                break;

            case SCHEDULE_ALERTS:
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to schedule alerts for " + tripId);
                scheduleTripAlerts(tripId);
                break;

            case TURN_OFF_ALERTS:
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to turn alerts off for " + tripId);
                turnOffAlerts(tripId);
                break;

            case DELETE_TRIP:
                CrcLogger.LOG_INFO(LOG_TAG, "User wants to delete trip " + tripId);
                deleteTrip(tripId);
                break;
            // After alerts change, the details fragment is rebuilt so it shows the updated
            // schedule.
            case ALERTS_UPDATED:
                CrcLogger.LOG_INFO(LOG_TAG, "Alerts updated for trip " + tripId);
                viewTripDetails(tripId);
                break;

            default:
                CrcLogger.LOG_ERROR(LOG_TAG, "Unknown action requested " + actionRequested);
                break;
        }
    }

    //Show user details pertaining to the selected trip
    private void viewTripDetails(int tripId) {
        CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to view a user trip");

        UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(this);
        UserTrip selectedTrip = userTripsController.findTripById(tripId);

        // A missing trip leaves the current fragment in place and shows a dialog with no listener.
        if (selectedTrip != null) {
            // Create a fragment to view details for the user trip
            UserTripDetailsFragment fragment = UserTripDetailsFragment.newInstance(selectedTrip);

            // Add this fragment to our activity
            FragmentManager fragmentMgr = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentMgr.beginTransaction();
            // The replace is not added to the back stack, so Back leaves the activity rather than
            // returning to the previous fragment.
            transaction.replace(R.id.your511_user_trips_fragment_container, fragment);
            transaction.commit();

        } else {
            // We could not find the user trip, so show an error message to the user
            CrcLogger.LOG_ERROR(LOG_TAG, "Error retrieving user trip with id " + tripId);

            DialogMessageData config = new DialogMessageData();
            config.setDetailMessage(getString(R.string.your511_unable_to_find_selected_trip_message));

            // Show a dialog to the user to notify them of the error
            UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
            dialogFragment.show(getSupportFragmentManager(), "UserMessageDialogFragment");
        }
    }

    //Edits the selected user trip
    private void editTrip(int tripId) {
        CrcLogger.LOG_INFO(LOG_TAG, "Starting activity to edit the user trip");
        UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(this);
        UserTrip selectedTrip = userTripsController.findTripById(tripId);

        if (selectedTrip != null) {
            // Start an activity to edit the trip
            Intent editTripIntent = new Intent(this, EditUserTripActivity.class);

            // Set the user trip we are editing in an intent helper object
            EditedUserTripController.getSharedInstance().startEditedUserTrip(selectedTrip, this);

            startActivityForResult(editTripIntent, UserTripsController.UserTripActivityRequestCode.EDIT_USER_TRIP_ACTIVITY.getValue());

        } else {
            // We could not find the user trip, so show an error message to the user
            CrcLogger.LOG_ERROR(LOG_TAG, "Error retrieving user trip with id " + tripId);

            DialogMessageData config = new DialogMessageData();
            config.setDetailMessage(getString(R.string.your511_unable_to_find_selected_trip_message));

            // Show a dialog to the user to notify them of the error
            UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
            dialogFragment.show(getSupportFragmentManager(), "UserMessageDialogFragment");
        }
    }


    //Schedule trip alerts for the user trip with the specified id
    private void scheduleTripAlerts(int tripId) {
        CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to schedule alerts for a user trip");

        UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(this);
        UserTrip trip = userTripsController.findTripById(tripId);

        if (trip != null) {
            // Create a fragment to allow the user to schedule alerts
            UserTripScheduleAlertsFragment fragment = UserTripScheduleAlertsFragment.newInstance(trip);

            // Add this fragment to our activity
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.your511_user_trips_fragment_container, fragment);
            transaction.commit();

        } else {
            // We could not find the user trip, so show an error message to the user
            CrcLogger.LOG_ERROR(LOG_TAG, "Error retrieving user trip with id " + tripId);

            DialogMessageData config = new DialogMessageData();
            config.setDetailMessage(getString(R.string.your511_unable_to_find_selected_trip_message));

            // Show a dialog to the user to notify them of the error
            UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
            dialogFragment.show(getSupportFragmentManager(), "UserMessageDialogFragment");
        }
    }

    //Turns trip alerts off for the user trip with the specified id
    private void turnOffAlerts(int tripId) {
        UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(this);
        UserTrip trip = userTripsController.findTripById(tripId);

        // An unknown id does nothing here: no dialog and no log.
        if (trip != null) {
            // Find our public accounts controller
            PublicAccountsController accountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this);
            PublicAccount publicAccount = accountsController.getPublicAccount();

            // If we have a trip alert schedule for this trip, then delete it
            AlertSchedule tripAlertSchedule = trip.getTripAlertSchedule();
            if (tripAlertSchedule != null) {
                // delete the schedule
                userTripsController.deleteTripAlertSchedule(tripAlertSchedule, trip, publicAccount, this);

            } else {
                // No request is sent in this case, so onUserTripActionComplete is never called.
                CrcLogger.LOG_ERROR(LOG_TAG, "Turning off alerts, but there is no associated alert schedule");
            }
        }
    }

    //Deletes the selected user trip
    private void deleteTrip(int tripId) {
        // Save the trip Id so that the dialogfragment call back has access to it
        m_idOfTripToDelete = tripId;

        // Ask for confirmation before deleting the selected user trip
        DialogMessageData config = new DialogMessageData();
        // This callback id routes the confirmation to the DELETE_USER_TRIP_CONFIRMATION branch of
        // onUserMessageDialogResult.
        config.setCallbackId(DELETE_USER_TRIP_CONFIRMATION);
        config.setOKTitle(getResources().getString(R.string.your511_delete_trip_confirmation_yes));
        config.setDetailMessage(getResources().getString(R.string.your511_delete_trip_confirmation));
        config.setShouldHaveCancelOption(true);

        // Show a dialog to the user to confirm deletion of the trip
        UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
        // Without the listener, the confirm and cancel buttons would not reach
        // onUserMessageDialogResult.
        dialogFragment.setListener(this);
        dialogFragment.show(getSupportFragmentManager(), "UserMessageDialogFragment");
    }

    //DialogFragment callback for button clicks
    @Override
    public void onUserMessageDialogResult(int id, boolean isCancelButton) {
        // Find the dialog whose button was clicked
        if (id == DELETE_USER_TRIP_CONFIRMATION) {
            // The trip is looked up again by id because it may have been removed between showing
            // the dialog and confirming it.
            if (isCancelButton == false) {
                // Find the user trip that we are supposed to delete
                UserTripsController userTripsController = AppModuleConfigurator.getSharedInstance().getUserTripsController(this);
                UserTrip trip = userTripsController.findTripById(m_idOfTripToDelete);

                if (trip != null) {
                    PublicAccountsController accountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this);
                    PublicAccount publicAccount = accountsController.getPublicAccount();

                    // Delete the selected trip
                    userTripsController.deleteUserTrip(trip, publicAccount, this);

                } else {
                    CrcLogger.LOG_ERROR(LOG_TAG, "Unable to find trip to delete " + m_idOfTripToDelete);
                }

            } else {
                // Nothing to do, since the user cancelled the delete operation
                // Reset the trip id to an invalid value
                m_idOfTripToDelete = 0;
            }

        } else if (id == ACCOUNT_ERROR_DIALOG) {
            // Finish this activity
            this.finish();

        } else {
            // Dialogs shown without a callback id and listener never get here. Only ids set
            // through setCallbackId are expected.
            CrcLogger.LOG_ERROR(LOG_TAG, "Unknown onButtonClick id " + id);
        }
    }

    /**
     * Only TURN_ALERTS_OFF and DELETE_TRIP are handled. Any other action is ignored. The id is the
     * trip the action applied to.
     */
    @Override //Called when action started from <UserTripsController> completes
    public void onUserTripActionComplete(UserTripsController.UserTripsControllerAction action, boolean successful, int id, @NotNull String errorMessage) {

        if (action == UserTripsController.UserTripsControllerAction.TURN_ALERTS_OFF) {
            if (successful) {
                // Now view the trip details
                viewTripDetails(id);

            } else {
                // Turning alerts off failed - show an error message
                DialogMessageData config = new DialogMessageData();
                config.setDetailMessage(errorMessage);

                // Show a dialog to the user to notify them of the error
                UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                dialogFragment.show(getSupportFragmentManager(), "UserMessageDialogFragment");
            }

        } else if (action == UserTripsController.UserTripsControllerAction.DELETE_TRIP) {
            if (successful) {
                // Show the updated list of user trips
                startUserTripsListFragment(false);

            } else {
                // Delete failed - show an error message
                DialogMessageData config = new DialogMessageData();
                config.setDetailMessage(errorMessage);

                // Show a dialog to the user to notify them of the error
                UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                dialogFragment.show(getSupportFragmentManager(), "UserMessageDialogFragment");
            }
        }
    }

    /***
     * Adds a new user trip
     */
    public void addFavoriteButtonClick(View v) {
        // The View parameter matches the signature Android requires for a layout onClick handler.
        CrcLogger.LOG_INFO(LOG_TAG, "Add new trip");

        // Start an activity to create a new route
        Intent createRouteIntent = new Intent(this, EditUserTripActivity.class);

        // Start a new shared edited user trip for the new route
        EditedUserTripController.getSharedInstance().startEditedUserTrip(null, this);

        // Passing null above starts a blank trip. The result is handled under
        // ADD_FAVORITE_ACTIVITY.
        startActivityForResult(createRouteIntent, UserTripsController.UserTripActivityRequestCode.ADD_FAVORITE_ACTIVITY.getValue());
    }

    //Attempt to retrieve user trip data and update list fragment if necessary
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        CrcLogger.LOG_INFO(LOG_TAG, "Request Code = " + requestCode);

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UserTripsController.UserTripActivityRequestCode.LOGIN_TO_YOUR511_ACTIVITY.getValue()) {
            // Verify that we are logged in properly
            PublicAccountsController publicAccountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this);
            PublicAccount publicAccount = publicAccountsController.getPublicAccount();
            boolean isLoggedIn = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this).isLoggedIn(publicAccount);
            // If login did not succeed, whether cancelled or failed, this activity finishes and
            // the user returns to where they came from.
            if (isLoggedIn) {
                // Start showing the list of user trips, and then retrieve trips in the background
                startUserTripsListFragment(true);

            } else {
                // User failed to log in. Nothing to do here. Returning to the previous activity.
                CrcLogger.LOG_ERROR(LOG_TAG, "Login failed. Unable to retrieve user trips. Finishing activity");
                finish();
            }

        } else if (requestCode == UserTripsController.UserTripActivityRequestCode.EVENTS_ALONG_ROUTE_ACTIVITY.getValue()) {

            CrcLogger.LOG_INFO(LOG_TAG, "User is back from viewing events. Reopening our trip details");

            // Retrieve the user trip id sent back with the result
            int userTripId = data != null ? data.getIntExtra(USER_TRIPS_ACTIVITY_TRIP_ID_KEY, -1) : -1;

            // Reopen our page to the details for this trip
            viewTripDetails(userTripId);

        } else if (requestCode == UserTripsController.UserTripActivityRequestCode.YOUR511_CLOSE_ACTIVITY.getValue()) {
            CrcLogger.LOG_INFO(LOG_TAG, "Received a YOUR511_CLOSE_ACTIVITY result -- finishing our activity");
            finish();

        } else if (requestCode == UserTripsController.UserTripActivityRequestCode.EDIT_USER_TRIP_ACTIVITY.getValue()) {
            // Result codes other than OK and CANCELED are ignored for this request.
            if (resultCode == Activity.RESULT_OK) {
                CrcLogger.LOG_INFO(LOG_TAG, "Edit is complete. Reopening our list of user trips");

                // Reopen the user trips list
                startUserTripsListFragment(false);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel with the close flag finishes this activity. Without the flag, the
                // edited trip's details are shown again.
                boolean shouldCloseYour511 = false;
                if (data != null) {
                    shouldCloseYour511 = data.getBooleanExtra(CLOSE_511_SCREEN_KEY, false);
                }

                if (!shouldCloseYour511) {
                    // Show the details screen for the trip being edited so that it reloads the trip information
                    EditedUserTrip editedTrip = EditedUserTripController.getSharedInstance().getUserTripBeingEdited();

                    if (editedTrip != null) {
                        UserTrip userTrip = editedTrip.getUserTrip();
                        viewTripDetails(userTrip.getTripId());

                    } else {
                        CrcLogger.LOG_ERROR(LOG_TAG, "Our shared edited user trip instance is null");
                    }
                } else {
                    CrcLogger.LOG_INFO(LOG_TAG, "Received close511 request in onActivityResult");
                    finish();
                }
            }

        } else if (requestCode == UserTripsController.UserTripActivityRequestCode.ADD_FAVORITE_ACTIVITY.getValue()) {
            // A new trip was saved, so the list is shown again to include it.
            if (resultCode == Activity.RESULT_OK) {
                CrcLogger.LOG_INFO(LOG_TAG, "Edit is complete. Reopening our list of user trips");

                // Reopen the user trips list
                startUserTripsListFragment(false);

            } else if (resultCode == Activity.RESULT_CANCELED) {

                // The close flag defaults to false, so a cancel with no intent just returns to the
                // list.
                boolean shouldCloseYour511 = false;
                if (data != null) {
                    shouldCloseYour511 = data.getBooleanExtra(CLOSE_511_SCREEN_KEY, false);
                }

                if (!shouldCloseYour511) {
                    // The user cancelled the new route, so show the user trip list page again
                    CrcLogger.LOG_INFO(LOG_TAG, "User cancelled out of add favorite, so showing list of user trips");
                    startUserTripsListFragment(false);

                } else {
                    CrcLogger.LOG_INFO(LOG_TAG, "Received close511 request in onActivityResult");
                    finish();
                }
            }

        } else if (requestCode == UserTripsController.UserTripActivityRequestCode.VIEW_TRIP_DETAILS.getValue()) {
            // User wants to go back to the list of user trips
            startUserTripsListFragment(false);
        }
    }

    // Show the user favorite routes list fragment. This is our main page.
    private void startUserTripsListFragment(boolean loadTripsFirst) {
        PublicAccountsController publicAccountsController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(this);
        PublicAccount publicAccount = publicAccountsController.getPublicAccount();
        // The list is shown only once the account information has been retrieved. Otherwise the
        // account is fetched first.
        boolean hasInformationBeenRetrieved = publicAccountsController.informationRetrieved(publicAccount);

        // If the information has been retrieved, we can open our user trips list fragment.
        // Otherwise, we need to retrieve this information first
        if (hasInformationBeenRetrieved == true) {
            // We can open our user trips list as we normally do
            openUserTripsListFragment(loadTripsFirst);

        } else {
            // We need to retrieve our public account information before we can continue
            showProgressDialog();
            // This activity is the listener, so the result arrives in
            // onPublicAccountActionComplete. There the list is always opened with loadTripsFirst
            // true, whatever value was passed here.
            publicAccountsController.retrievePublicAccount(publicAccount, this, this);
        }
    }

    private void openUserTripsListFragment(boolean loadTripsFirst) {
        // Create and start our fragment to show the list of favorite routes
        UserTripsListFragment fragment = UserTripsListFragment.newInstance(loadTripsFirst);

        // Add this fragment to our activity
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.your511_user_trips_fragment_container, fragment);
        transaction.commit();
    }


    @Override
    public void onPublicAccountActionComplete(PublicAccountsController.PublicAccountsAction action, boolean successful, @NotNull String errorMessage) {
        // Only RETRIEVE_ACCOUNT_INFO results are handled, and they always close the progress
        // dialog opened in startUserTripsListFragment.
        if (action == PublicAccountsController.PublicAccountsAction.RETRIEVE_ACCOUNT_INFO) {

            // Inside the Runnable, this refers to the Runnable, so the activity is captured here
            // to serve as the dialog listener.
            final UserTripsActivity selfReference = this;

            // The dialog and fragment work is posted to the UI thread. runOnUiThread runs it at
            // once if the call is already on that thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();

                    if (successful == true) {
                        // Continue showing our user trips
                        openUserTripsListFragment(true);

                    } else {
                        // We could not retrieve our public account. Show an error.
                        DialogMessageData config = new DialogMessageData();
                        // ACCOUNT_ERROR_DIALOG makes the dialog's button finish this activity,
                        // because the list cannot be shown without account information.
                        config.setCallbackId(ACCOUNT_ERROR_DIALOG);
                        config.setTitle(getString(R.string.your511_unable_to_retrieve_account_title));
                        config.setDetailMessage(errorMessage);

                        // Show a dialog to the user to notify them of the error
                        UserMessageDialogFragment dialog = UserMessageDialogFragment.newInstance(config);
                        dialog.setListener(selfReference);
                        dialog.show(getSupportFragmentManager(), "UserMessageDialogFragment");
                    }
                }
            });
        }
    }
}
