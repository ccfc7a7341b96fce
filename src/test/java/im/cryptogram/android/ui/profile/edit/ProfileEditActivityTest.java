/*
 * Robolectric tests of the profile edit screen, run against the test server: filling the fields, a
 * successful save, a save the server refuses, and account deletion followed by a fresh sign-in.
 * Each test starts with the server running, no one signed in and a fresh database, and reuses the
 * sign-in, update and view-reading helpers from ProfileActivityTest. The edit screen reports a
 * successful save by finishing with RESULT_OK, and the test passes that result back to the profile
 * screen so it reloads.
 */
package im.cryptogram.android.ui.profile.edit;

import static im.cryptogram.android.ui.profile.ProfileActivityTest.openOwnProfile;
import static im.cryptogram.android.ui.profile.ProfileActivityTest.signIn;
import static im.cryptogram.android.ui.profile.ProfileActivityTest.started;
import static im.cryptogram.android.ui.profile.ProfileActivityTest.text;
import static im.cryptogram.android.ui.profile.ProfileActivityTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.cryptogram.android.R;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.ProfileGetRequest;
import im.cryptogram.android.data.network.model.ProfileUpdateRequest;
import im.cryptogram.android.data.repository.ContactRepository;
import im.cryptogram.android.testing.ProtocolPeer;
import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.SplashActivity;
import im.cryptogram.android.ui.contacts.ContactListActivity;
import im.cryptogram.android.ui.profile.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {

    @Before
    public void setUp() {
        Stand.server();
        Stand.signOut();
        // Unlike the profile tests, each test here also gets a fresh database, so the delete test
        // counts only the contact it creates.
        Stand.freshDatabase();
    }

    /**
     * Opens the edit screen directly, without going through the profile screen, for tests that do
     * not need the result path.
     */
    private static ProfileEditActivity openEdit() {
        return Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)).setup().get();
    }

    @Test
    public void fieldsFromServerUsernameLockedSaveReturnsOkAndProfileReloads() {
        signIn();
        String name = "ed" + System.nanoTime();
        update(name, "Ed", "ed@mail.test", "+300");
        ProfileActivity profile = openOwnProfile();
        profile.findViewById(R.id.profile_edit_btn).performClick();
        // Captured so the same intent can be sent back to the profile screen as the result below.
        ShadowActivity.IntentForResult forResult = shadowOf(profile).getNextStartedActivityForResult();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, forResult.intent).setup().get();
        Stand.until("fields filled", () -> text(edit, R.id.profile_edit_username).equals(name));
        assertEquals("Ed", text(edit, R.id.profile_edit_display_name));
        assertEquals("ed@mail.test", text(edit, R.id.profile_edit_email));
        assertEquals("+300", text(edit, R.id.profile_edit_phone));
        // With a username already set, the username field is disabled. In the refused-save test no
        // username is set and the field is enabled.
        assertFalse(edit.findViewById(R.id.profile_edit_username).isEnabled());

        ((TextView) edit.findViewById(R.id.profile_edit_display_name)).setText("Edwin");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Finishing is the signal that the save completed, and the result code is read only after
        // it.
        Stand.until("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result is handed to the profile screen by hand. The screen must then reload and show
        // the new display name while keeping the username.
        shadowOf(profile).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        Stand.until("profile reloaded", () -> text(profile, R.id.profile_display_name).equals("Edwin"));
        assertEquals(name, text(profile, R.id.profile_username));
    }

    @Test
    public void refusedSaveShowsTheServersMessage() {
        ProtocolPeer peer = Stand.peer();
        String taken = "taken" + System.nanoTime();
        // The peer takes the username first, so the app's later save of the same name is refused.
        peer.request(new ProfileUpdateRequest(taken, null, null, null, null, null, null), MessageType.PROFILE_UPDATE_REQ);
        signIn();
        // Only the display name is set, so this user has no username and the username field stays
        // editable.
        update(null, "Rita", null, null);
        ProfileEditActivity edit = openEdit();
        Stand.until("fields filled", () -> text(edit, R.id.profile_edit_display_name).equals("Rita"));
        assertTrue(edit.findViewById(R.id.profile_edit_username).isEnabled());

        ((TextView) edit.findViewById(R.id.profile_edit_username)).setText(taken);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The toast must carry the server's text exactly, and the edit screen must stay open.
        Stand.until("error toast", () -> "username is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        peer.close();
    }

    @Test
    public void confirmedDeleteClearsDatabaseAndPreferencesAndOpensStartScreen() {
        signIn();
        String me = PreferenceStore.INSTANCE.getUserId();
        ProtocolPeer peer = Stand.peer();
        // One contact is created so the delete can be seen to empty the database.
        ContactRepository.instance.createContact(peer.id(), peer.profile);
        assertEquals(1, ContactRepository.instance.listContacts().size());

        ProfileEditActivity edit = openEdit();
        edit.findViewById(R.id.profile_edit_btn_delete).performClick();
        Stand.until("confirm dialog", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent start = started(edit);
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(ContactRepository.instance.listContacts().isEmpty());
        // Deletion clears the stored user id and the accepted-terms flag.
        assertEquals("", PreferenceStore.INSTANCE.getUserId());
        assertFalse(PreferenceStore.INSTANCE.isTosAccepted());
        // The server answers a profile request for the old id with an error, so the account is
        // gone on the server too.
        assertEquals(MessageType.ERROR.getTitle(),
                peer.request(new ProfileGetRequest(me), MessageType.PROFILE_GET_REQ).getType());
        peer.close();

        // Start signs in as a new user, whose username can be set.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        splash.findViewById(R.id.start_btn).performClick();
        Intent list = started(splash);
        String fresh = PreferenceStore.INSTANCE.getUserId();
        // Start must create a different user, and that user must be online on the server.
        assertTrue(Stand.server().online(fresh) && !fresh.equals(me));
        String name = "fresh" + System.nanoTime();
        assertEquals(name, update(name, null, null, null).getUsername());
        // Back out of the contact list; a later launch signs in again.
        Robolectric.buildActivity(ContactListActivity.class, list).setup().get().onBackPressed();
        Stand.until("signed out", () -> !Stand.server().online(fresh));
        Robolectric.buildActivity(SplashActivity.class).setup();
        Stand.until("signed in again", () -> Stand.server().online(fresh));
    }
}
