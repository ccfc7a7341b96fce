package im.cryptogram.android.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.cryptogram.android.data.db.Contact;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.ProfileUpdateRequest;
import im.cryptogram.android.data.network.model.PublicKeyPayload;
import im.cryptogram.android.data.repository.ContactRepository;
import im.cryptogram.android.testing.ProtocolPeer;
import im.cryptogram.android.testing.Stand;
import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class MessageHubContactsTest {

    private final List<Contact> published = Collections.synchronizedList(new ArrayList<>());
    private final List<Subscription> subscriptions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Stand.server();
        Stand.signOut();
        Stand.freshDatabase();
        Stand.signIn();
    }

    @After
    public void tearDown() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }

    static byte[] publicKey(Contact contact) throws Exception {
        Field field = Contact.class.getDeclaredField("publicKey");
        field.setAccessible(true);
        return (byte[]) field.get(contact);
    }

    @Test
    public void requestSavesTheSendersProfileAndKeyAndResponseItsNewKey() throws Exception {
        subscriptions.add(MessageHub.INSTANCE.getContactRequests().subscribe(published::add));
        subscriptions.add(MessageHub.INSTANCE.getContactResponses().subscribe(published::add));
        ProtocolPeer peer = Stand.peer();
        peer.request(new ProfileUpdateRequest("hubpeer", "Hub Peer", null, null, null, null, null),
                MessageType.PROFILE_UPDATE_REQ);
        String me = PreferenceStore.INSTANCE.getUserId();
        byte[] first = new byte[32];
        Arrays.fill(first, (byte) 1);
        peer.send(new PublicKeyPayload(first), MessageType.CONTACT_REQUEST, me, "");
        Stand.until("request published", () -> published.size() == 1);
        Contact received = ContactRepository.instance.findContact(peer.id());
        assertEquals(Contact.TYPE_GROUP, received.getType());
        assertEquals("Hub Peer", received.getName());
        assertEquals("hubpeer", published.get(0).getUsername());
        assertArrayEquals(first, publicKey(received));

        byte[] second = new byte[32];
        Arrays.fill(second, (byte) 2);
        peer.send(new PublicKeyPayload(second), MessageType.CONTACT_RESPONSE, me, "");
        Stand.until("response published", () -> published.size() == 2);
        Contact answered = ContactRepository.instance.findContact(peer.id());
        assertEquals(Contact.getTypeNone(), answered.getType());
        assertEquals("Hub Peer", answered.getName());
        assertArrayEquals(second, publicKey(answered));
        peer.close();
    }
}
