package im.cryptogram.android.data.repository;

import com.j256.ormlite.dao.Dao;

import im.cryptogram.android.crypto.CryptoHelper;
import im.cryptogram.android.data.MessageHub;
import im.cryptogram.android.data.db.Contact;
import im.cryptogram.android.data.network.WebSocketManager2;
import im.cryptogram.android.data.network.model.Packet;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.PublicKeyPayload;
import im.cryptogram.android.data.network.model.UserProfile;

import java.sql.SQLException;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import org.whispersystems.curve25519.Curve25519KeyPair;

/**
 * Single shared instance, created by the static initializer below and published through instance.
 */
public final class ContactRepository {

    public static ContactRepository instance;

    static {
        // The constructor stores itself in instance, so the result needs no variable.
        new ContactRepository();
    }

    private ContactRepository() {
        instance = this;
        // Assigned here though static, which works because the constructor runs only once, from
        // the static initializer. The lookup runs on the first getDao2 call and its result is
        // kept, null included. So DatabaseHelperHolder.initHelper must run before any repository
        // call, and the DAO found then is still used after a later releaseHelper.
        daoLazy = LazyKt.lazy(ContactDaoLookup.INSTANCE);
    }

    /**
     * Overwrites every profile field on the given contact and returns the same object.
     */
    private final Contact applyProfile(final Contact contact, final UserProfile profile) {
        contact.setUsername(profile.getUsername());
        contact.setDisplayName(profile.getDisplayName());
        contact.setEmail(profile.getEmail());
        contact.setPhone(profile.getPhone());
        contact.setAvatarSmall(profile.getAvatar128());
        contact.setAvatarLarge(profile.getAvatar720());
        return contact;
    }

    /**
     * Sends our own public key for this contact to the receiver's user ID as a CONTACT_REQUEST.
     */
    private final void sendContactRequest(final byte[] ownPublicKey, final String receiverUserId) {
        WebSocketManager2.INSTANCE.send(new Packet(
            new PublicKeyPayload(ownPublicKey),
            MessageType.CONTACT_REQUEST,
            receiverUserId
        ));
    }

    /**
     * Same payload as sendContactRequest, sent as CONTACT_RESPONSE.
     */
    private final void sendContactResponse(final byte[] ownPublicKey, final String receiverUserId) {
        WebSocketManager2.INSTANCE.send(new Packet(
            new PublicKeyPayload(ownPublicKey),
            MessageType.CONTACT_RESPONSE,
            receiverUserId
        ));
    }

    // The contact DAO is looked up once, on first use.
    private static Lazy daoLazy;

    /**
     * Null when no helper existed at the first lookup; callers then skip database work.
     */
    private final Dao<Contact, String> getDao2() {
        return (Dao<Contact, String>) daoLazy.getValue();
    }

