package cordova.plugin.notch;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NotchPlugin extends CordovaPlugin {

    private void has(CallbackContext callbackContext) { }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Every action returns false, so Cordova treats any call to this plugin as an unknown
        // action.
        return false;
    }
}
