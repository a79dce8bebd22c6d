package crc.carsapp.modules.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.activities.AboutActivity;
import crc.carsapp.modules.tellme.TellMeManager;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.PublicAccount;

import org.jetbrains.annotations.NotNull;

/**
 * This class is the Settings fragment - the displayed UI - for the Settings
 * activity.
 * <p>
 * This class takes the settings that are in the preferences.xml file, and
 * renders them to UI. One can interact with the UI to change settings choices.
 * <p>
 * This class also removes elements from the rendered preferences based on
 * the app configuration.
 * <p>
 * This class manages the following options in the fragment:
 * <ul>
 * <li>Login/logout, alert settings and user profile
 * <li>Travel mode
 * <li>Keep screen on
 * <li>About and version
 * </ul>
 * <p>
 * This class extends {@link android.preference.PreferenceFragment} and renders the
 * fragment's header in the action bar.
 */
public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener
{

	/**
	 * Loads the preferences from the XML resource, removes or renames the
	 * options that depend on the configuration, sets up the action bar header
	 * and listens for changes to the default and the private shared preferences.
	*/
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The listener is registered on two preference files below, and onDestroy must unregister
        // it from both. Otherwise the fragment keeps receiving change callbacks after it is
        // destroyed.
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
        
        // Listen for changes to the default shared preferences file.
        SharedPreferences sharedPreferences = getPreferenceManager()
                .getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        
        // Some elements in the preference XML are changed programmatically, such as the 
        // user profile segment. Then the app version is added.
        setPreferenceOptions();
        setVersion();
        
        // Set up the portion of the Settings fragment UI that resides in the action bar.
        setupFragment((AppModuleConfigurator.isYour511Enabled(getActivity()))
        				? getString(R.string.settings_screen_title_with_my511) 
        			    : getString(R.string.settings_screen_title));
        
        // Registers the same listener on the private "CARSAPPPrefs" file.
        // onSharedPreferenceChanged tells the two files apart only by key, not by which file sent
        // the change.
        sharedPreferences = getActivity().getSharedPreferences("CARSAPPPrefs",
                Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override 
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {   
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	
    	// Remove the padding around the preference list.
		if (view != null)
    	{	
			// PreferenceFragment's default layout holds its list under android.R.id.list.
			ListView v = (ListView) view.findViewById(android.R.id.list);
			v.setPadding(0, 0, 0, 0);
    	}	
	   
    	return view;
    }
    	
    /**
     * Unregisters the preference change listeners before the fragment is destroyed.
     */    
    @Override
    public void onDestroy()
    {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        
        // The file name must match the one registered in onCreate.
        SharedPreferences privateSharedPreferences = getActivity().getSharedPreferences("CARSAPPPrefs",
                Context.MODE_PRIVATE);
        privateSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // This method is invoked when any of the listener targets noted in <code>onCreate</code>
        // fire a preference change notification.
    	
        // After a login/logout, clear old and draw new preference screen that contains
        // only some of the prefs (login/logout, profile, etc.), depending on logged in status.
    	if ("PublicAcctsAuthToken".equals(key))
        {
            // addPreferencesFromResource adds to the current screen. Clearing first avoids
            // duplicate entries and brings back items removed for the previous login state, so
            // setPreferenceOptions can remove the ones for the new state.
            setPreferenceScreen(null);
            addPreferencesFromResource(R.xml.preferences);
            setPreferenceOptions();
            setVersion();
        }
    	
    	// User changes the travel mode choice.
        else if ("pref_travelModeSetting".equals(key))
    	{
    		// Only a switch to DRIVER starts Tell Me. Choosing PASSENGER does nothing here.
    		if (TravelMode.getCurrentTravelMode(getActivity()) == TravelMode.DRIVER)
    		{	
				FragmentActivity activity = (FragmentActivity) getActivity();
				TellMeManager.startTellMe(activity);
    		}
    	}
    	
    	// Tell Me has run previously: stop listening to the private preferences and start it.
        else if ("HasTellMeRunPreviously".equals(key))
	    {
            // After this, the listener is off the private file, so this branch runs at most once
            // per fragment. The later unregister in onDestroy does nothing, which is harmless.
            if(TellMeManager.hasTellMeRunPreviously((FragmentActivity)getActivity()))
            {
	            SharedPreferences privateSharedPreferences = getActivity().getSharedPreferences("CARSAPPPrefs",
	                    Context.MODE_PRIVATE);
            	privateSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

            	FragmentActivity activity = (FragmentActivity) getActivity();
                TellMeManager.startTellMe(activity);
            }
        }
    }

    /**
     * Removes the travel mode preference if the travel mode cannot be selected.
     */
    private void removeTravelModeCategoryIfDisabled()
    {
        if (!TravelMode.canSelectTravelMode(getActivity()))
        {
            removePreferenceWithKey("pref_travelModeSetting");
        }
    }
    
    /**
     * Removes the about preference if the about activity cannot be displayed.
     */
    private void removeAboutCategoryIfDisabled()
    {
        if (!AboutActivity.canDisplayAboutActivity(getActivity()))
        {
            removePreferenceWithKey("pref_about");
        }
    }
    
    /**
     * Removes the keep screen on preference if that option is not shown.
     */
    private void removeKeepScreenOnOptionIfDisabled()
    {
        if (!AppModuleConfigurator.showKeepScreenOnOption(getActivity()))
        {
            removePreferenceWithKey("pref_stayAwakeSetting");
        }
    }
    
    /**
     * This method removes the preference with the given key from its category.
     */
    private void removePreferenceWithKey(@NotNull String prefKey)
    {
    	Preference preference = findPreference(prefKey);

        if (preference != null)
        {
            // Removed from the group that holds it, whichever category that is.
            preference.getParent().removePreference(preference);
        }
        else
        {
        	// A missing key is logged, not thrown. Removing the same key twice logs on the second
        	// call.
        	CrcLogger.LOG_ERROR("SettingsFragment", "Preference with key " + prefKey + " not found");
        }
    }

    // Sets the title of the preference with the given key
    private void setPreferenceKeyName(@NotNull String prefKey, @NotNull String prefKeyName)
    {
    	// A missing key is silently ignored.
    	Preference preference = findPreference(prefKey);
    	
    	if (preference != null)
        {	
    		preference.setTitle(prefKeyName);
        }
    }
    
    /**
     * Removes and renames the preferences that depend on the configuration
     * and on the login state.
     */
    private void setPreferenceOptions()
    {
        // clean up the about option
        removeAboutCategoryIfDisabled();

        // clean up the travel mode option
        removeTravelModeCategoryIfDisabled();

        // clean up the keep screen on option
        removeKeepScreenOnOptionIfDisabled();
        
        // clean up the login, logout, alert settings and my profile activities
        if (AppModuleConfigurator.isYour511Enabled(getActivity()))
        {
        	
            PublicAccountsController pubAcctController = AppModuleConfigurator.getSharedInstance().getPublicAccountsController(getActivity());

        	PublicAccount publicAccount = pubAcctController.getPublicAccount();
        	
        	// When logged in, the about title keeps its value from the XML; only the two branches
        	// below rename it.
        	if (pubAcctController.isLoggedIn(publicAccount))
        	{
        		// logged in, so remove the login activity
        		removeLoginActivity();
        		
        	}
        	else
        	{
        	  	// Set the about Activity's preference title string resource to the value for Your511 enabled.
            	String aboutTitleStr = getResources().getString(R.string.about_activity_title_with_your511);
        		setPreferenceKeyName("pref_about", aboutTitleStr);
        		
        		// User is not logged in, so remove all preferences that are only available when logged in.
           		removeLogoutActivity();
				// These items are only meaningful with a logged-in account, so all of them go when
				// logged out.
				removeAlertSettingsActivity();
				removeMyProfileActivity();
        	}
        }
        else
        {
        	// Your511 is disabled, so remove all public account preferences.
    		removeLoginActivity();
           	// With Your511 off, every public account item goes, including login.
           	removeLogoutActivity();
			removeAlertSettingsActivity();
			removeMyProfileActivity();

        	// Set the about Activity's preference title string resource to the value for Your511 disabled.
        	String aboutTitleStr = getResources().getString(R.string.about_activity_title_without_your511);
    		setPreferenceKeyName("pref_about", aboutTitleStr);
        }
    }
    
    /**
     * This removes the "Log in" item from the "Profile" category of the Settings fragment UI
     */
    private void removeLoginActivity()
    {
        removePreferenceWithKey("pref_publicAccounts_login");
    }

    /**
     * This removes the "Log out" item from the "Profile" category of the Settings fragment UI
     */
	private void removeLogoutActivity()
	{
	    removePreferenceWithKey("pref_publicAccounts_logout");
	}

    /**
     * This removes the alert settings item from the "Profile" category
     * of the Settings fragment UI
     */
	private void removeAlertSettingsActivity()
	{
		removePreferenceWithKey("pref_publicAccounts_alertSettings");
	}

            
    /**
     * This removes the "My Profile" item from the "Profile" category of the
     * Settings fragment UI 
     */
	private void removeMyProfileActivity()
	{
		removePreferenceWithKey("pref_publicAccounts_profile");	
	}
    
    /**
     * This method shows the app version in the version preference and disables it
     */
    private void setVersion()
    {
        Preference pref = findPreference("pref_version");

        if (pref != null)
        {   
        	// Shown as a disabled item, so it displays the version but cannot be clicked.
        	String versionTitle = getString(R.string.pref_version_title) + " " + AppModuleConfigurator.getVersion(true, getActivity());
        	pref.setTitle(versionTitle);
        	pref.setEnabled(false);
        }
    }
    /**
     * Sets up the action bar with a custom header that has a back button and the given title
     * @param title
     */
    private void setupFragment(@NotNull String title)
    {
        // This is the framework action bar. It is null when the theme has none, and then no header
        // is shown.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null)
        {
            // Turns off the standard title, logo and home parts so that only the custom view below
            // is visible.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.custom_back_header_with_title, null);
            ImageButton customBackButton = (ImageButton) v.findViewById(R.id.public_account_custom_back_button);
            customBackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Back finishes the whole activity, not just this fragment.
                    getActivity().finish();
                }
            });

            TextView customTitle = (TextView) v.findViewById(R.id.public_account_custom_back_header_title);
            customTitle.setText(title);

            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.show();
        }
    }   
}
