package de.zenletra.appframework.callbacks;

/**
 * Callback to inform the front end about the resolution of the users permission request
 */
public interface PermissionCallback {
    /**
     * Both methods get the request code of the original permission request, so one callback can
     * tell several requests apart.
     */
    void permissionGranted(int pRequestCode);
    void permissionDenied(int pRequestCode);
}
