/*
 * Checks the start screen when the server accepts the TCP connection but never replies. A loopback
 * socket is opened once for the class, and its address goes into the cryptogram.server system
 * property before any activity is built. Each test then clicks Start and waits for a toast, which
 * must come no sooner than 5 s after the click and carry err_network. The two tests differ only in
 * whether a user id is stored beforehand, and that decides between finishing the splash and
 * starting the contact list.
 */
package im.cryptogram.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import im.cryptogram.android.R;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.contacts.ContactListActivity;

/** Job 1 without a server reply: after 5 s, err_network, then contacts with a stored user id, else the start closes. */
@RunWith(RobolectricTestRunner.class)
public class SplashNoReplyTest {

    /** A server that takes the connection and never answers, not even the WebSocket handshake. */
    private static ServerSocket silent;

    @BeforeClass
    public static void silentServer() throws Exception {
        // Port 0 lets the system pick a free port. The backlog of 50 lets the kernel complete the
        // TCP connect although nothing ever calls accept, so the client is left waiting on the
        // WebSocket handshake instead of failing at once.
        silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("cryptogram.server", "ws://127.0.0.1:" + silent.getLocalPort() + "/");
    }

    private static SplashActivity startAndWaitForToast() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        long start = System.nanoTime();
        activity.findViewById(R.id.start_btn).performClick();
        Stand.until("toast", () -> ShadowToast.getLatestToast() != null);
        // Measures wall-clock time from the click to the toast, so a toast that comes earlier than
        // 5 s fails the test.
        assertTrue(System.nanoTime() - start >= TimeUnit.SECONDS.toNanos(5));
        assertEquals(activity.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
        return activity;
    }

    @Test
    public void withoutUserIdTheStartCloses() {
        SplashActivity activity = startAndWaitForToast();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withStoredUserIdContactsOpen() {
        // Stored before the splash is built, so a user id is already present when the timeout
        // hits.
        PreferenceStore.INSTANCE.setUserId("earlier-session");
        SplashActivity activity = startAndWaitForToast();
        assertEquals(ContactListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
