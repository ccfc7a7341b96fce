/*
 * Holds a user profile as carried in reply payloads, with every field marked BsonField. Fields
 * start as empty strings, empty byte arrays and true flags, so getters return non-null values
 * unless something stores null. last_seen_at has no default and can be null.
 */
package im.cryptogram.android.data.network.model;

import im.cryptogram.android.data.network.bson.BsonField;

import java.util.Date;

/**
 * User Profile Object
 *
 * Always present on messages AUTH_REPLY, AUTH_REGISTER_REPLY, PROFILE_GET_REPLY (answer to
 * PROFILE_GET_REQ), PROFILE_UPDATE_REPLY and SEARCH_REPLY
 */
public final class UserProfile implements Payload {

  @BsonField
  private String id = "";

  @BsonField
  private String username = "";

  @BsonField
  private String display_name = "";

  @BsonField
  private String email = "";

  @BsonField
  private String phone = "";

  /**
   * The avatar and key getters return these arrays themselves, not copies, so a caller that
   * changes the bytes also changes this profile.
   */
  @BsonField
  private byte[] avatar_128 = new byte[0];

  @BsonField
  private byte[] avatar_720 = new byte[0];

  @BsonField
  private String profile_type = "";

  @BsonField
  private byte[] public_key = new byte[0];

  @BsonField
  private Date last_seen_at;

  /**
   * Both push flags start as true when a profile is constructed.
   */
  @BsonField
  private boolean push_msg = true;

  @BsonField
  private boolean push_contact_request = true;

  public final String getId() {
    return this.id;
  }

  public final void setId(String id) {
    this.id = id;
  }

  public final String getUsername() {
    return this.username;
  }

  public final void setUsername(String username) {
    this.username = username;
  }

  public final String getDisplayName() {
    return this.display_name;
  }

  public final void setDisplayName(String displayName) {
    this.display_name = displayName;
  }


  public final String getEmail() {
    return this.email;
  }

  public final String getPhone() {
    return this.phone;
  }

  public final byte[] getAvatar128() {
    return this.avatar_128;
  }

  public final byte[] getAvatar720() {
    return this.avatar_720;
  }

  public final Date getLastSeenAt() {
    return this.last_seen_at;
  }

  public final byte[] getPublicKey() {
    return this.public_key;
  }

  public final boolean getPushMsg() {
    return this.push_msg;
  }

  public final boolean getPushContactRequest() {
    return this.push_contact_request;
  }
}
