package im.cryptogram.android.data.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.cryptogram.android.data.db.Contact;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.PublicKeyPayload;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.testing.ProtocolPeer;
import im.cryptogram.android.testing.Stand;

@RunWith(RobolectricTestRunner.class)
public class ContactRepositoryTest {

    private final ContactRepository contacts = ContactRepository.instance;
    private ProtocolPeer peer;

    /** Signed in as on a later launch, with a peer to be the contact. */
    @Before
    public void setUp() throws Exception {
        Stand.server();
        Stand.signOut();
        Stand.freshDatabase();
        Stand.signIn();
        peer = Stand.peer();
    }

    @After
    public void tearDown() {
        // A new peer is made in each setUp, so each one is closed after its test.
        peer.close();
    }

    /**
     * Reads a private byte[] field of Contact by name. A renamed field makes this throw
     * NoSuchFieldException.
     */
    static byte[] bytes(Contact contact, String name) throws Exception {
        Field field = Contact.class.getDeclaredField(name);
        field.setAccessible(true);
        return (byte[]) field.get(contact);
    }

    static UserProfile profile(String username) {
        UserProfile profile = new UserProfile();
        profile.setUsername(username);
        return profile;
    }

    @Test
    public void typeFollowsRequestResponseAndAccept() throws Exception {
        String id = peer.id();
        // Sending a request stores the contact as TYPE_CONTACT and sends CONTACT_REQUEST carrying
        // a new public key of ours. The same key is saved as the contact's selfPublicKey.
        contacts.createContact(id, profile("sent"));
        Contact sent = contacts.findContact(id);
        assertEquals(Contact.TYPE_CONTACT, sent.getType());
        byte[] request = ((PublicKeyPayload) peer.await(MessageType.CONTACT_REQUEST).getPayload()).getPublicKey();
        assertArrayEquals(request, bytes(sent, "selfPublicKey"));

        // The response keeps the profile and own key pair and adds the contact's key.
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 1);
        contacts.saveContactKey(id, key);
        Contact accepted = contacts.findContact(id);
        assertEquals(Contact.getTypeNone(), accepted.getType());
        assertEquals("sent", accepted.getUsername());
        assertArrayEquals(key, bytes(accepted, "publicKey"));
        assertArrayEquals(request, bytes(accepted, "selfPublicKey"));

        // A request, whatever came before, is a received one with the new profile and key.
        contacts.saveContactWithProfile(id, new byte[32], profile("asking"));
        Contact received = contacts.findContact(id);
        assertEquals(Contact.TYPE_GROUP, received.getType());
        assertEquals("asking", received.getUsername());
        assertArrayEquals(new byte[32], bytes(received, "publicKey"));

        // Accepting makes a fresh pair of our own and sends its public half.
        contacts.acceptContact(id);
        // Accepting sets the type back to none. The key sent in CONTACT_RESPONSE is the new
        // selfPublicKey, and assertFalse shows it differs from the pair made for the request.
        Contact chat = contacts.findContact(id);
        assertEquals(Contact.getTypeNone(), chat.getType());
        byte[] response = ((PublicKeyPayload) peer.await(MessageType.CONTACT_RESPONSE).getPayload()).getPublicKey();
        assertArrayEquals(response, bytes(chat, "selfPublicKey"));
        assertFalse(Arrays.equals(request, response));
    }

    @Test
    public void keyFromAStrangerMakesANamelessContactAndAcceptNeedsAKnownId() {
        // An unknown id with a key is created rather than rejected: type none and no name, so
        // getName gives the placeholder.
        contacts.saveContactKey("stranger", new byte[32]);
        Contact stranger = contacts.findContact("stranger");
        assertEquals(Contact.getTypeNone(), stranger.getType());
        assertEquals("<Name not set>", stranger.getName());

        try {
            // An id with no stored contact throws IllegalArgumentException with this message and
            // creates nothing, as findContact returning null then confirms.
            contacts.acceptContact("nobody");
            fail("accepted an unknown id");
        } catch (IllegalArgumentException expected) {
            assertEquals("Contact with specified ID not found", expected.getMessage());
        }
        assertNull(contacts.findContact("nobody"));
    }
}
