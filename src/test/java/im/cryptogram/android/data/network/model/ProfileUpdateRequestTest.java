package im.cryptogram.android.data.network.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.HashSet;

import org.bson.Document;
import org.bson.types.Binary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.cryptogram.android.crypto.CryptoHelper;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.bson.BsonCodec;
import im.cryptogram.android.data.network.bson.PacketConverter;

/** A PROFILE_UPDATE_REQ carries only the fields its sender set, so the others stay on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileUpdateRequestTest {

    /** The request's payload as the app puts it on the wire. */
    private static Document sent(ProfileUpdateRequest request) {
        byte[] bytes = (byte[]) new PacketConverter().packetToBson(new Packet(request, MessageType.PROFILE_UPDATE_REQ)).get("payload");
        return BsonCodec.INSTANCE.decode(bytes);
    }

    private static void assertKeys(Document payload, String... keys) {
        assertEquals(new HashSet<>(Arrays.asList(keys)), payload.keySet());
    }

    @Test
    public void onlyTheFieldsSetAreSent() {
        KeyPair pair = CryptoHelper.INSTANCE.generateRsaKeyPair(); // the packet is signed
        PreferenceStore.INSTANCE.setRsaPrivateKey(CryptoHelper.INSTANCE.encodeKey(pair.getPrivate()));

        // As the photo upload builds it: nothing but the avatar.
        ProfileUpdateRequest avatar = new ProfileUpdateRequest(null, null, null, null, null, null, null, 127, null);
        avatar.setAvatar(new byte[] {1, 2, 3});
        Document payload = sent(avatar);
        assertKeys(payload, "avatar");
        assertArrayEquals(new byte[] {1, 2, 3}, ((Binary) payload.get("avatar")).getData());

        // As a notification toggle builds it: its flag only, and false is sent as false.
        ProfileUpdateRequest toggle = new ProfileUpdateRequest();
        toggle.setPushContactRequest(false);
        payload = sent(toggle);
        assertKeys(payload, "push_contact_request");
        assertEquals(false, payload.get("push_contact_request"));

        // As the edit screen builds it: its four fields, an emptied one included.
        ProfileUpdateRequest edit = new ProfileUpdateRequest();
        edit.setUsername("neo");
        edit.setDisplayName("");
        edit.setEmail("neo@mail.test");
        edit.setPhone("+1");
        payload = sent(edit);
        assertKeys(payload, "username", "display_name", "email", "phone");
        assertEquals("", payload.get("display_name"));

        // Each set bit of the mask leaves its argument out: 8 the email, 0x20 push_msg.
        payload = sent(new ProfileUpdateRequest("neo", "Neo", null, "x@mail.test", "+1", true, true, 0x28, null));
        assertKeys(payload, "username", "display_name", "phone", "push_contact_request");
    }
}
