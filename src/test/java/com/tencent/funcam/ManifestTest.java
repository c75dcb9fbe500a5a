package com.tencent.funcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void manifestAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.tencent.funcam", context.getPackageName());
        assertEquals("FunCam", context.getString(com.tencent.huquw.R.string.app_name));
        PackageManager pm = context.getPackageManager();
        assertFalse(pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setPackage(context.getPackageName()), 0).isEmpty());
    }
}
