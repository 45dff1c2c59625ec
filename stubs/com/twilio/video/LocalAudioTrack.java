// Twilio SDK stand-in (README).
package com.twilio.video;

public class LocalAudioTrack {
  public static LocalAudioTrack create(android.content.Context context, boolean enabled) {
    return new LocalAudioTrack();
  }

  /**
   * Frees nothing, unlike the SDK.
   */
  public void release() {
  }
}
