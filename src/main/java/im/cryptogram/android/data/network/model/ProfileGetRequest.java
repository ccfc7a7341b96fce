package im.cryptogram.android.data.network.model;

import im.cryptogram.android.data.network.bson.BsonField;

/**
 * Get profile request object. Always present on PROFILE_GET_REQ message
 * Response: UserProfile object
 */
public final class ProfileGetRequest implements Payload {

  /**
   * The id of the profile being requested, sent as given.
   */
  @BsonField
  private final String userid;

  public ProfileGetRequest(String userid) {
    this.userid = userid;
  }
}
