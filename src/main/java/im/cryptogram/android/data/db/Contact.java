/*
 * Contact is the row type of the contacts table: the profile columns from ContactProfile plus a
 * type code and three key byte arrays. ContactRepository sets the type to TYPE_CONTACT when it
 * creates a contact, to TYPE_NONE when it saves only a key or accepts a contact, and to TYPE_GROUP
 * when it saves a key and profile together.
 */
package im.cryptogram.android.data.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

@DatabaseTable(tableName = "contacts")
public final class Contact extends ContactProfile {

    public static final ContactCompanion companion;

    /**
     * Read each time an instance is constructed; class initialization has already run the static
     * block by then, so companion is set and this starts at 0.
     */
    @DatabaseField
    private int type = companion.getTypeNone();

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] publicKey;

    /**
     * This side's Curve25519 key pair for the contact is generated anew by createContact and
     * acceptContact, and its public half goes out in the contact request or response.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] selfPublicKey;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] selfPrivateKey;

    /**
     * Is a contact.
     * The profile is filled and a contact request has been sent.
     */
    public static int TYPE_CONTACT = 1;
    /**
     * Is a group.
     * Set when both the contact's key and profile are saved.
     */
    public static int TYPE_GROUP = 2;

    public static final int getTypeNone() {
        return TYPE_NONE;
    }

    public static final int getTypeContact() {
        return TYPE_CONTACT;
    }

    public static final int getTypeGroup() {
        return TYPE_GROUP;
    }

    public final void setType(final int value) {
        type = value;
    }

    public final int getType() {
        return this.type;
    }

    public final void setPublicKey(final byte[] value) {
        publicKey = value;
    }

    public final void setSelfPublicKey(final byte[] value) {
        selfPublicKey = value;
    }

    public final void setSelfPrivateKey(final byte[] value) {
        selfPrivateKey = value;
    }

    public static final class ContactCompanion {

        public final int getTypeNone()
        {
            return Contact.getTypeNone();
        }

        public final int getTypeContact() {
            return Contact.getTypeContact();
        }

        public final int getTypeGroup() {
            return Contact.getTypeGroup();
        }

        public ContactCompanion(DefaultConstructorMarker initializer) {
            this();
        }

        private ContactCompanion() {}
    }

    /**
     * A default value.
     * Also set when only a public key is saved for a contact.
     */
    private static final int TYPE_NONE = 0;

    /**
     * Falls back from display name to username to a fixed placeholder, skipping blank values; e.g.
     * displayName "  " and username "bob" give "bob".
     */
    public final String getName() {
        if (!StringsKt.isBlank(this.getDisplayName()))
            return this.getDisplayName();
        else if (!StringsKt.isBlank(this.getUsername()))
            return this.getUsername();
        return "<Name not set>";
    }

    static {
        companion = new ContactCompanion(null);
    }
}
