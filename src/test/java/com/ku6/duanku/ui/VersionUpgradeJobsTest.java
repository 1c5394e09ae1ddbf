/*
 * Runs the app's upgrade check against the test server. Two system properties choose the version
 * and level the server offers. offer launches the app and returns the dialog HomeActivity shows,
 * and the tests then tap its buttons. A forced and an optional upgrade differ in what cancelling
 * closes, while accepting downloads the package once, shows progress in a notification and hands
 * the file to the installer. The properties are JVM-wide, so the @After method clears them and
 * each test sets its own through offer.
 */
package com.ku6.duanku.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ku6.client.data.ConstValue;
import com.ku6.client.data.DBFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;

@RunWith(RobolectricTestRunner.class)
public class VersionUpgradeJobsTest {
    static final String APK = "http://my.videoportal.example/android/download/duanku-2.1.0.apk";
    final Host host = new Host(null);

    /**
     * System properties outlive the test, so both are cleared here; otherwise a later test would
     * still be offered 2.1.0.
     */
    @After
    public void oldRelease() {
        System.clearProperty("stubserver.versionName");
        System.clearProperty("stubserver.upgradeLevel");
    }

    /** The launcher opens the app while the server offers 2.1.0 at this level; Home's check shows the dialog. */
    AlertDialog offer(String level) {
        System.setProperty("stubserver.versionName", "2.1.0");
        System.setProperty("stubserver.upgradeLevel", level);
        host.launch();
        // Waits up to 20 s for Home, then up to 5 s for a dialog that is actually showing. The
        // first test calls offer twice, so the latest dialog may still be the one already
        // dismissed.
        host.until(HomeActivity.class, 20000);
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cancellingAForcedUpgradeClosesTheAppAnOptionalOneOnlyTheDialog() {
        // At level "2", cancelling must leave no activity on top, so the whole app has closed; at
        // level "1" below, Home must stay in front.
        offer("2").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.until(() -> host.top() == null, 5000);
        AlertDialog optional = offer("1");
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(500);
        assertFalse(optional.isShowing());
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void theApkIsDownloadedOnceWithProgressThenOfferedToTheInstaller() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Counts the package's GETs in the server log before the tap, so the later check sees
        // exactly one new fetch whatever earlier tests downloaded.
        long fetched = AnalyticsJobsTest.count("server.log", "GET my.videoportal.example/android/download/duanku-2.1.0.apk");
        AlertDialog offer = offer("1");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // a second tap before the first is handled
        host.until(() -> ShadowToast.showedToast("已经加入队列等待下载"), 5000); // the download table refuses the second
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 5 is the one the download reports on, and a custom contentView is what
        // marks the progress display.
        assertTrue(shadowOf(notifications).getNotification(5).contentView != null); // the progress view

        // host.outside collects intents sent out of the app; within 30 s the first of them must be
        // the installer request.
        host.until(() -> !host.outside.isEmpty(), 30000);
        Intent install = host.outside.get(0);
        File apk = new File(ConstValue.DUANKU_DIR + "duanku-2.1.0.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The downloaded file must match, byte for byte, the built package at target/app.ap_.
        assertArrayEquals(Files.readAllBytes(new File("target/app.ap_").toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals("下载完成，点击安装", shadowOf(notifications).getNotification(5).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(fetched + 1, AnalyticsJobsTest.count("server.log", "GET my.videoportal.example/android/download/duanku-2.1.0.apk"));
        assertFalse(DBFactory.NewDbOperator(context).isExistDownLoad(APK)); // done: a later download may be queued again
    }
}
