/*
 * Message is the row type of the messages table: one text or image item linked to a Contact, with
 * a packet ID, a date and a delivery status. Type and status are int codes exposed by static
 * getters and forwarded by the companion: type 0 text, 1 image; status 0 new, 1 sent, 2 delivered,
 * 3 read.
 */
package im.cryptogram.android.data.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;

@DatabaseTable(
        tableName = "messages"
)
public final class Message extends BaseModel {

    public static final MessageCompanion companion;

    /**
     * Stored as the contact's ID column; foreignAutoRefresh makes ORMLite load the full Contact
     * row whenever a message is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Contact contact;

    /**
     * Null on a new object; ORMLite fills in the database-generated key when the row is created.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String packetId = "";

    /**
     * A new Message starts as text with status new and the current time as its date; these read
     * the companion, which the static block sets before any instance exists.
     */
    @DatabaseField
    private int type = companion.getTypeText();

    @DatabaseField
    private String text = "";

    @DatabaseField
    private String imagePath = "";

    @DatabaseField(dataType = DataType.DATE)
    private Date date = new Date();

    @DatabaseField
    private int status = companion.getStatusNew();

    /**
     * NONE, TYPE_TEXT and STATUS_NEW are blank finals given their values in the static block; the
     * others start with initializers that the static block then sets again to the same numbers.
     */
    public static final int NONE;
    public static final int TYPE_TEXT;
    public static int TYPE_IMAGE = 1;
    public static final int STATUS_NEW;
    public static int STATUS_SENT = 1;
    private static int STATUS_DELIVERED = 2;
    private static int STATUS_READ = 3;

    public static final int getTypeText() {
        return TYPE_TEXT;
    }

    public static final int getTypeImage() {
        return TYPE_IMAGE;
    }

    public static final int getStatusNew() {
        return STATUS_NEW;
    }

    public static final int getStatusSent() {
        return STATUS_SENT;
    }

    public static final int getStatusDelivered() {
        return STATUS_DELIVERED;
    }

    public static final int getStatusRead() {
        return STATUS_READ;
    }

    public final Long getId() {
        return this.id;
    }

    public final void setType(final int value) {
        this.type = value;
    }

    public final int getType()
    {
        return this.type;
    }

    public final String getText() {
        return this.text;
    }

    public final void setImagePath(final String value) {
        this.imagePath = value;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final Date getDate() {
        return this.date;
    }

    public final void setStatus(final int value) {
        this.status = value;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setContact(final Contact value) {
        this.contact = value;
    }

    public final Contact getContact() {
        return this.contact;
    }

    public final void setText(final String value) {
        this.text = value;
    }

    public final void setDate(final Date value) {
        this.date = value;
    }

    public final void setPacketId(final String value) {
        this.packetId = value;
    }

    public final String getPacketId() {
        return this.packetId;
    }

    public static final class MessageCompanion {

        public final int getTypeText() {
            return Message.getTypeText();
        }

        public final int getTypeImage() {
            return Message.getTypeImage();
        }

        public final int getStatusNew() {
            return Message.getStatusNew();
        }

        public final int getStatusSent() {
            return Message.getStatusSent();
        }

        public final int getStatusDelivered() {
            return Message.getStatusDelivered();
        }

        public final int getStatusRead() {
            return Message.getStatusRead();
        }

        private MessageCompanion() { }

        public MessageCompanion(DefaultConstructorMarker initializer) {
            this();
        }
    }

    static {
        // The companion is built first in this block; its public constructor ignores the null
        // marker and only delegates to the private one.
        companion = new MessageCompanion(null);
        TYPE_TEXT = 0;
        TYPE_IMAGE = 1;
        NONE = -1;
        STATUS_NEW = 0;
        STATUS_SENT = 1;
        STATUS_DELIVERED = 2;
        STATUS_READ = 3;
    }

}
