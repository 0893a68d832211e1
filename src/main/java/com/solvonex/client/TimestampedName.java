/*
 * Pairs a name with the Client clock time read at creation.
 */
package com.solvonex.client;

public final class TimestampedName {
  public final String name;
  public final int createdAt;

  public TimestampedName(String currentName) {
    this.name = currentName;
    this.createdAt = Client.clock.getTime();
  }
}
