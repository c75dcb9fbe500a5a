package com.tencent.wns.speedtest;

import java.util.ArrayList;

/**
 * The server scores measured on one IP, one per server, with the time they were last set.
 */
public class ScoreServerDataList extends ArrayList<ScoreServerData> {
    private static final long serialVersionUID = 1L;

    private long mTimeStamp;

    /** Puts data in place of the entry with the same key, or adds it. */
    public void replace(ScoreServerData data) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getKey().equals(data.getKey())) {
                set(i, data);
                return;
            }
        }
        add(data);
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return super.toString() + "@" + mTimeStamp;
    }
}
