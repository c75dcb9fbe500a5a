// Stands in for the XG push SDK's registration result (com.tencent.android.tpush): a plain
// stand-in holding the device token.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
