package de.zenletra.appframework.callbacks;

/**
 * Listener that is notified when the activity is paused.
 */
public interface OnPauseListener {

    /**
     * Called when the owning activity is paused.
     */
    void onPause();

}
