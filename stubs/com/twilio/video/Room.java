// Twilio SDK stand-in (README).
package com.twilio.video;

public class Room {
  private final Listener listener;

  Room(Listener listener) {
    this.listener = listener;
  }

  public void disconnect() {
    Video.post(() -> listener.onDisconnected(this, null));
  }

  /**
   * The SDK's Listener also reports participants and reconnection.
   */
  public interface Listener {
    void onConnected(Room room);

    void onConnectFailure(Room room, TwilioException twilioException);

    void onDisconnected(Room room, TwilioException twilioException);
  }
}
