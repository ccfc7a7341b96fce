/*
 * Maps each protocol message kind to a wire title and to the Payload class its body carries.
 * Incoming messages can then be matched by title, and outgoing payloads by class. Each title is
 * produced when the enum initializes, by RadianTables.decodeAngles over that constant's own table.
 * The nested Lookup scans values() in declaration order to find a constant by title or by payload
 * class. createMessage builds a BsonConverter bound to the constant's payload class.
 */
package im.cryptogram.android.data.network.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import im.cryptogram.android.data.network.bson.BsonConverter;

public enum MessageType {
  /**
   * Several constants share a payload class: EmptyPayload for five acknowledgements and
   * UserProfile for five replies. A lookup by class therefore returns only the first one declared,
   * so reordering these constants changes what findByType gives back.
   */
  ACK(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable1()), EmptyPayload.class),
  ERROR(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable2()), StatusPayload.class),
  AUTH_REQ(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable3()), KeyPayload.class),
  AUTH_REPLY(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable4()), UserProfile.class),
  AUTH_REGISTER_REPLY(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable5()), UserProfile.class),
  DEVICE_ADD_REQ(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable6()), DeviceAddRequest.class),
  DEVICE_ADD_REPLY(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable7()), EmptyPayload.class),
  PROFILE_GET_REQ(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable8()), ProfileGetRequest.class),
  PROFILE_GET_REPLY(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable9()), UserProfile.class),
  PROFILE_UPDATE_REQ(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable10()), ProfileUpdateRequest.class),
  PROFILE_UPDATE_REPLY(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable11()), UserProfile.class),
  PROFILE_DELETE_REQ(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable12()), KeyPayload.class),
  PROFILE_DELETE_REPLY(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable13()), StatusPayload.class),
  SEARCH_REQ(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable14()), SearchRequest.class),
  SEARCH_REPLY(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable15()), UserProfile.class),
  CONTACT_REQUEST(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable16()), PublicKeyPayload.class),
  CONTACT_RESPONSE(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable17()), PublicKeyPayload.class),
  MESSAGE(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable18()), MessagePayload.class),
  MESSAGE_SENT_ACK(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable19()), EmptyPayload.class),
  MESSAGE_RECIEVED_ACK(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable20()), EmptyPayload.class),
  MESSAGE_READ_ACK(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable21()), EmptyPayload.class),
  MESSAGE_TYPING(RadianTables.INSTANCE.decodeAngles(RadianTables.INSTANCE.getTable22()), MessagePayload.class);

  /**
   * Shared stateless finder; the null passed to its constructor is ignored.
   */
  public static final Lookup LOOKUP = new Lookup(null);

  private final String title;
  private final Class<? extends Payload> type;


  MessageType(String title, Class<? extends Payload> type) {
    this.title = title;
    this.type = type;
  }


  /**
   * Returns a new converter on each call, bound to this constant's payload class.
   */
  public final BsonConverter createMessage() {
    return new BsonConverter(type);
  }


  public final String getTitle() {
    return title;
  }


  public final Class<? extends Payload> getType() {
    return type;
  }


  public static final class Lookup {
    private Lookup() {
    }

    public Lookup(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Compares titles with Intrinsics.areEqual, which treats two nulls as equal, so a null name
     * matches only a constant whose title is null. The scan stops at the first match and returns
     * null when none is found, rather than throwing.
     */
    public final MessageType findByTitle(String name) {
      MessageType found = null;
      MessageType[] types = MessageType.values();
      int i = 0;
      int count = types.length;

      while (i < count) {
        MessageType type = types[i];
        if (Intrinsics.areEqual(type.getTitle(), name)) {
          found = type;
          break;
        }

        ++i;
      }

      return found;
    }

    /**
     * Same scan by payload class. For UserProfile it returns AUTH_REPLY, the first declared match,
     * and a class not listed in any constant yields null.
     */
    public final MessageType findByType(Class<? extends Payload> classz) {
      MessageType found = null;
      MessageType[] types = MessageType.values();
      int i = 0;
      int count = types.length;

      while (i < count) {
        MessageType type = types[i];
        if (Intrinsics.areEqual(type.getType(), classz)) {
          found = type;
          break;
        }

        ++i;
      }

      return found;
    }
  }
}
