/*
 * Callback reporting that IAP checking finished and whether the request was okay.
 */
package de.zenletra.appframework.callbacks;

public interface IAPCallback {

    void finishedIAPChecking(boolean pIsIAPRequestOkay);
}
