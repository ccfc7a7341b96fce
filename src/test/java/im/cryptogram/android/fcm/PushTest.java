/*
 * Drives the push code through Robolectric services and activities. The first test starts the
 * instance-id service, which stores a token in PreferenceStore. A contact list opened after an
 * automatic sign-in sends that token to the server and clears it, and a second contact list then
 * registers nothing more. The second test starts the messaging service with a push intent: one
 * without title and message posts nothing, and one with both posts a notification whose content
 * intent starts SplashActivity.
 */
package im.cryptogram.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.repository.ProfileRepository;
import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.SplashActivity;
import im.cryptogram.android.ui.contacts.ContactListActivity;
import im.cryptogram.stubs.server.StandInServer;

/** Jobs 24 and 25: the push token is registered once; a push message posts a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Takes, and so consumes, the next activity the application started, failing with a message
     * when there is none.
     */
    private static Intent nextActivity(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    @Test
    public void refreshedTokenIsRegisteredOnceByTheNextContactList() {
        StandInServer server = Stand.server();
        Application app = RuntimeEnvironment.getApplication();
        // The service is started with the intent action that carries a refreshed token, so
        // afterwards the stored token must be non-empty.
        Robolectric.buildService(FCMInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = PreferenceStore.INSTANCE.getFcmToken();
        assertFalse("token stored", token.isEmpty());

        // A later launch: terms accepted, so the splash signs in and opens the contact list.
        PreferenceStore.INSTANCE.setTosAccepted(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The sign-in reply comes over the network, so the main looper is run until an activity
        // start is recorded; peek leaves that start for nextActivity to take.
        Stand.until("sign-in", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent contacts = nextActivity(app);
        assertEquals(ContactListActivity.class.getName(), contacts.getComponent().getClassName());
        String userId = PreferenceStore.INSTANCE.getUserId();

        Robolectric.buildActivity(ContactListActivity.class, contacts).setup();
        // An emptied stored token marks the end of registration; the server must then hold exactly
        // that one token for the user.
        Stand.until("token cleared", () -> PreferenceStore.INSTANCE.getFcmToken().isEmpty());
        assertEquals(Collections.singletonList(token), server.devices(userId));

        // The next contact list has nothing left to register.
        Robolectric.buildActivity(ContactListActivity.class, contacts).setup();
        // A blocking profile request waits for a server reply, giving a registration sent by the
        // second contact list time to arrive before the device list is checked again.
        ProfileRepository.INSTANCE.getProfile(userId).toBlocking().first(); // a round trip after it
        assertEquals(Collections.singletonList(token), server.devices(userId));
    }

    @Test
    public void pushWithDataPostsNotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("google.message_id", "m1");
        Robolectric.buildService(FCMMessagingService.class, push).create().startCommand(0, 1);
        assertTrue("a push without data posts nothing", shadowOf(manager).getAllNotifications().isEmpty());

        // The same intent, now with title and message extras, is delivered under a new start id
        // and must post one notification carrying those texts.
        push.putExtra("title", "Hello").putExtra("message", "You have a new message");
        Robolectric.buildService(FCMMessagingService.class, push).create().startCommand(0, 2);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", shadowOf(notification).getContentTitle().toString());
        assertEquals("You have a new message", shadowOf(notification).getContentText().toString());

        // Sending the content intent records the start it carries, which must be SplashActivity.
        notification.contentIntent.send();
        Intent opened = nextActivity(app);
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }
}
