package com.tencent.wns.session;

/**
 * A received byte stream that cannot be framed; the code tells why (517: wrong packet).
 */
public class WnsSocketExecption extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    public WnsSocketExecption(String msg, int errorCode) {
        super(msg);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
