/*
 * Checks feedback after the app and its started services have run. The feedback must be written as
 * exactly one zip package in external storage. Its name carries the chosen type, and its
 * feedback.log ends with the typed text. A success toast must show and the screen must finish.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;

import com.lorleza.TestServer;
import com.lorleza.geek.app.activity.FeedbackActivity;
import com.lorleza.geek.app.activity.MainActivity;
import com.lorleza.geek.config.ReportKeys;
import com.lorleza.stubs.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/** Feedback: type and text go with the SDK's log into a package; the outcome is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CityGeocoder.class)
public class FeedbackTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started before the Application exists, so the app's start talks to it.
        TestServer.get();
    }

    @Test
    public void feedbackIsPackagedWithTheLogAndConfirmed() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        Robolectric.setupActivity(MainActivity.class);
        // Runs the services MainActivity asked to start, as the system would, so the SDK writes
        // its log before feedback is sent.
        Device.startServices(RuntimeEnvironment.getApplication());
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        // The third type button; its label, feedback_type_login, is looked for in the package name
        // below.
        feedback.findViewById(R.id.rb_three).performClick();
        ((EditText) feedback.findViewById(R.id.et_input_problem)).setText("The login page stays white");
        // on a fresh device: the SDK's log from its start is already in its folder
        feedback.findViewById(R.id.tv_feedback).performClick();
        // Gives the packaging work and the main looper time to post the toast and finish.
        TestServer.settle(2000);

        assertEquals(feedback.getString(R.string.activity_feedback_success_to_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        String[] packages = new File(Environment.getExternalStorageDirectory(), ReportKeys.zipDirSuffix).list();
        // Exactly one package must exist in the folder; any leftover package makes this count
        // fail.
        assertEquals(1, packages.length);
        // The type label sits between underscores in the package name.
        assertTrue(packages[0].contains("_" + feedback.getString(R.string.feedback_type_login) + "_"));
        try (ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), ReportKeys.zipDirSuffix + "/" + packages[0]))) {
            // The log is read whole from the archive entry feedback.log and decoded as UTF-8.
            String log = new String(StubServer.readAll(zip.getInputStream(zip.getEntry("feedback.log"))), StandardCharsets.UTF_8);
            // On failure the full log is printed as the assertion message.
            assertTrue(log, log.endsWith("The login page stays white\n"));
        }
    }
}
