package com.lorleza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorleza.lib.util.ServerUrl;
import com.lorleza.stubs.server.StubServer;

import java.io.IOException;
import java.time.Duration;

/**
 * The stand-in server for tests: call {@link #get()} from a @BeforeClass method, which runs before
 * Robolectric creates the Application, so the app's own start already reaches it.
 */
public final class TestServer {
    private static StubServer server;

    public static synchronized StubServer get() throws IOException {
        if (server == null) {
            server = StubServer.start();
            System.setProperty(ServerUrl.PROPERTY, server.url());
        }
        return server;
    }

    /** Lets background work and the main looper run for about the given time. */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
