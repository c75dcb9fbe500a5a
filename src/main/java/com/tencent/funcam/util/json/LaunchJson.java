package com.tencent.funcam.util.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launch timings, stage name to milliseconds. Stages are put from the main and the
 * background start-up threads.
 */
public class LaunchJson extends JSONObject {

    @Override
    public synchronized LaunchJson put(String name, long value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // only a null name fails, and the stage names are constants
        }
        return this;
    }

    @Override
    public synchronized String toString() {
        return super.toString();
    }
}
