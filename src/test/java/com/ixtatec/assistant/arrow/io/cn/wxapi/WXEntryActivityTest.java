/*
 * Builds WXEntryActivity and WXPayEntryActivity through create, start and resume, and checks that
 * each stays open and is declared exported, as read back through the package manager.
 */
package com.ixtatec.assistant.arrow.io.cn.wxapi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void wechatEntriesStartAndAreExported() throws Exception {
        for (Class<? extends Activity> c : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            assertFalse(a.isFinishing());
            // Flag 0 asks for no extra data; only the exported bit is read.
            assertTrue(a.getPackageManager().getActivityInfo(new ComponentName(a, c), 0).exported);
        }
    }
}
