// Stands in for the ttpic push library's SchemeIntentBuilder: a plain stand-in. It builds the
// intent that opens the app through its launcher activity with a link "push://PAGE?..." whose
// host names the page (the front page by default), "mid" the material and "param" the page's
// argument; "refer" says the link came from a push.
package com.tencent.ttpic.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ttpic.push.PushIntents;
import com.tencent.ttpic.util.GlobalContext;

public class SchemeIntentBuilder {
    public static final String SCHEME = "push";

    private final PushIntents.PageType page;
    private String materialArg;
    private String pageArg;

    public SchemeIntentBuilder() {
        this(PushIntents.PageType.TTPTFRONTPAGE);
    }

    public SchemeIntentBuilder(PushIntents.PageType page) {
        this.page = page;
    }

    public SchemeIntentBuilder setMaterialArg(String arg) {
        materialArg = arg;
        return this;
    }

    public SchemeIntentBuilder setPageArg(String arg) {
        pageArg = arg;
        return this;
    }

    public Intent build() {
        Uri.Builder link = new Uri.Builder().scheme(SCHEME).authority(page.name());
        if (!TextUtils.isEmpty(materialArg)) {
            link.appendQueryParameter("mid", materialArg);
        }
        if (!TextUtils.isEmpty(pageArg)) {
            link.appendQueryParameter("param", pageArg);
        }
        link.appendQueryParameter("refer", "push");

        Context context = GlobalContext.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        return intent.setData(link.build());
    }
}
