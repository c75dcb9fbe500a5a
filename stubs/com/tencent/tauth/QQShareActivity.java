// QQ open SDK (com.tencent.tauth): plain stand-in for QQ itself. Started for a result by a share
// to QQ or Qzone, it accepts the share as QQ does: on create it sets RESULT_OK with the result
// data Tencent.handleResultData reads (done, and the request) and finishes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class QQShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra(Tencent.KEY_REQUEST, getIntent().getIntExtra(Tencent.KEY_REQUEST, 0))
                .putExtra(Tencent.KEY_RESULT, Tencent.RESULT_COMPLETE));
        finish();
    }
}
