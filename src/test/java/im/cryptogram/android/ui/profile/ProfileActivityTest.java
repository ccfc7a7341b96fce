/*
 * Robolectric tests of the profile screen, run against the test server. Each test starts the
 * server and signs out, signs in through the start screen, sets server-side profile data through
 * the app's repository, then opens the profile activity and reads its views. Loads and uploads
 * finish asynchronously, so every wait polls a condition with Stand.until. A ProtocolPeer acts as
 * a second client that reads or writes profiles on the server. The public static helpers are
 * imported by the edit and notification-settings tests.
 */
package im.cryptogram.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import im.cryptogram.android.R;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.ProfileGetRequest;
import im.cryptogram.android.data.network.model.ProfileUpdateRequest;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.data.repository.ProfileRepository;
import im.cryptogram.android.testing.ProtocolPeer;
import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.SplashActivity;
import im.cryptogram.android.ui.contacts.ContactListActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Every test begins with the server running and no one signed in, so signIn below goes through
     * the start screen's Start button.
     */
    @Before
    public void setUp() {
        Stand.server();
        Stand.signOut();
    }

    /** The activity started last by this one. */
    public static Intent started(Activity activity) {
        // The peek does not consume the recorded start, so polling cannot lose it. The get that
        // follows consumes it, so a second call on the same activity waits for a newer start.
        Stand.until("an activity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Signs in through the start screen's Start; returns the contact list's intent it starts. (The
     * repositories keep the first test's database DAOs, so only one test of a class opens the list.)
     */
    public static Intent signIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.start_btn).performClick();
        Intent next = started(splash);
        // First-run is switched off only after the start has been seen. The intent is returned
        // without being launched, and callers that need the contact list build it from this
        // intent.
        PreferenceStore.INSTANCE.setFirstRun(false);
        return next;
    }

    /** Opens the own profile as the contact list's profile button does and waits for its load. */
    public static ProfileActivity openOwnProfile(Intent intent) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // A non-empty status text is the signal that the load has finished.
        Stand.until("profile loaded", () -> text(profile, R.id.profile_status).length() > 0);
        return profile;
    }

    public static ProfileActivity openOwnProfile() {
        return openOwnProfile(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
    }

    /** Sets the signed-in user's profile on the server through the app's repository. */
    public static UserProfile update(String username, String displayName, String email, String phone) {
        // Blocks on the first value the repository's Observable emits, so the server has applied
        // the update before the caller goes on. The last three request fields are always passed as
        // null.
        return ProfileRepository.INSTANCE.updateProfile(
                new ProfileUpdateRequest(username, displayName, null, email, phone, null, null)).toBlocking().first();
    }

    /** The profile the server holds for this user id, as another user asks for it. */
    public static UserProfile serverProfile(ProtocolPeer peer, String id) {
        // The peer asks as a separate client, so this reads the server's copy and not anything the
        // app holds.
        return (UserProfile) peer.request(new ProfileGetRequest(id), MessageType.PROFILE_GET_REQ).getPayload();
    }

    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Index 1 is the value child. Any other kind of view must itself be a TextView for the
        // cast below.
        if (view instanceof ViewGroup) { // ValueTextView: label, value
            view = ((ViewGroup) view).getChildAt(1);
        }
        return ((TextView) view).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void ownProfileShowsServerFieldsWithControlsAndAnotherOnlyItsFields() {
        // The intent that signIn returns builds the contact list, so its toolbar profile button
        // can be clicked and the intent it starts reused below.
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, signIn()).setup().get();
        // The nanoTime suffix keeps usernames unique across tests and runs that share the server.
        String name = "own" + System.nanoTime();
        update(name, "Owen", "owen@mail.test", "+100");
        contacts.findViewById(R.id.toolbar_profile_btn).performClick();
        ProfileActivity own = openOwnProfile(started(contacts));
        assertEquals(name, text(own, R.id.profile_username));
        assertEquals("Owen", text(own, R.id.profile_display_name));
        assertEquals("owen@mail.test", text(own, R.id.profile_email));
        assertEquals("+100", text(own, R.id.profile_phone));
        assertEquals("online", text(own, R.id.profile_status));
        assertNotNull(((ImageView) own.findViewById(R.id.profile_avatar_img)).getDrawable());
        // The QR check is stricter than the avatar check: any drawable counts as an avatar, but
        // the QR image must be a bitmap.
        assertTrue(((ImageView) own.findViewById(R.id.profile_qr_img)).getDrawable() instanceof BitmapDrawable);
        // These four own-profile controls must be visible here and gone for another user's profile
        // below.
        for (int id : new int[] {R.id.profile_photo_btn, R.id.profile_edit_btn, R.id.profile_qr_label, R.id.profile_notif_container}) {
            assertEquals(View.VISIBLE, visibility(own, id));
        }

        // Another's profile as the chat opens it, with the contact's profile in the extra.
        ProtocolPeer peer = Stand.peer();
        // The peer updates its own profile. The reply's payload is that profile, including the
        // peer's id, and it is passed to the activity as the "profile" extra.
        UserProfile other = (UserProfile) peer.request(new ProfileUpdateRequest("other" + System.nanoTime(),
                "Olga", null, "olga@mail.test", "+200", null, null), MessageType.PROFILE_UPDATE_REQ).getPayload();
        Intent intent = new Intent(contacts, ProfileActivity.class).putExtra("profile", other);
        ProfileActivity theirs = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Polled, because the other profile's fields are filled asynchronously after setup.
        Stand.until("other profile shown", () -> text(theirs, R.id.profile_display_name).equals("Olga"));
        assertEquals(other.getUsername(), text(theirs, R.id.profile_username));
        assertEquals("olga@mail.test", text(theirs, R.id.profile_email));
        assertEquals("+200", text(theirs, R.id.profile_phone));
        for (int id : new int[] {R.id.profile_photo_btn, R.id.profile_edit_btn, R.id.profile_qr_label, R.id.profile_notif_container}) {
            assertEquals(View.GONE, visibility(theirs, id));
        }
        peer.close();
    }

    @Test
    public void pickedPhotoShowsAtOnceAndIsUploadedAsAvatar() throws Exception {
        signIn();
        // The contact list asks for storage at start; the user allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = openOwnProfile();
        profile.findViewById(R.id.profile_photo_btn).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the source dialog's list is clicked, which starts an activity for result
        // that the next line captures.
        sources.getListView().performItemClick(null, 1, 1); // the gallery
        // The captured intent is later handed back with receiveResult, so the result matches the
        // request the activity made.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;

        // What a gallery app returns: the Uri of a picture.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        File file = new File(profile.getCacheDir(), "picked.png");
        Files.write(file.toPath(), png.toByteArray());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ImageView avatar = (ImageView) profile.findViewById(R.id.profile_avatar_img);
        // The shown bitmap is scaled to 720 wide. At 4:3 that gives 720 / 64 * 48 = 540 high,
        // which the next assertion checks.
        Stand.until("picked photo shown", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 720);
        assertEquals(540, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight()); // 64x48 scaled

        ProtocolPeer peer = Stand.peer();
        String me = PreferenceStore.INSTANCE.getUserId();
        // Polls as another client until the server's avatar128 is non-empty, which shows the
        // upload reached the server.
        Stand.until("avatar on the server", () -> serverProfile(peer, me).getAvatar128().length > 0);
        peer.close();
    }

    @Test
    public void profileWithTheOwnIdIsOwnAndAnothersNeverUploadsAnAvatar() {
        signIn();
        String me = PreferenceStore.INSTANCE.getUserId();
        String name = "own" + System.nanoTime();
        update(name, null, null, null);
        // A profile passed in with the user's own id counts as own: controls, and the server's copy.
        UserProfile passed = new UserProfile();
        passed.setId(me);
        passed.setUsername("stale");
        // The passed username "stale" must be replaced by the one set above. This shows that the
        // user's own id makes the screen load the server's copy.
        ProfileActivity own = openOwnProfile(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("profile", passed));
        assertEquals(name, text(own, R.id.profile_username));
        assertEquals(View.VISIBLE, visibility(own, R.id.profile_photo_btn));

        UserProfile another = new UserProfile();
        another.setId("someone-else");
        // The presenter is built directly with a foreign id. The check below reads the user's own
        // profile back through the repository and requires its avatar to still be empty.
        new ProfilePresenterImpl(another).uploadAvatar(new byte[] {1, 2, 3});
        assertEquals(0, ProfileRepository.INSTANCE.getProfile(me).toBlocking().first().getAvatar128().length);
    }
}
