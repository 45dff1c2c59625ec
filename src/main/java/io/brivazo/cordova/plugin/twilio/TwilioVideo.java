/*
 * Bridges a JavaScript "launch" call to a native video activity: the options object becomes intent
 * extras, the activity starts for a result, and the callback at once gets an OK with code 1000
 * that keeps it open. When the activity finishes, onActivityResult maps result code 1001 to a
 * final ERROR and codes 1002 to 1004 to a final OK, each with the sessionId extra from the
 * returned intent. Other codes send nothing. The callback context is stored in a field on each
 * execute call, so results go to the context of the most recent call.
 */
package io.brivazo.cordova.plugin.twilio;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class TwilioVideo extends CordovaPlugin {

  /**
   * Request code passed to startActivityForResult and matched in onActivityResult to pick out this
   * plugin's activity.
   */
  private static final int VIDEO_ACTIVITY_RESULT = 1;
  private static final String LOG_TAG = "TwilioVideo";
  /**
   * Result code of the first, kept-open callback sent right after launch, before the activity's
   * own codes arrive.
   */
  private static final int SUCCESS = 1000;

  /**
   * Callback context from cordova API
   */
  private CallbackContext callbackContext;

  /**
   * Executes the request and returns PluginResult.
   *
   * @param action The action to execute.
   * @param args The exec() arguments in JSON form.
   * @param callbackContext The callback context for success or failure notification.
   * @return True if the action was valid, false otherwise.
   */
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
    // Stored for every action, including unrecognized ones, so a later execute call redirects any
    // pending activity result to its own context.
    this.callbackContext = callbackContext;

    Log.d(LOG_TAG, "executing " + action);

    if ("launch".equals(action)) {
      try {
        launchTwilio(args);
      } catch (Exception e) {
        // An exception while building or starting the intent is reported to Cordova by returning
        // false, the same as an unknown action.
        return false;
      }

      return true;
    }

    return false;
  }

  private void launchTwilio(JSONArray args) {
    Intent intent = new Intent(cordova.getContext(), TwilioVideoActivity.class);
    // optJSONObject gives null when the first argument is missing or not an object, and the
    // activity then starts with no extras. Missing keys become empty strings or false through
    // optString and optBoolean.
    JSONObject options = args.optJSONObject(0);
    if (options != null) {
      intent.putExtra("apiBasePath", options.optString("apiBasePath"));
      intent.putExtra("apiAccessToken", options.optString("apiAccessToken"));
      intent.putExtra("isOrganizer", options.optBoolean("isOrganizer"));
      intent.putExtra("userId", options.optString("userId"));
      intent.putExtra("sessionId", options.optString("sessionId"));
      intent.putExtra("sessionName", options.optString("sessionName"));
      intent.putExtra("roomId", options.optString("roomId"));
      intent.putExtra("twilioAccessToken", options.optString("twilioAccessToken"));
      intent.putExtra("recordingConsent", options.optBoolean("recordingConsent"));
      intent.putExtra("recordingSupported", options.optBoolean("recordingSupported"));
    }
    this.cordova.startActivityForResult(this, intent, VIDEO_ACTIVITY_RESULT);
    // Sent as soon as startActivityForResult returns, before the activity has run. The sessionId
    // comes from the extra copied out of options and is omitted when options were absent.
    onLaunchSuccess(intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    switch (requestCode) {
      case VIDEO_ACTIVITY_RESULT:
        switch (resultCode) {
          case 1001:
            onPermissionsError(intent);
            break;
          case 1002:
            exitOnSuccess(intent, 1002);
            break;
          case 1003:
            exitOnSuccess(intent, 1003);
            break;
          case 1004:
            exitOnSuccess(intent, 1004);
            break;
          default:
            // Codes outside 1001 to 1004, including a plain cancel, send nothing, so the
            // JavaScript callback stays open from the kept launch result.
            return;
        }
        break;
    }
  }

  /**
   * Runs on successful launch
   */
  private void onLaunchSuccess(Intent intent) {
    try {
      JSONObject info = new JSONObject();
      info.putOpt("resultCode", SUCCESS);
      //send session ID to client
      if (intent != null) {
        info.putOpt("sessionId", intent.getStringExtra("sessionId"));
      }
      PluginResult pr = new PluginResult(PluginResult.Status.OK, info);
      // Keeping the callback lets the later result from onActivityResult reach the same JavaScript
      // handlers.
      pr.setKeepCallback(true);
      this.callbackContext.sendPluginResult(pr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs on camera,permission and options error
   */
  private void onPermissionsError(Intent intent) {
    try {
      JSONObject info = new JSONObject();
      info.putOpt("resultCode", 1001);
      //send session ID to client
      if (intent != null) {
        info.putOpt("sessionId", intent.getStringExtra("sessionId"));
      }
      PluginResult pr = new PluginResult(PluginResult.Status.ERROR, info);
      // Final result: the callback is released, so nothing more reaches it.
      pr.setKeepCallback(false);
      this.callbackContext.sendPluginResult(pr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs on success
   *
   * @param code Success code from activity
   */
  private void exitOnSuccess(Intent intent, int code) {
    try {
      JSONObject info = new JSONObject();
      info.putOpt("resultCode", code);
      //send session ID to client
      if (intent != null) {
        info.putOpt("sessionId", intent.getStringExtra("sessionId"));
      }

      PluginResult pr = new PluginResult(PluginResult.Status.OK, info);
      // Final result for codes 1002 to 1004; the code is passed through as resultCode so the
      // caller can tell them apart.
      pr.setKeepCallback(false);
      this.callbackContext.sendPluginResult(pr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
