// Twilio SDK stand-in (README).
package com.twilio.video;

public class CameraCapturer {
  /**
   * Ignores both arguments, unlike the SDK.
   */
  public CameraCapturer(android.content.Context context, String cameraId) {
  }
}
