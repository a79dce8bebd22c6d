/*
 * Shows an about screen whose content lives in an AboutFragment placed in a container view. The
 * static helpers let callers check beforehand whether the screen can be shown at all. The activity
 * adds the fragment on first creation only, reports start and stop to Google Analytics, and maps
 * the Up button to parent navigation.
 */
package crc.carsapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;

import crc.carsapp.R;
import crc.carsapp.fragments.AboutFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AboutActivity extends BaseActivity {
    /**
     * True only when the about_enabled boolean resource is set and a raw resource named "about"
     * exists in this package.
     */
    public static boolean canDisplayAboutActivity(@NotNull Context context) {
        return context.getResources().getBoolean(R.bool.about_enabled) && getAboutHtmlResourceId(context) != 0;
    }

    public static int getAboutHtmlResourceId(@NotNull Context context) {
        // Resources.getIdentifier returns 0 when no such resource exists, which is what
        // canDisplayAboutActivity tests for.
        return context.getResources().getIdentifier("about", "raw", context.getPackageName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        // After recreation the fragment manager restores the fragment it already holds, so adding
        // it again here would stack a second copy in the container.
        if (savedInstanceState == null)
            onAboutActivityAction();
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this activity rather than simply
                // popping the back stack.
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void onAboutActivityAction() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AboutFragment fragment = AboutFragment.newInstance();
        fragmentTransaction.add(R.id.about_fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result closes this screen, whatever the request or result code, and the
        // result is not passed on to super.
        finish();
    }
}
