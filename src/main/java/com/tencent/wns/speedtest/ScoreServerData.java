/*
 * Holds one server's speed-test score in immutable fields; its key is built from address and port
 * only, so the score never affects which entry counts as the same server.
 */
package com.tencent.wns.speedtest;

import java.io.Serializable;

/**
 * The speed-test score of one server, keyed by its address and port.
 */
public class ScoreServerData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mServerIp;
    private final int mServerPort;
    private final int mScore;

    public ScoreServerData(String serverIp, int serverPort, int score) {
        mServerIp = serverIp;
        mServerPort = serverPort;
        mScore = score;
    }

    public String getKey() {
        // Address and port are joined with a colon, and ScoreServerDataList.replace compares these
        // strings.
        return mServerIp + ":" + mServerPort;
    }

    @Override
    public String toString() {
        return getKey() + "=" + mScore;
    }
}
