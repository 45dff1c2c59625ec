// Twilio SDK stand-in (README): a device with one front camera.
package tvi.webrtc;

public class Camera1Enumerator {
  public String[] getDeviceNames() {
    return new String[] {"Camera 1, Facing front"};
  }

  /**
   * Matches names; the SDK queries camera info.
   */
  public boolean isFrontFacing(String deviceName) {
    return deviceName.contains("Facing front");
  }
}
