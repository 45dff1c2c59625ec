// Twilio SDK stand-in (README).
package com.twilio.video;

import java.util.List;

public class ConnectOptions {
  String accessToken;

  public static class Builder {
    private final ConnectOptions options = new ConnectOptions();

    public Builder(String accessToken) {
      options.accessToken = accessToken;
    }

    /**
     * Ignores roomName and both track lists, unlike the SDK.
     */
    public Builder roomName(String roomName) {
      return this;
    }

    public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
      return this;
    }

    public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
      return this;
    }

    public ConnectOptions build() {
      return options;
    }
  }
}