    /**
     * Finds a contact in the database by its ID.
     * @param id a contact ID to find.
     * @return a found [Contact] or null.
     */
    public final Contact findContact(final String id) {
        try {
            final Dao<Contact, String> contactDao = getDao2();
            return contactDao != null ? contactDao.queryForId(id) : null;
        } catch (final SQLException e) {
            // The SQLException itself propagates though undeclared; the throw only satisfies the
            // compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * Creates a contact with the given profile and a new key pair,
     * saves it and sends a contact request.
     * @param receiverId contact's ID in the system.
     * @param receiverProfile contact's profile.
     * @return a [Contact] with a [ContactProfile] for specified ID.
     */
    public final Contact createContact(final String receiverId, final UserProfile receiverProfile) {
        try {
            // A fresh key pair per contact; only the public half is sent.
            final Curve25519KeyPair keyPair = CryptoHelper.INSTANCE.generateCurve25519KeyPair();
            final Contact contact = new Contact();
            contact.setId(receiverId);
            contact.setType(Contact.companion.getTypeContact());
            contact.setSelfPrivateKey(keyPair.getPrivateKey());
            contact.setSelfPublicKey(keyPair.getPublicKey());
            applyProfile(contact, receiverProfile);
            // Saved before the request is sent, so a failing write throws and nothing goes out.
            final Dao<Contact, String> contactDao = getDao2();
            if (contactDao != null) {
                // Replaces any existing row with this ID as a whole, so a publicKey stored earlier
                // is reset to null.
                contactDao.createOrUpdate(contact);
            }
            final byte[] publicKey = keyPair.getPublicKey();
            sendContactRequest(publicKey, contact.getId());
            // Reached only after both the save and the send have succeeded.
            MessageHub.INSTANCE.getContactUpdates().onNext(contact);
            return contact;
        } catch (final SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Finds or creates a contact in the database and
     * updates it with the given public key.
     * @param contactId contact's ID in the system.
     * @param publicKey another user's public key.
     * @return a [Contact] with saved public key.
     */
    public final Contact saveContactKey(final String contactId, final byte[] publicKey) {
        try {
            final Dao<Contact, String> contactDao = getDao2();
            // Loading the existing row keeps its profile and own key pair; only ID, type and peer
            // key change.
            Contact contact = contactDao != null ? contactDao.queryForId(contactId) : null;
            if (contact == null) {
                contact = new Contact();
            }
            contact.setId(contactId);
            // An existing TYPE_CONTACT row is set back to TYPE_NONE as well.
            contact.setType(Contact.companion.getTypeNone());
            contact.setPublicKey(publicKey);
            final Dao<Contact, String> contactDao2 = getDao2();
            if (contactDao2 != null) {
                contactDao2.createOrUpdate(contact);
            }
            return contact;
        } catch (final SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Finds or creates a contact in the database and
     * updates it with the given public key and profile.
     * @param contactId contact's ID in the system.
     * @param publicKey another user's public key.
     * @param contactProfile a contact's profile.
     * @return a [Contact] with saved public key.
     */
    public final Contact saveContactWithProfile(final String contactId, final byte[] publicKey, final UserProfile contactProfile) {
        try {
            final Dao<Contact, String> contactDao = getDao2();
            Contact contact = contactDao != null ? contactDao.queryForId(contactId) : null;
            if (contact == null) {
                contact = new Contact();
            }
            contact.setId(contactId);
            // Marks the row as a group whenever key and profile are saved together, whatever its
            // type was.
            contact.setType(Contact.companion.getTypeGroup());
            contact.setPublicKey(publicKey);
            applyProfile(contact, contactProfile);
            final Dao<Contact, String> contactDao2 = getDao2();
            if (contactDao2 != null) {
                contactDao2.createOrUpdate(contact);
            }
            return contact;
        } catch (final SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Retrieves all saved contacts.
     * @return a list of contacts, empty if the database isn't available.
     */
    public final List<Contact> listContacts() {
        try {
            List<Contact> result;
            Dao<Contact, String> contactDao = getDao2();
            if (contactDao != null) {
                List<?> contacts = contactDao.queryForAll();
                if (contacts != null) {
                    result = (List<Contact>)contacts;
                    return result;
                }
            }
            // Also returned when queryForAll gives null; this list is immutable.
            result = CollectionsKt.emptyList();
            return result;
        } catch (final SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Gives an existing contact a new key pair, saves it and sends a contact response.
     * @param contactId contact's ID in the system.
     * @return the updated [Contact].
     * @throws IllegalArgumentException if no contact with the ID exists.
     */
    public final Contact acceptContact(final String contactId) {
        try {
            // Generated before the lookup, so it is discarded when the contact is missing.
            final Curve25519KeyPair keyPair = CryptoHelper.INSTANCE.generateCurve25519KeyPair();
            final Dao<Contact, String> contactDao = getDao2();
            // With no DAO the contact is null, and the call throws below just as for an unknown
            // ID.
            final Contact contact = contactDao != null ? contactDao.queryForId(contactId) : null;
            if (contact != null) {
                contact.setType(Contact.companion.getTypeNone());
                contact.setSelfPrivateKey(keyPair.getPrivateKey());
                contact.setSelfPublicKey(keyPair.getPublicKey());
                final Dao<Contact, String> contactDao2 = getDao2();
                if (contactDao2 != null) {
                    // update rather than createOrUpdate, because the row is known to exist.
                    contactDao2.update(contact);
                }
                final byte[] publicKey = keyPair.getPublicKey();
                // Sent only after the new keys are written.
                sendContactResponse(publicKey, contact.getId());
                return contact;
            }
            throw new IllegalArgumentException("Contact with specified ID not found");
        } catch (final SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Deletes a contact by its ID.
     * @param contactId contact's ID in the system.
     */
    public final void deleteContact(final String contactId) {
        try {
            final Dao<Contact, String> contactDao = getDao2();
            if (contactDao != null) {
                contactDao.deleteById(contactId);
            }
            // Runs even when no DAO exists or no row had this ID; deleteById on a missing ID
            // deletes nothing.
            MessageHub.INSTANCE.getConnectionChanges().onNext(true);
        } catch (final SQLException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
