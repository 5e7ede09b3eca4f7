package de.zenletra.appframework.callbacks;

import de.zenletra.appframework.entities.CustomEntity;

import org.json.JSONException;

/**
 * Receives the entities a download or database read delivers, and counts the loads still pending.
 */
public interface AsyncCallback {

    void addPendingLoader();

    void addPendingLoader(int n);

    void finishPendingLoader(boolean result);

    /**
     * Delivers one loaded entity; throws when its JSON cannot be read.
     */
    void setCustomEntity(CustomEntity ce) throws JSONException;
}
