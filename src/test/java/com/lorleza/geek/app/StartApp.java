/*
 * Boots the app under Robolectric outside the normal tests and reports what it shows. It starts a
 * StubServer and points the app at it unless a server URL is already set, opens the launcher
 * activity or the one named by -Dscreen, and wraps the SDK listener so results are printed. If the
 * first activity is finishing, or the launcher was used, it follows the next started activity, and
 * then prints that screen's visible texts and draws its decor view to a PNG. The settle and png
 * system properties override the wait time and the output path.
 */
package com.lorleza.geek.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleza.TestServer;
import com.lorleza.lib.util.ServerUrl;
import com.lorleza.stubs.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): boots the manifest's Application, opens the launcher activity, or the
 * screen that -Dscreen names, prints the visible texts and writes target/screen.png. Not part of the
 * normal test run: `mvn test -Dtest=StartApp [-Dscreen=fully.qualified.Activity]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.CityGeocoder.class)
public class StartApp {
    /**
     * Kept across the class so the test can stop the server once the screenshot is written.
     */
    private static StubServer server;

    /** Runs before Robolectric creates the Application, so the app's start already reaches the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // Only fills the property when it is unset or empty, so a URL passed on the command line
        // wins over the local server.
        if (System.getProperty(ServerUrl.PROPERTY, "").isEmpty()) {
            System.setProperty(ServerUrl.PROPERTY, server.url());
        }
        System.out.println("Stand-in server: " + server.url());
    }

    @Test
    public void start() throws Exception {
        // An empty value means no screen was named, and the package's launch intent is used
        // instead.
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), screen);
        Device.setUp(RuntimeEnvironment.getApplication());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Wraps the listener before any activity is built, so SDK results sent during start-up are
        // printed too.
        printSceneSdkResults();
        com.lorleza.wifi.sdk.NearbyWifi.setUp();
        System.out.println("Opening: " + intent.getComponent().getClassName());
        // Loads the activity class by its component name, so any activity in the app can be opened
        // by its fully qualified name.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        Device.startServices(RuntimeEnvironment.getApplication());
        // The settle system property sets the wait in milliseconds, 3000 by default.
        TestServer.settle(Long.getLong("settle", 3000));
        Activity shown = activity;
        // Uses peek rather than get, so the started intent stays queued and is only read here.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Moves on to the next activity only when the first one is finishing, or on a launcher
        // run, where a gate activity usually hands over to the real screen.
        if (next != null && next.getComponent() != null && (activity.isFinishing() || screen.isEmpty())) {
            System.out.println("Started: " + next.getComponent().getClassName());
            shown = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().get();
            Device.startServices(RuntimeEnvironment.getApplication());
            TestServer.settle(Long.getLong("settle", 3000));
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getName() + " \"" + shown.getTitle() + "\"");
        printTexts(root);
        // Each side is at least 1 because Bitmap.createBitmap throws for a zero width or height,
        // which a decor view that was never laid out can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
        // Stops the server only after the PNG is written, since drawing may still need what was
        // loaded from it.
        server.stop();
    }

    /** The scene SDK's results as they reach the app's own listener, which still gets each of them. */
    private static void printSceneSdkResults() {
        // The app's own listener is captured before it is replaced, so every callback can be
        // passed on to it after printing.
        final com.lorleza.geek.upload.InitManager sdk = com.lorleza.geek.upload.InitManager.getInstance();
        final com.lorleza.geek.scene.ErrorCallback app = (com.lorleza.geek.scene.ErrorCallback) sdk.listener;
        sdk.listener = new com.lorleza.geek.scene.ErrorCallback() {
            @Override
            public void onResult(int code, org.json.JSONObject json) {
                System.out.println("Scene SDK result: " + code + " " + json);
                app.onResult(code, json);
            }

            @Override
            public void onError(int code, org.json.JSONObject json) {
                System.out.println("Scene SDK result: " + code + " " + json);
                app.onError(code, json);
            }
        };
    }

    /**
     * Walks the tree depth first and returns at the first hidden view, so the texts inside a
     * hidden container are never printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
