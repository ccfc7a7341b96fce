package im.cryptogram.android.data.network.model;

import im.cryptogram.android.data.network.bson.BsonField;

/**
 * Search request object.
 *
 * Always present on SEARCH_REQ message.
 * Response: UserProfile object
 */
public final class SearchRequest implements Payload {

  /**
   * The search text, sent as given.
   */
  @BsonField
  private final String q;

  public SearchRequest(String q) {
    this.q = q;
  }

}
