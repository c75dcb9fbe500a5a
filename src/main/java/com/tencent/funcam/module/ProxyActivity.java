/*
 * Passes its launching intent on to CameraActivity with CLEAR_TOP and SINGLE_TOP, showing only an
 * empty Space view with no transition animation and no window background. Any result that comes
 * back is handed to its own caller before it finishes.
 */
package com.tencent.funcam.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.funcam.common.view.Space;
import com.tencent.funcam.module.camera.CameraActivity;

public class ProxyActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(new Space(this));

        // Launches only on first creation, so recreating this activity does not start the camera a
        // second time.
        if (savedInstanceState == null) {
            Intent i = new Intent(getIntent()).setClass(this, CameraActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            super.startActivityForResult(i, 1);
        }

        super.overridePendingTransition(0, 0);
        super.getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are passed on unchanged.
        super.setResult(resultCode, data);
        super.finish();
    }
}
