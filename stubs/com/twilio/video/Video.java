// Twilio SDK stand-in (README).
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Video {
  public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
    Room room = new Room(listener);
    post(() -> {
      // Only an empty token fails; the SDK validates tokens with Twilio.
      if (options.accessToken.isEmpty()) {
        listener.onConnectFailure(room, new TwilioException("Invalid Access Token"));
      } else {
        listener.onConnected(room);
      }
    });
    return room;
  }

  static void post(Runnable callback) {
    new Handler(Looper.getMainLooper()).post(callback);
  }
}
