// Twilio SDK stand-in (README).
package com.twilio.video;

public class LocalVideoTrack {
  public static LocalVideoTrack create(android.content.Context context, boolean enabled, CameraCapturer capturer) {
    return new LocalVideoTrack();
  }

  /**
   * Renders nothing, unlike the SDK.
   */
  public void addSink(VideoView videoSink) {
  }

  public void release() {
  }
}
