// Twilio SDK stand-in (README).
package com.twilio.video;

/**
 * Renders no video, unlike the SDK.
 */
public class VideoView extends android.widget.FrameLayout {
  public VideoView(android.content.Context context, android.util.AttributeSet attrs) {
    super(context, attrs);
  }
}
