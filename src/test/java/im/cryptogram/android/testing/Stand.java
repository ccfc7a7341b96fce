package im.cryptogram.android.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketState;

import org.robolectric.Robolectric;

import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.db.DatabaseHelper;
import im.cryptogram.android.data.db.DatabaseHelperHolder;
import im.cryptogram.android.data.network.WebSocketManager2;
import im.cryptogram.android.data.repository.ContactRepository;
import im.cryptogram.android.data.repository.MessageRepository;
import im.cryptogram.android.ui.SplashActivity;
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
        until(what, 10_000, condition);
    }

    /** Runs the main looper until the condition holds, failing after this many milliseconds. */
    public static void until(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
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
     * Robolectric ends each test with App.onTerminate, which closes the app's connection, but not
     * one still connecting. Call this in @Before, after server(): it closes a connection left open
     * once its reading and writing threads run (a close sent before they start is lost, and the
     * socket stays CLOSING) and waits until the socket is closed, so this test signs in afresh.
     */
    public static void signOut() {
        until("settled", 30_000, () -> socket().getState() != WebSocketState.CONNECTING
                && (!WebSocketManager2.INSTANCE.isConnected()
                        || (Boolean) field(socket(), "mOnConnectedCalled")
                        && (Boolean) field(socket(), "mReadingThreadStarted")
                        && (Boolean) field(socket(), "mWritingThreadStarted")));
        WebSocketManager2.INSTANCE.disconnect();
        until("closed", 30_000, () -> socket().getState() == WebSocketState.CLOSED
                || socket().getState() == WebSocketState.CREATED);
    }

    /**
     * The repositories keep the DAO they first met, and Robolectric gives each test a new
     * database (App.onTerminate released the previous one): points them at this test's one.
     */
    public static void freshDatabase() {
        DatabaseHelper helper = DatabaseHelperHolder.instance.getHelper();
        try {
            setLazy(ContactRepository.class.getDeclaredField("daoLazy"), helper.getContactDao());
            setLazy(MessageRepository.class.getDeclaredField("daoLazy"), helper.getMessageDao());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void setLazy(Field field, Object value) throws ReflectiveOperationException {
        field.setAccessible(true);
        Object lazy = field.get(null);
        Field held = lazy.getClass().getDeclaredField("_value");
        held.setAccessible(true);
        held.set(lazy, value);
    }

    /**
     * Signs in as on a later launch: terms accepted, so the start screen signs in by itself.
     * Returns the user id it got.
     */
    public static String signIn() {
        PreferenceStore.INSTANCE.setTosAccepted(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        until("signed in", () -> !PreferenceStore.INSTANCE.getUserId().isEmpty());
        return PreferenceStore.INSTANCE.getUserId();
    }

    /** The app's current socket (WebSocketConnection replaces it on each reconnect). */
    private static WebSocket socket() {
        return (WebSocket) field(field(field(WebSocketManager2.INSTANCE, "webSocket"), "connection"), "socket");
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
