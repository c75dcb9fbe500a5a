/*
 * Activity that receives the WeChat SDK's callbacks. onCreate and onNewIntent pass the incoming
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp deletes
 * any pending temporary share file and broadcasts the auth code for logins started with the
 * expected state. It then shows a toast for the outcome and finishes. onReq only finishes.
 */
package com.tencent.funcam.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.funcam.common.view.MessageToast;
import com.tencent.huquw.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.ttpic.storage.TempFileHolder;

import java.io.File;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();
    public static final String ACTION_WX_TOKEN = "action_wx_token";
    public static final String ACTION_WX_USER_INFO = "action_wx_user_info";
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WX_CODE = "wx_code";
    /**
     * Only auth responses whose state equals this string lead to the token broadcast carrying the
     * code.
     */
    public static final String WX_AUTHORITY_STATE = "auth_req_from_about";
    private IWXAPI wxApi;

    @Override
    public void onReq(BaseReq req) {
        // No request type gets any handling; the activity just closes.
        switch (req.getType()) {
            default:
                break;
        }

        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The temp file held for a share is deleted on any response, successful or not, and the
        // path is cleared so a later response does not try to delete it again.
        if (!TextUtils.isEmpty(TempFileHolder.tempFilePath)) {
            new File(TempFileHolder.tempFilePath).delete();
            TempFileHolder.tempFilePath = "";
        }

        boolean isAuth = resp instanceof SendAuth.Resp;
        int stringId = 0;
        // Chooses a login or share message for each outcome: success, user cancel, auth denied,
        // and any other error code.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (isAuth) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    String code = authResp.code;
                    if (WX_AUTHORITY_STATE.equals(authResp.state)) {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_WX_TOKEN);
                        intent.putExtra(WX_CODE, code);
                        // With a permission argument, the broadcast only reaches receivers that
                        // hold that permission.
                        sendBroadcast(intent, "com.tencent.ttpic.wxloginrslt");
                    }

                    // The login success message is chosen even when the state did not match and no
                    // code was broadcast.
                    stringId = R.string.login_wechat_success;
                } else {
                    stringId = R.string.share_wechat_success;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (isAuth) {
                    stringId = R.string.login_wechat_cancel;
                } else {
                    stringId = R.string.share_wechat_cancel;
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (isAuth) {
                    stringId = R.string.login_wechat_deny;
                } else {
                    stringId = R.string.share_wechat_deny;
                }
                break;
            default:
                if (isAuth) {
                    stringId = R.string.login_wechat_unknown_err;
                } else {
                    stringId = R.string.share_wechat_unknown_err;
                }
                break;
        }

        // A successful login shows no toast; every other outcome, including a successful share,
        // shows one centred.
        if (stringId != R.string.login_wechat_success) {
            MessageToast.makeText(this, stringId, Toast.LENGTH_SHORT).setFlag(true).setGravity(Gravity.CENTER).show();
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API has to be created and registered before handleIntent can dispatch callbacks;
        // exceptions thrown by handleIntent are ignored.
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);

        try {
            if (getIntent() != null) {
                wxApi.handleIntent(getIntent(), this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A null intent returns before super.onNewIntent runs, so nothing changes.
        if (intent == null) {
            return;
        }

        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent once the running activity has been
        // reused.
        setIntent(intent);
        try {
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
        }
    }
}
