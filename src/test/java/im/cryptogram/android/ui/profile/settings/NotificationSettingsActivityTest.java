/*
 * Robolectric test of the notification settings screen, opened from the user's own profile. The
 * two switches start from the stored preferences, each toggle sends its own flag to the server,
 * and the server's reply sets both preferences and both switches. It also checks that a
 * notification update leaves other profile fields, here the email, unchanged on the server.
 */
package im.cryptogram.android.ui.profile.settings;

import static im.cryptogram.android.ui.profile.ProfileActivityTest.openOwnProfile;
import static im.cryptogram.android.ui.profile.ProfileActivityTest.signIn;
import static im.cryptogram.android.ui.profile.ProfileActivityTest.started;
import static im.cryptogram.android.ui.profile.ProfileActivityTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.cryptogram.android.R;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.data.repository.ProfileRepository;
import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.profile.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    @Before
    public void setUp() {
        Stand.server();
        Stand.signOut();
    }

    @Test
    public void switchesFromPreferencesAToggleSendsItsFlagAndTheReplysFlagsAreStoredAndShown() {
        signIn();
        // An email is set first so the final assertion can show that a notification change leaves
        // it untouched.
        update(null, null, "kept@mail.test", null);
        // Both local flags are turned off, so the unchecked switches below show the screen reads
        // them from preferences.
        PreferenceStore.INSTANCE.setNotifMessages(false);
        PreferenceStore.INSTANCE.setNotifRequests(false);
        ProfileActivity profile = openOwnProfile();
        profile.findViewById(R.id.profile_notifications).performClick();
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class, started(profile)).setup().get();
        SwitchCompat messages = (SwitchCompat) settings.findViewById(R.id.settings_notification_messages);
        SwitchCompat requests = (SwitchCompat) settings.findViewById(R.id.settings_notification_requests);
        assertFalse(messages.isChecked());
        assertFalse(requests.isChecked());

        // The reply carries both flags: messages as sent, requests as the server has it (on).
        messages.performClick();
        // The requests switch was not clicked, so it can only turn on through the server's reply.
        Stand.until("reply shown", requests::isChecked);
        assertTrue(messages.isChecked());
        assertTrue(PreferenceStore.INSTANCE.isNotifMessages());
        assertTrue(PreferenceStore.INSTANCE.isNotifRequests());

        requests.performClick();
        // Polls the stored flag rather than the switch, then checks that the switch matches it.
        Stand.until("reply stored", () -> !PreferenceStore.INSTANCE.isNotifRequests());
        assertFalse(requests.isChecked());
        UserProfile onServer = ProfileRepository.INSTANCE.getProfile(PreferenceStore.INSTANCE.getUserId()).toBlocking().first();
        // The server now holds messages on and requests off.
        assertTrue(onServer.getPushMsg());
        assertFalse(onServer.getPushContactRequest());
        assertEquals("kept@mail.test", onServer.getEmail());
    }
}
