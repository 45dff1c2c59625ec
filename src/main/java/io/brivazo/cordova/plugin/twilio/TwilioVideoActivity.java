/*
 * Runs a video call screen. It reads session details from the launching intent and checks camera
 * and microphone permission, then joins a Twilio room with the front camera and the microphone.
 * The hang-up button, the back key and the Room.Listener callbacks all end in exit(), which
 * returns a result code with the session id and finishes the activity. For organizers it also
 * calls the session API in the background, to end the session on leaving and to start recording
 * once connected.
 */
package io.brivazo.cordova.plugin.twilio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;

import io.brivazo.cordova.plugin.webapi.BrivaZoApiHelper;
import io.brivazo.cordova.plugin.webapi.BrivaZoApiResponse;
import io.brivazo.mobile.R;

import org.json.JSONObject;

import java.util.Collections;

import tvi.webrtc.Camera1Enumerator;

public class TwilioVideoActivity extends Activity implements Room.Listener {

  private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

  /**
   * The launching intent; every extra is read from it when needed, including the sessionId that
   * exit() hands back.
   */
  private Intent options;
  private boolean isOrganizer;
  /**
   * Set only by connect(), together with both tracks, so a non-null room means the tracks exist
   * too, which onDestroy relies on.
   */
  private Room room;
  private LocalAudioTrack localAudioTrack;
  private LocalVideoTrack localVideoTrack;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video);
    options = getIntent();
    isOrganizer = options.getBooleanExtra("isOrganizer", false);
    ((TextView) findViewById(R.id.session_name)).setText(options.getStringExtra("sessionName"));
    findViewById(R.id.hang_up).setOnClickListener(view -> leave());

    // A missing token or room id finishes with 1001 before any permission request or SDK call.
    if (TextUtils.isEmpty(options.getStringExtra("twilioAccessToken"))
        || TextUtils.isEmpty(options.getStringExtra("roomId"))) {
      exit(1001);
    } else if (hasPermissions()) {
      connect();
    } else {
      ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
    }
  }

  private boolean hasPermissions() {
    for (String permission : PERMISSIONS) {
      if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Re-checks both permissions instead of reading the arguments, so a partial grant still ends
    // with 1001.
    if (hasPermissions()) {
      connect();
    } else {
      exit(1001);
    }
  }

  private void connect() {
    String frontCamera = null;
    Camera1Enumerator cameras = new Camera1Enumerator();
    // Keeps the last front-facing camera; when there is none, null goes to CameraCapturer.
    for (String camera : cameras.getDeviceNames()) {
      if (cameras.isFrontFacing(camera)) {
        frontCamera = camera;
      }
    }
    localAudioTrack = LocalAudioTrack.create(this, true);
    localVideoTrack = LocalVideoTrack.create(this, true, new CameraCapturer(this, frontCamera));
    localVideoTrack.addSink(findViewById(R.id.thumbnail_video_view));
    room = Video.connect(this, new ConnectOptions.Builder(options.getStringExtra("twilioAccessToken"))
        .roomName(options.getStringExtra("roomId"))
        .audioTracks(Collections.singletonList(localAudioTrack))
        .videoTracks(Collections.singletonList(localVideoTrack))
        .build(), this);
  }

  /**
   * Builds, for example, apiBasePath + "/sessions/s1/end" with the body
   * {"accessToken":"a","userId":"u"}; post picks POST, otherwise PUT.
   */
  private void callSessionApi(boolean post, String path) {
    String url = options.getStringExtra("apiBasePath") + "/sessions/" + options.getStringExtra("sessionId") + path;
    String body = "{\"accessToken\":" + JSONObject.quote(options.getStringExtra("apiAccessToken"))
        + ",\"userId\":" + JSONObject.quote(options.getStringExtra("userId")) + "}";
    // The request runs off the main thread and may outlive the finishing activity; a non-200
    // status is only logged, never reported to the caller.
    new Thread(() -> {
      BrivaZoApiResponse response = post
          ? BrivaZoApiHelper.executePost(this, url, body)
          : BrivaZoApiHelper.executePut(this, url, body);
      if (response.statusCode != 200) {
        Log.e("TwilioVideoActivity", url + ": " + response.statusCode + " " + response.responseContent);
      }
    }).start();
  }

  private void leave() {
    if (isOrganizer) {
      callSessionApi(false, "/end");
    }
    // 1003 marks an organizer ending the session, and 1002 any other participant leaving.
    exit(isOrganizer ? 1003 : 1002);
  }

  private void exit(int resultCode) {
    setResult(resultCode, new Intent().putExtra("sessionId", options.getStringExtra("sessionId")));
    finish();
  }

  @Override
  public void onBackPressed() {
    leave();
  }

  @Override
  protected void onDestroy() {
    if (room != null) {
      room.disconnect();
      localAudioTrack.release();
      localVideoTrack.release();
    }
    super.onDestroy();
  }

  @Override
  public void onConnected(Room room) {
    // Recording starts only when all three flags are true.
    if (isOrganizer && options.getBooleanExtra("recordingSupported", false)
        && options.getBooleanExtra("recordingConsent", false)) {
      callSessionApi(true, "/recordings");
    }
  }

  @Override
  public void onConnectFailure(Room room, TwilioException twilioException) {
    exit(1001);
  }

  @Override
  public void onDisconnected(Room room, TwilioException twilioException) {
    // A null exception, as after room.disconnect() in onDestroy, needs no exit; an error ends with
    // 1004.
    if (twilioException != null) {
      exit(1004);
    }
  }
}
