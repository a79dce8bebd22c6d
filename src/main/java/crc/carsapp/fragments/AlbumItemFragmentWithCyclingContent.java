package crc.carsapp.fragments;

/**
 * An album page whose content cycles on a timer while it is the page shown.
 */
public interface AlbumItemFragmentWithCyclingContent {
    void startCycleTimer();

    void stopCycleTimer();
}
