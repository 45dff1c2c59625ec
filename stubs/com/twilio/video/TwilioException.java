// Twilio SDK stand-in (README).
package com.twilio.video;

public class TwilioException extends Exception {
  public TwilioException(String message) {
    super(message);
  }
}
