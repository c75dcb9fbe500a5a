package com.tencent.funcam.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.huquw.R;

/**
 * A message with a progress indicator shown while the app upgrades its data. The window fills
 * the screen less its margins, with the message at the top of what is left.
 */
public class UpgradeDialog extends Dialog {

    /** Type 0 shows the progress indicator beside the message; other types only the message. */
    public static final int TYPE_PROGRESS = 0;

    private final TextView messageView;
    private final ProgressBar progressBar;

    public UpgradeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade);
        messageView = (TextView) findViewById(R.id.upgrade_message);
        progressBar = (ProgressBar) findViewById(R.id.upgrade_progress);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.TOP);
    }

    public UpgradeDialog setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public UpgradeDialog setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        return this;
    }

    public UpgradeDialog setWindowMargins(int left, int top, int right, int bottom) {
        getWindow().getDecorView().setPadding(left, top, right, bottom);
        return this;
    }

    public void setType(int type) {
        progressBar.setVisibility(type == TYPE_PROGRESS ? View.VISIBLE : View.GONE);
    }
}
