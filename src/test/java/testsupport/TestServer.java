package testsupport;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.util2.SharedPrefs;
import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in, started once per test sandbox on a free port, and the app's server_url pointed at it.
 */
public final class TestServer {

    private static StubServer server;

    public static StubServer get() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = StubServer.start(0);
        }
        // This is written on every call, not just on start, because each test gets fresh
        // preferences while the static server lives on.
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "server_url", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds: network answers come from RxJava's io threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(done, 500);
    }

    /** As above, for at most the given rounds (each idles the looper and sleeps 10 ms). */
    public static void idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // 500 rounds of 10 ms, about 5 s, by default.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs one last idle so work posted at the end is done before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", done.getAsBoolean());
    }
}
