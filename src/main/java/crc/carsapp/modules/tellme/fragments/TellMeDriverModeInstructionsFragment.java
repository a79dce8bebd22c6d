package crc.carsapp.modules.tellme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crc.carsapp.R;
import crc.carsapp.fragments.AlbumItemFragment;

/**
 * The first driver-mode page: tells the user to swipe to the announced events.
 */
public class TellMeDriverModeInstructionsFragment extends AlbumItemFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tellme_drivermode_instructions, container, false);
    }
}
