/*
 * Robolectric tests of WXEntryActivity. Each SDK response is written into intent extras with
 * toBundle and the activity is created with that intent, so onCreate handles it. The tests check
 * that a share response deletes the temp file and finishes the activity. They also check the toast
 * chosen for each error code, for share and login, and that only a login started from the about
 * page is broadcast with its code.
 */
package com.tencent.funcam.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.huquw.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.ttpic.storage.TempFileHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WXEntryActivity answer(BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into extras, the form the activity reads back.
        resp.toBundle(extras);
        // Only create() runs, so the whole response must be handled in onCreate for the assertions
        // to see it.
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).create().get();
    }

    private String toastFor(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        // Resetting first stops a toast from the previous call being read as this one's; null
        // means no toast was shown.
        ShadowToast.reset();
        answer(resp);
        return ShadowToast.shownToastCount() == 0 ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareAnswerDeletesTempFileToastsAndFinishes() throws Exception {
        File temp = new File(app.getCacheDir(), "share.jpg");
        assertTrue(temp.createNewFile());
        // The shared static path names the file the activity must delete, after which it is set to
        // "".
        TempFileHolder.tempFilePath = temp.getAbsolutePath();

        // A fresh response has errCode 0, the success case, hence the success toast.
        WXEntryActivity activity = answer(new SendMessageToWX.Resp());

        assertFalse(temp.exists());
        assertEquals("", TempFileHolder.tempFilePath);
        assertEquals(app.getString(R.string.share_wechat_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachOutcomeHasItsToastForShareAndLogin() {
        // The three arrays line up by index: each error code is paired with its share and its
        // login message.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM};
        int[] share = {R.string.share_wechat_cancel, R.string.share_wechat_deny, R.string.share_wechat_unknown_err};
        int[] login = {R.string.login_wechat_cancel, R.string.login_wechat_deny, R.string.login_wechat_unknown_err};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(app.getString(share[i]), toastFor(new SendMessageToWX.Resp(), codes[i]));
            assertEquals(app.getString(login[i]), toastFor(new SendAuth.Resp(), codes[i]));
        }
        // A login that succeeded shows no toast.
        assertNull(toastFor(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK));
    }

    @Test
    public void loginBroadcastsCodeOnlyForAboutState() {
        SendAuth.Resp other = new SendAuth.Resp();
        other.code = "c1";
        other.state = "elsewhere";
        answer(other);
        // A state other than WX_AUTHORITY_STATE sends no broadcast at all.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        SendAuth.Resp about = new SendAuth.Resp();
        about.code = "c2";
        about.state = WXEntryActivity.WX_AUTHORITY_STATE;
        answer(about);
        // The broadcast list covers the whole test, and the first answer added nothing, so exactly
        // one intent means only the about-state login was broadcast.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(WXEntryActivity.ACTION_WX_TOKEN, sent.get(0).getAction());
        assertEquals("c2", sent.get(0).getStringExtra(WXEntryActivity.WX_CODE));
    }
}
