/*
 * Answers the JavaScript "has" action with a boolean telling whether the display reports a screen
 * cutout, and returns false for any other action.
 */
package cordova.plugin.notch;

import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class NotchPlugin extends CordovaPlugin {

    private void has(CallbackContext callbackContext) {
        // Display.getCutout exists only from API 29 (Q), so the version check short-circuits
        // before the call, and older devices always report false.
        boolean hasCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && cordova.getActivity().getWindowManager().getDefaultDisplay().getCutout() != null;
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, hasCutout));
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("has".equals(action)) {
            has(callbackContext);
            return true;
        }
        return false;
    }
}
