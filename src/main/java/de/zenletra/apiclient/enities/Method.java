/*
 * Holds one API call's name and string parameters, which ApiCallStack.addCallToStackWithMethod
 * reads to build its {"method", "params"} entry.
 */
package de.zenletra.apiclient.enities;

import java.util.HashMap;

/**
 * One API call: the method name and its string parameters.
 */
public class Method {

    private String mName;
    private HashMap<String, String> mParams = new HashMap<String, String>();

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public HashMap<String, String> getParams() {
        // Returns the live map itself, not a copy.
        return mParams;
    }

    public void putParam(String key, String value) {
        mParams.put(key, value);
    }
}
