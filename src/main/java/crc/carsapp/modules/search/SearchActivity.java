/*
 * Hosts the search screens in one fragment container. It routes user actions from its fragments to
 * other fragments or to the trip editor activity, and turns their outcomes into a result code for
 * its own caller. Fragments report back by calling onActivityResult directly with a
 * SearchActivityRequestCode value. The trip editor reports through the normal activity result
 * path. onActivityResult then either finishes with a SearchActivityResultCode and optional data,
 * or puts the main search fragment back.
 */
package crc.carsapp.modules.search;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.activities.BaseActivity;
import crc.carsapp.modules.userTrips.EditUserTripActivity;
import crc.carsapp.modules.userTrips.EditedUserTripController;
import crc.carsapp.modules.userTrips.WaypointEditorFragment;
import crc.carsapp.util.AppModuleConfigurator;
import crc.usertripskit.models.Waypoint;

import org.jetbrains.annotations.Nullable;

public class SearchActivity extends BaseActivity
{
    private static final String LOG_TAG = "SearchActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }

        // The main fragment is added only on a first start, because after recreation the fragment
        // manager restores the fragment that was already in the container.
        if (savedInstanceState == null)
        {
            startSearchFragment();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Start and stop are reported in matching lifecycle callbacks so the analytics library can
        // track this screen's visibility.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        boolean retVal;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The Up button returns to this activity's parent instead of finishing to whatever
                // came before.
                NavUtils.navigateUpFromSameTask(this);
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    /**
     * Each fragment request replaces the container's current fragment. PICK_A_ROUTE instead starts
     * a new edited trip on the shared controller, then opens the trip editor for a result.
     */
    public void onSearchActivityAction(SearchActivityRequestCode actionRequested)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (actionRequested == SearchActivityRequestCode.SEARCH_FRAGMENT)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to view main search page");
            SearchFragment fragment = SearchFragment.newInstance();
            fragmentTransaction.replace(R.id.search_fragment_container, fragment);
            fragmentTransaction.commit();
        }
        else if (actionRequested == SearchActivityRequestCode.PICK_A_ROUTE)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting activity to pick a route");

            Intent intent = new Intent(this, EditUserTripActivity.class);
            EditedUserTripController.getSharedInstance().startEditedUserTrip(null, this);
            startActivityForResult(intent, SearchActivityRequestCode.PICK_A_ROUTE.getValue());
        }
        else if (actionRequested == SearchActivityRequestCode.ZOOM_TO_PLACE)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to zoom to a place");
            WaypointEditorFragment fragment;
            // The editor gets a new empty waypoint and the ZOOM_TO_PLACE code, which is the code
            // its outcome must carry when it arrives here.
            fragment = WaypointEditorFragment.newInstance(new Waypoint(), SearchActivityRequestCode.ZOOM_TO_PLACE.getValue());
            fragmentTransaction.replace(R.id.search_fragment_container, fragment);
            fragmentTransaction.commit();
        }
        else if (actionRequested == SearchActivityRequestCode.CHOOSE_ROADWAY)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to choose a roadway");
            ChooseRoadwayFragment fragment;
            fragment = ChooseRoadwayFragment.newInstance();
            fragmentTransaction.replace(R.id.search_fragment_container, fragment);
            fragmentTransaction.commit();
        }
        else
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Unknown request in search " + actionRequested);
        }
    }

    /**
     * Receives real activity results for PICK_A_ROUTE and direct calls from the fragments for the
     * other codes. A SEARCH_FRAGMENT call with any code other than RESULT_CANCELED does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == SearchActivityRequestCode.SEARCH_FRAGMENT.getValue())
        {
            if (resultCode == Activity.RESULT_CANCELED)
            {
                // User is finished with their search. Close this activity and show the map
                CrcLogger.LOG_INFO(LOG_TAG, "User is done with search. Closing up");
                finish();
            }
        }
        else if (requestCode == SearchActivityRequestCode.PICK_A_ROUTE.getValue())
        {
            boolean closeView = false;
            if (data != null)
            {
                // A missing Intent counts as false. The close511 flag is checked before resultCode
                // and takes priority over it.
                closeView = data.getBooleanExtra("close511", false);
            }

            if (closeView)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "User hit done button. Close our search and just show the map");
                setResult(SearchActivityResultCode.SEARCH_CANCELLED.getValue());
                finish();
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                CrcLogger.LOG_INFO(LOG_TAG, "Result_OK from EDIT_USER_TRIP_ACTIVITY. Requesting user trip list be displayed");
                setResult(SearchActivityResultCode.PICK_A_ROUTE.getValue());
                finish();
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                // Nothing else happens because the search fragment already in the container stays
                // visible.
                CrcLogger.LOG_INFO(LOG_TAG, "User hit back button and wants to come back to main search screen");
            }
        }
        else if (requestCode == SearchActivityRequestCode.ZOOM_TO_PLACE.getValue())
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Follow-me is turned off before a place result is handed back, and the
                // chosen-roadway branch below does the same.
                AppModuleConfigurator.getSharedInstance().setFollowMe(false);

                // User is finished searching for a place. Send search-has-place result
                setResult(SearchActivityResultCode.ZOOM_TO_PLACE.getValue(), data);
                finish();
            }
            else
            {
                // User cancelled. Go back to the main search page
                startSearchFragment();
            }
        }
        else if (requestCode == SearchActivityRequestCode.CHOOSE_ROADWAY.getValue())
        {
            if (resultCode == Activity.RESULT_OK)
            {
                AppModuleConfigurator.getSharedInstance().setFollowMe(false);

                // User tapped on a roadway segment. Send done-choosing-roadway result
                setResult(SearchActivityResultCode.CHOOSE_ROADWAY.getValue(), data);
                finish();
            }
            else
            {
                // User cancelled. Go back to the main search page
                startSearchFragment();
            }
        }
    }

    /**
     * Replaces whatever is in the container, so a cancelled place or roadway fragment is swapped
     * out for the main page.
     */
    private void startSearchFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        SearchFragment fragment = SearchFragment.newInstance();
        fragmentTransaction.replace(R.id.search_fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Codes this activity gives its caller through setResult. They share the numbers 1 to 4 with
     * the request codes but form a separate set.
     */
    public enum SearchActivityResultCode
    {
        PICK_A_ROUTE(1),
        ZOOM_TO_PLACE(2),
        CHOOSE_ROADWAY(3),
        SEARCH_CANCELLED(4);

        private int m_value;
        SearchActivityResultCode(int value)
        {
            m_value = value;
        }
        public int getValue()
        {
            return m_value;
        }
    }
    /**
     * Int values used as requestCode for startActivityForResult and for the fragments' direct
     * onActivityResult calls; they are compared through getValue.
     */
    public enum SearchActivityRequestCode
    {
        PICK_A_ROUTE(1),
        ZOOM_TO_PLACE(2),
        CHOOSE_ROADWAY(3),
        SEARCH_FRAGMENT(4);

        private int m_value;
        SearchActivityRequestCode(int value)
        {
            m_value = value;
        }
        public int getValue()
        {
            return m_value;
        }
    }
}
