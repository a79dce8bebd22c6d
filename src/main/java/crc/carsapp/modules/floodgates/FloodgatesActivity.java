package crc.carsapp.modules.floodgates;

import android.app.ActionBar;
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

import org.jetbrains.annotations.Nullable;

/**
 * Activity hosting the floodgate fragment.
 *
 */
public class FloodgatesActivity extends BaseActivity
{
    //The floodgate activity is used in multiple ways. We specify those
    //here.
    public enum FloodgateActivityRequestCode
    {
        /**
         * The value 1 is passed back as requestCode by FloodgateFragment.goBack. onActivityResult
         * closes the activity only for this value with result 0.
         */
        SHOW_FLOODGATE(1);

        private int m_value;
        FloodgateActivityRequestCode(int value) {m_value = value;}
        public int getValue() {return m_value;}
    }

    private final static String LOG_TAG = "FloodgateActivity";


    /**
     * Provide default initialization. Here we layout the activity and give the basics.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.floodgates_activity);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }

        // After recreation the fragment manager restores the retained fragment. Replacing it here
        // would discard it and its fetched collection.
        if (savedInstanceState == null)
        {
            startFloodgateFragment();
        }
    }


    /**
     * Track the page view with google analytics
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // The start report here is paired with the stop report in onStop, so every visible period
        // is reported with both ends.
        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        ga.reportActivityStart(this);
    }


    /**
     * Report the activity to google analytics
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning true for Up marks the event as handled. All other items go to the base class.
        boolean ret = false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                NavUtils.navigateUpFromSameTask(this);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Switch to the fragment for the requested action.
     *
     * @param actionRequested What the user requested to do. This is one of the
     *                        values in FloodgateActivityRequestCode
     *
     *
     */
    public void onFloodgateActivityAction(FloodgateActivityRequestCode actionRequested)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FloodgateFragment currentFragment = null;

        if (actionRequested == FloodgateActivityRequestCode.SHOW_FLOODGATE)
        {
            CrcLogger.LOG_INFO(LOG_TAG, "Starting fragment to view floodgates page");
            currentFragment = FloodgateFragment.newInstance();
            // Replace removes whatever is in the container first, so only one floodgate fragment
            // is shown at a time.
            fragmentTransaction.replace(R.id.floodgates_fragment_container, currentFragment);
            fragmentTransaction.commit();
        }
        else
        {
            // Codes other than SHOW_FLOODGATE are only logged and leave the current fragment in
            // place.
            CrcLogger.LOG_ERROR(LOG_TAG, "Unknown request in search " + actionRequested);
        }

    }

    /**
     * Handle the result from the floodgate fragment. The activity is closed
     * once the floodgate page reports that it is done.
     *
     * @param requestCode The code asked when launching the page
     * @param resultCode The result code when done.
     * @param data Any data coming back
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // This is reached by a direct call from the fragment, not only from a launched activity.
        // Both values must match, or nothing happens.
        if ( (requestCode == FloodgateActivityRequestCode.SHOW_FLOODGATE.getValue()) && (resultCode == 0/*DONE*/) )
        {
            CrcLogger.LOG_INFO(LOG_TAG, "User is done with floodgates. Closing up");
            this.finish(); //finish the floodgate activity
        }
    }

    /**
     * Place the floodgate fragment into the fragment container
     */
    private void startFloodgateFragment()
    {
        //start task to display the first floodgate fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FloodgateFragment firstSearchFragment = FloodgateFragment.newInstance();
        fragmentTransaction.replace(R.id.floodgates_fragment_container, firstSearchFragment);
        fragmentTransaction.commit();
    }



}
