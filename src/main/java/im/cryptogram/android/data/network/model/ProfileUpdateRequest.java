/*
 * Carries a profile update in which each field may be left null. The no-argument constructor
 * starts with every field null, and the setters then fill in the values to send one at a time on
 * the same instance. The push flags use Boolean rather than boolean, so an unset flag stays null
 * instead of becoming false.
 */
package im.cryptogram.android.data.network.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import im.cryptogram.android.data.network.bson.BsonField;

/**
 * Update profile request. Always present on PROFILE_UPDATE_REQ message
 * Response: UserProfile object
 */
public final class ProfileUpdateRequest implements Payload {
    @BsonField
    private String username;
    @BsonField
    private String display_name;
    @BsonField
    private byte[] avatar;
    @BsonField
    private String email;
    @BsonField
    private String phone;
    @BsonField
    private Boolean push_msg;
    @BsonField
    private Boolean push_contact_request;

  public ProfileUpdateRequest(String username, String display_name, byte[] avatar, String email,
      String phone, Boolean push_msg, Boolean push_contact_request) {
    this.username = username;
    this.display_name = display_name;
    this.avatar = avatar;
    this.email = email;
    this.phone = phone;
    this.push_msg = push_msg;
    this.push_contact_request = push_contact_request;
  }

  public ProfileUpdateRequest(String username, String displayName, byte[] avatar,
      String email, String phone, Boolean pushMsg, Boolean pushContactRequest, int mask,
      DefaultConstructorMarker marker) {
    // Each mask bit nulls one argument in parameter order: 1 is username, 2 display name, 4
    // avatar, 8 email, 0x10 phone, 0x20 pushMsg and 0x40 pushContactRequest. Clear bits keep the
    // given value, and marker is not read.
    this((mask & 1) != 0 ? (String) null : username, (mask & 2) != 0 ? (String) null
        : displayName, (mask & 4) != 0 ? (byte[]) null : avatar, (mask & 8) != 0
        ? (String) null : email, (mask & 0x10) != 0 ? (String) null : phone, (mask & 0x20) != 0
        ? (Boolean) null : pushMsg, (mask & 0x40) != 0 ? (Boolean) null : pushContactRequest);
  }

  public ProfileUpdateRequest() {
    // 127 is 0x7F, all seven mask bits, so every field starts null whatever the other arguments
    // are.
    this(null, null, null, null, null, null, null, 127, null);
  }

  public final void setPushMsg(Boolean pushMsg) {
    this.push_msg = pushMsg;
  }

  public final void setUsername(String username) {
    this.username = username;
  }

  public final void setAvatar(byte[] avatar) {
    this.avatar = avatar;
  }

  public final void setPushContactRequest(Boolean pushContactRequest) {
    this.push_contact_request = pushContactRequest;
  }

  public final void setDisplayName(String displayName) {
    this.display_name = displayName;
  }

  public final void setEmail(String email) {
    this.email = email;
  }

  public final void setPhone(String phone) {
    this.phone = phone;
  }
}
