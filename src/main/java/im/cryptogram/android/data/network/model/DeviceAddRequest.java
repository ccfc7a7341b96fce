/*
 * Builds the payload that registers a device token with a name and an operating system string; the
 * two-argument constructor always sends "android" as the operating system.
 */
package im.cryptogram.android.data.network.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import im.cryptogram.android.data.network.bson.BsonField;

/**
 * Device add request object. Always present on DEVICE_ADD_REQ message
 * Response: Empty object
 */
public final class DeviceAddRequest implements Payload {

  @BsonField
  private final String token;

  @BsonField
  private String name;

  @BsonField
  private String os;

  public DeviceAddRequest(String token, String name, String os) {
    this.token = token;
    this.name = name;
    this.os = os;
  }

  /**
   * When bit 4 of mask is set, os is dropped and "android" is used; with mask 0 the given os
   * passes through unchanged. The marker argument is never read.
   */
  public DeviceAddRequest(String token, String name, String os, int mask, DefaultConstructorMarker marker) {
    this(token, name, (mask & 4) != 0 ? "android" : os);
  }

  public DeviceAddRequest(String token, String name) {
    this(token, name, null, 4, null);
  }
}
