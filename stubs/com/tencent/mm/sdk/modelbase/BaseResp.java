// WeChat open SDK (com.tencent.mm.sdk): plain stand-in. WeChat's answer to a request; it travels
// to the app's WXEntryActivity as intent extras (toBundle/fromBundle).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Copies the error code, message and transaction to and from a Bundle; the type is written but not
 * read back here.
 */
public abstract class BaseResp {
    public static final String KEY_TYPE = "_mmsdk_command_type";
    public static final String KEY_ERR_CODE = "_mmsdk_errcode";
    public static final String KEY_ERR_STR = "_mmsdk_errstr";
    public static final String KEY_TRANSACTION = "_mmsdk_transaction";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
