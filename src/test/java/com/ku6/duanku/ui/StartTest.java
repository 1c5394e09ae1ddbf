/*
 * Starts the app from its launcher and checks that it reaches HomeActivity through the permission
 * request with its client constants, crash handler and login label set, or that it closes when the
 * permission is refused.
 */
package com.ku6.duanku.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ku6.client.data.ConstValue;
import com.ku6.duanku.R;
import com.ku6.duanku.common.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theLauncherReachesHomeThroughThePermissionRequest() {
        Host host = new Host(null);
        host.launch();
        HomeActivity home = host.until(HomeActivity.class, 20000);
        // The run lets the version check answer before the test checks that no update dialog
        // appears.
        host.run(1000); // the version check's reply
        assertEquals("APhoDuanku", ConstValue.CLIENTNAME);
        assertEquals("Ku6GOS0005", ConstValue.CHANNELID);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(home.getString(R.string.phone_login_text), ((TextView) home.findViewById(R.id.home_txt_login)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog()); // this version is the newest
    }

    @Test
    public void aRefusedPermissionClosesTheApp() {
        Host host = new Host(null);
        host.allowPermissions = false;
        host.launch();
        host.until(() -> host.top() == null, 10000);
        // Running on three more seconds confirms that no screen reopens after the app closed.
        host.run(3000);
        assertNull(host.top());
    }
}
