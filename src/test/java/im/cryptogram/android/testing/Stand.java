package im.cryptogram.android.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import im.cryptogram.android.data.network.WebSocketManager;
import im.cryptogram.android.data.network.WebSocketManager2;
import im.cryptogram.stubs.server.StandInServer;

/**
 * Shared test fixtures: one server stand-in per test JVM, which the app is pointed at through the
 * cryptogram.server setting, and a wait that runs the main looper.
 */
public final class Stand {
    private static StandInServer server;

    private Stand() {
    }

    /** Starts the stand-in once and points the app at it; call before the app first connects. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.launch(0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            System.setProperty("cryptogram.server", server.url());
        }
        return server;
    }

    /** A second user on the same stand-in, signed in. */
    public static ProtocolPeer peer() {
        try {
            ProtocolPeer peer = ProtocolPeer.connect(server().url());
            peer.signIn();
            return peer;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Closes the app's connection, which outlives a test in the app's singletons, so that the next
     * test of the same JVM signs in again with its own keys.
     */
    public static void disconnect() {
        try {
            Field field = WebSocketManager2.class.getDeclaredField("webSocket");
            field.setAccessible(true);
            ((WebSocketManager) field.get(WebSocketManager2.INSTANCE)).disconnect();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        until("disconnect", () -> !WebSocketManager2.INSTANCE.isConnected());
    }
}
