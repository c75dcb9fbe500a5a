// Stands in for the XG push SDK's XGPushShowedResult (com.tencent.android.tpush): a plain stand-in for
// the result of a shown notification; the app reads nothing from it.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
