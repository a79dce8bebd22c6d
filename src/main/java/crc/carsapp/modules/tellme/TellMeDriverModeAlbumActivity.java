/*
 * Hosts a driver-mode screen that swaps between a swipe fragment and a currently-speaking fragment
 * in response to the Tell Me session service. onCreate looks up both layout fragments and finds or
 * adds a headless result-receiver fragment. onResume binds to TellMeSessionService and hands it
 * that fragment's ResultReceiver, and onPause unbinds and clears the swipe fragment's binder. Once
 * connected, the binder goes to the swipe fragment, and the visible fragment depends on whether
 * unread event reports exist; later will-speak and done-speaking callbacks flip the visible
 * fragment again.
 */
package crc.carsapp.modules.tellme;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import crc.carsapp.R;
import crc.carsapp.modules.tellme.fragments.TellMeDriverModeCurrentlySpeakingFragment;
import crc.carsapp.modules.tellme.fragments.TellMeDriverModeSwipeFragment;
import crc.carsapp.modules.tellme.fragments.TellMeServiceResultReceiverFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TellMeDriverModeAlbumActivity extends FragmentActivity
        implements TellMeServiceResultReceiverFragment.TellMeServiceResultReceiverFragmentListener {

    /**
     * This tag finds the receiver fragment again after the activity is recreated, so only one
     * instance is ever added.
     */
    private static final String RESULTS_RECEIVER_FRAGMENT_TAG = "RRF_TAG";

    @NotNull
    private TellMeDriverModeCurrentlySpeakingFragment m_speakingFragment;
    @NotNull
    private TellMeDriverModeSwipeFragment m_swipeFragment;
    @NotNull
    private TellMeServiceResultReceiverFragment m_resultReceiverFragment;
    /**
     * Non-null only between onResume and onPause; each resume creates a new connection.
     */
    @Nullable
    private TellMeServiceConnection m_serviceConnection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tellme_drivermode_layout);
        // The result code is set up front, so the launching activity receives it however this
        // screen finishes.
        setResult(101);
        FragmentManager fragmentManager = getSupportFragmentManager();
        m_swipeFragment = (TellMeDriverModeSwipeFragment)fragmentManager.findFragmentById(R.id.swipe_fragment);
        m_speakingFragment = (TellMeDriverModeCurrentlySpeakingFragment)fragmentManager.findFragmentById(R.id.speaking_fragment);
        // The fragment manager restores a tagged fragment on recreation, so a new receiver is
        // added only when none exists yet.
        m_resultReceiverFragment = (TellMeServiceResultReceiverFragment)fragmentManager.findFragmentByTag(RESULTS_RECEIVER_FRAGMENT_TAG);
        if(m_resultReceiverFragment == null) {
            m_resultReceiverFragment = new TellMeServiceResultReceiverFragment();
            fragmentManager.beginTransaction()
                    .add(m_resultReceiverFragment, RESULTS_RECEIVER_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        m_serviceConnection = new TellMeServiceConnection();
        Intent intent = new Intent(this, TellMeSessionService.class);
        // The service receives the receiver fragment's ResultReceiver under the "receiver" extra.
        intent.putExtra("receiver", m_resultReceiverFragment.getResultReceiver());
        // BIND_NOT_FOREGROUND keeps this binding from raising the service to foreground scheduling
        // priority.
        bindService(intent, m_serviceConnection, BIND_NOT_FOREGROUND);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // This pairs with the bind in onResume. The binder is cleared by hand because
        // onServiceDisconnected is not called for a deliberate unbind.
        unbindService(m_serviceConnection);
        m_serviceConnection = null;
        m_swipeFragment.setTellMeServiceBinder(null);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back just finishes, returning the result code set in onCreate.
        finish();
    }

    @Override
    public void onTellMeServiceWillSpeak(@NotNull String text) {
        // The speaking fragment is made visible before it is given the text about to be spoken.
        setCurrentFragment(m_speakingFragment);
        m_speakingFragment.setText(text);
    }

    @Override
    public void onTellMeServiceDoneSpeaking() {
        setCurrentFragment(m_swipeFragment);
        m_swipeFragment.reload();
    }

    /**
     * Reads through the swipe fragment, so this is null before the service connects and after
     * onPause.
     */
    @Nullable
    public TellMeSessionService.TellMeServiceBinder getTellMeServiceBinder() {
        return m_swipeFragment.getTellMeServiceBinder();
    }

    /**
     * Only the two known fragments are handled, and any other argument commits an empty
     * transaction. executePendingTransactions applies the show and hide at once, so the swipe
     * fragment is already visible when its reload runs.
     */
    private void setCurrentFragment(@NotNull Fragment fragment) {
        FragmentManager fragmentManger = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManger.beginTransaction();
        if(fragment == m_speakingFragment) {
            transaction.show(m_speakingFragment);
            transaction.hide(m_swipeFragment);
        } else if(fragment == m_swipeFragment) {
            transaction.show(m_swipeFragment);
            transaction.hide(m_speakingFragment);
        }
        transaction.commit();
        fragmentManger.executePendingTransactions();

        if(fragment == m_swipeFragment) {
            m_swipeFragment.reload();
        }
    }

    private class TellMeServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(@NotNull ComponentName name, @NotNull IBinder service) {
            // The cast relies on TellMeSessionService returning its own binder type for this bind.
            TellMeSessionService.TellMeServiceBinder binder = (TellMeSessionService.TellMeServiceBinder) service;
            m_swipeFragment.setTellMeServiceBinder(binder);

            //If there are any unread event reports, show the speaking fragment
            if(binder.hasUnreadEventReports()) {
                setCurrentFragment(m_speakingFragment);
            } else {
                setCurrentFragment(m_swipeFragment);
            }
        }

        @Override
        public void onServiceDisconnected(@NotNull ComponentName name) {
            // Android calls this when the service's process is lost, not on unbind; the swipe
            // fragment drops the stale binder.
            m_swipeFragment.setTellMeServiceBinder(null);
        }

    }

}
