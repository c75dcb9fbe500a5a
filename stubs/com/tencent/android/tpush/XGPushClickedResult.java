// Stands in for the XG push SDK's XGPushClickedResult (com.tencent.android.tpush): a plain stand-in for
// the result of a tap on a notification, with the custom JSON the app reads.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;

    public XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
