/*
 * Shared profile columns for Contact, held as plain fields with getters and setters; ORMLite maps
 * these superclass fields into the contacts table alongside Contact's own. Strings default to
 * empty and avatars are stored as byte blobs.
 */
package im.cryptogram.android.data.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public abstract class ContactProfile extends BaseModel {

    /**
     * Primary key supplied by the caller, not generated; ContactRepository uses the other user's
     * system ID, and createOrUpdate matches rows on it.
     */
    @DatabaseField(id = true)
    private String id = "";

    @DatabaseField
    private String username = "";

    @DatabaseField
    private String displayName = "";

    @DatabaseField
    private String email = "";

    @DatabaseField
    private String phone = "";

    /**
     * Empty arrays by default so a new profile has no null avatars; applyProfile fills this one
     * from avatar128 and the large one from avatar720.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] avatarSmall = new byte[0];

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] avatarLarge = new byte[0];

    public final String getId() {
        return this.id;
    }

    public final void setId(final String value) {
        this.id = value;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setUsername(final String value) {
        this.username = value;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final void setDisplayName(final String value) {
        this.displayName = value;
    }

    public final void setEmail(final String value) {
        this.email = value;
    }

    public final void setPhone(final String value) {
        this.phone = value;
    }

    public final byte[] getAvatarSmall() {
        return this.avatarSmall;
    }

    public final void setAvatarSmall(final byte[] value) {
        this.avatarSmall = value;
    }

    public final byte[] getAvatarLarge() {
        return this.avatarLarge;
    }

    public final void setAvatarLarge(final byte[] value) {
        this.avatarLarge = value;
    }
}
