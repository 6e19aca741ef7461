/*
 * Drives the update flow against the test server. The settings tab's version row leads to an
 * update dialog, and the dialog's button starts FileDownloadService. The test then runs that
 * service by hand, and it must end in an install intent for a downloaded APK. The server is
 * started in @BeforeClass so the app reaches it from its start.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.lorleza.TestServer;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.app.version.FileDownloadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

/** Check version from settings, the update dialog, the APK download and the install prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CityGeocoder.class)
public class AppUpdateTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before Robolectric creates the Application and sets the server URL property the app
        // reads.
        TestServer.get();
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_setting).performClick();
        // The third fragment is taken as the settings page opened by the rb_setting click; its
        // version row starts the check.
        main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.rl_version).performClick();
        // Gives the check's network call and the main looper time to show the dialog.
        TestServer.settle(1500);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // Drops services started during app start, so the next started service is the one the
        // update button asked for.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        update.findViewById(R.id.tv_promptly_update).performClick();

        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileDownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records started services, so this one is built and started with the
        // captured intent.
        Robolectric.buildService(FileDownloadService.class, download).create().startCommand(0, 1);
        TestServer.settle(3000);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The downloaded file must be a real archive, shown by the version.json entry in it.
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("version.json") != null);
        }
        // The saved file is named by the downloadFilename extra the dialog put on the service
        // intent.
        assertEquals(download.getStringExtra("downloadFilename"), apk.getName());
    }
}
