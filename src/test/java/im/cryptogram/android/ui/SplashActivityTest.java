/*
 * Tests the start screen: a first launch, a later launch with stored keys, and the terms screen.
 * Each test starts from a signed-out app pointed at the test server. Sign-in results are checked
 * from outside through signInAs. It signs in over a separate ProtocolPeer with a given stored key
 * and returns the server's reply, so a reply naming the stored user id shows which key the app
 * registered.
 */
package im.cryptogram.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.TextView;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.cryptogram.android.R;
import im.cryptogram.android.crypto.CryptoHelper;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.model.KeyPayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.Packet;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.testing.ProtocolPeer;
import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.contacts.ContactListActivity;

/** Jobs 1 (with a reply), 2 and 3: the start screen, sign-in through the stand-in, the terms. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final PreferenceStore prefs = PreferenceStore.INSTANCE;

    /**
     * server() must run before the app first connects, and signOut closes any connection left from
     * an earlier test so the sign-in here is new.
     */
    @Before
    public void signedOut() {
        Stand.server();
        Stand.signOut();
    }

    /** Waits for the activity's next start and returns it. */
    private static Intent next(Activity activity) {
        Stand.until("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The stand-in's answer to a sign-in with this public key (Base64 as stored). */
    private static Packet signInAs(String publicKey) throws InterruptedException {
        ProtocolPeer peer = ProtocolPeer.connect(Stand.server().url());
        try {
            // The stored key is Base64 text, so it is decoded and re-encoded into the bytes the
            // sign-in payload carries; the peer is closed in finally even when the request times
            // out.
            return peer.request(new KeyPayload(CryptoHelper.INSTANCE.decodePublicKey(publicKey).getEncoded()),
                    MessageType.AUTH_REQ);
        } finally {
            peer.close();
        }
    }

    @Test
    public void firstLaunchShowsStartScreenAndStartSignsInToContacts() throws Exception {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(activity.getString(R.string.app_name) + " v1.0.4", activity.getTitle().toString());
        Spanned tos = (Spanned) ((TextView) activity.findViewById(R.id.start_tos)).getText();
        ForegroundColorSpan[] colors = tos.getSpans(0, tos.length(), ForegroundColorSpan.class);
        // The first coloured span in the terms text must use navy_primary.
        assertEquals(activity.getResources().getColor(R.color.navy_primary), colors[0].getForegroundColor());
        assertFalse(prefs.isTosAccepted());

        activity.findViewById(R.id.start_btn).performClick();
        // Terms are accepted on the click itself, before any sign-in reply.
        assertTrue(prefs.isTosAccepted());
        Intent contacts = next(activity);
        assertEquals(ContactListActivity.class.getName(), contacts.getComponent().getClassName());
        // The stored public key is the one the app signed in with: the stand-in knows it under
        // the stored user id ...
        Packet known = signInAs(prefs.getRsaPublicKey());
        assertEquals(MessageType.AUTH_REPLY.getTitle(), known.getType());
        assertEquals(prefs.getUserId(), ((UserProfile) known.getPayload()).getId());
        // ... and the stored private key is its pair.
        assertEquals(((RSAPublicKey) CryptoHelper.INSTANCE.decodePublicKey(prefs.getRsaPublicKey())).getModulus(),
                ((RSAPrivateKey) CryptoHelper.INSTANCE.decodePrivateKey(prefs.getRsaPrivateKey())).getModulus());
    }

    @Test
    public void laterLaunchSignsInWithStoredKeysStraightToContacts() throws Exception {
        KeyPair pair = CryptoHelper.INSTANCE.generateRsaKeyPair();
        String publicKey = CryptoHelper.INSTANCE.encodeKey(pair.getPublic());
        prefs.setRsaPublicKey(publicKey);
        prefs.setRsaPrivateKey(CryptoHelper.INSTANCE.encodeKey(pair.getPrivate()));
        prefs.setTosAccepted(true);
        // An earlier session registered these keys.
        String id = ((UserProfile) signInAs(publicKey).getPayload()).getId();

        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        // With terms accepted the start button is never shown, and the app goes straight to the
        // contact list. It keeps the earlier id and the stored key rather than making new ones.
        assertNull(activity.findViewById(R.id.start_btn));
        assertEquals(ContactListActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(id, prefs.getUserId());
        assertEquals(publicKey, prefs.getRsaPublicKey());
    }

    @Test
    public void termsLinkShowsTermsAndBackOrHomeReturnsToStart() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.start_tos).performClick();
        Intent terms = shadowOf(splash).getNextStartedActivity();
        assertEquals(TosActivity.class.getName(), terms.getComponent().getClassName());
        // read() returns -1 for an empty stream, so a non-negative first byte shows the terms
        // asset exists and has content.
        assertTrue(splash.getAssets().open("terms.html").read() >= 0);

        // Two TosActivity instances built from the same intent cover the two ways out: the back
        // press and the toolbar's home item, whose click must be handled.
        TosActivity back = Robolectric.buildActivity(TosActivity.class, terms).setup().get();
        WebView web = (WebView) back.findViewById(R.id.tos_web_view);
        assertEquals("file:///android_asset/terms.html", shadowOf(web).getLastLoadedUrl());
        back.onBackPressed();
        TosActivity home = Robolectric.buildActivity(TosActivity.class, terms).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(android.R.id.home));
        // Each must finish and start SplashActivity again; since terms were never accepted, the
        // restarted splash shows its start button.
        for (TosActivity tos : new TosActivity[] {back, home}) {
            assertTrue(tos.isFinishing());
            Intent start = shadowOf(tos).getNextStartedActivity();
            SplashActivity again = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
            assertNotNull(again.findViewById(R.id.start_btn));
        }
    }
}
