package com.zennevel.quran.murajaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UmumTest {

    @Test
    public void dateDeviceInfoAndOneProgressDialog() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Umum umum = new Umum(activity);

        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), umum.dateNow("yyyyMMdd"));
        assertTrue(umum.getDeviceInfoStr().startsWith("|SDK: " + Build.VERSION.SDK_INT + "|VERSION: "));

        umum.dismissProgressDialog();
        umum.showProgressDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        umum.showProgressDialog();
        assertSame("the same dialog is reused", dialog, ShadowDialog.getLatestDialog());
        umum.dismissProgressDialog();
        assertFalse(dialog.isShowing());
    }
}
