package com.tencent.funcam.util.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One report: its category and sub-code, the time it was made, and the fields a caller set.
 */
public class ReportEvent {
    private final JSONObject fields = new JSONObject();

    private ReportEvent(int category, int sub) {
        set("category", category);
        set("sub", sub);
        set("time", System.currentTimeMillis());
    }

    public static ReportEvent create(int category, int sub) {
        return new ReportEvent(category, sub);
    }

    private void set(String name, Object value) {
        try {
            fields.put(name, value);
        } catch (JSONException e) {
            // names are constants and values are strings or numbers
        }
    }

    public void setUid(String uid) {
        set("uid", uid);
    }

    public void setImei(String imei) {
        set("imei", imei);
    }

    public void setResultCode(int resultCode) {
        set("resultCode", resultCode);
    }

    public void setExtra(String extra) {
        set("extra", extra);
    }

    public void setRefer(String refer) {
        set("refer", refer);
    }

    public void setParam(int param) {
        set("param", param);
    }

    /** The day as yyyyMMdd. */
    public void setDate(int date) {
        set("date", date);
    }

    public void setToken(String token) {
        set("token", token);
    }

    public void setClientId(String clientId) {
        set("clientId", clientId);
    }

    public void setPushId(String pushId) {
        set("pushId", pushId);
    }

    /** The event as one line of JSON. */
    @Override
    public String toString() {
        return fields.toString();
    }
}
