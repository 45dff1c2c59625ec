/*
 * Robolectric tests that start MainActivity with the plugins from config.xml and drive them as a
 * Cordova caller would. The test class is itself the CallbackContext, so each plugin result lands
 * in the result field. launch() runs the TwilioVideo plugin and builds the activity it started,
 * and assertRelayed() feeds that activity's result back through MainActivity to the plugin. A
 * local HTTP server queues every API request, so tests can wait for requests sent from background
 * threads.
 */
package io.brivazo.mobile;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.view.DisplayCutout;

import com.sun.net.httpserver.HttpServer;
import com.twilio.video.TwilioException;

import cordova.plugin.notch.NotchPlugin;
import io.brivazo.cordova.plugin.twilio.TwilioVideo;
import io.brivazo.cordova.plugin.twilio.TwilioVideoActivity;
import io.brivazo.cordova.plugin.webapi.BrivaZoApiHelper;
import io.brivazo.cordova.plugin.webapi.BrivaZoApiResponse;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CallbackContext {
  private final MainActivity app = Robolectric.setupActivity(MainActivity.class);
  /**
   * Each entry reads "METHOD URI BODY platform version flavor"; take() blocks until a request
   * arrives.
   */
  private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
  private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
  private final String api = "http://127.0.0.1:" + server.getAddress().getPort();
  private PluginResult result;
  private Intent launched;

  public MainActivityTest() throws Exception {
    super("1", null);
    shadowOf(app.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
    server.createContext("/", exchange -> {
      var headers = exchange.getRequestHeaders();
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes())
          + " " + headers.getFirst("X-Platform") + " " + headers.getFirst("X-Mobile-Version") + " " + headers.getFirst("X-Mobile-Flavor"));
      exchange.sendResponseHeaders(200, 0);
      // The newline inside the JSON checks that responseContent comes back without line breaks, as
      // the last test expects.
      exchange.getResponseBody().write("{\"a\":\n1}".getBytes());
      exchange.close();
    });
    server.start();
  }

  @Override
  public void sendPluginResult(PluginResult result) {
    this.result = result;
  }

  private CordovaPlugin plugin(String service) {
    // CordovaActivity gives its web view the id 100.
    CordovaWebViewEngine.EngineView webView = app.findViewById(100);
    return webView.getCordovaWebView().getPluginManager().getPlugin(service);
  }

  private TwilioVideoActivity launch(String options) throws Exception {
    // Extra options are appended inside the same object, so keys such as sessionId or
    // twilioAccessToken repeat; the tests rely on the later value winning.
    plugin("TwilioVideo").execute("launch", new JSONArray("[{\"sessionId\":\"s1\",\"roomId\":\"r1\",\"twilioAccessToken\":\"t\","
        + "\"apiAccessToken\":\"a\",\"userId\":\"u\",\"apiBasePath\":\"" + api + "\"" + options + "}]"), this);
    launched = shadowOf(app).getNextStartedActivity();
    return Robolectric.buildActivity(TwilioVideoActivity.class, launched).setup().get();
  }

  private void assertRelayed(TwilioVideoActivity activity, String status, int resultCode) {
    assertTrue(activity.isFinishing());
    // Hands the activity's result code and intent to MainActivity, which passes them to the
    // plugin, ending in sendPluginResult here.
    shadowOf(app).receiveResult(launched, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    assertEquals(status + "{\"resultCode\":" + resultCode + ",\"sessionId\":\"s1\"}",
        PluginResult.Status.values()[result.getStatus()] + result.getMessage());
  }

  @Test
  public void startsWithThePluginsOfConfigXml() {
    assertTrue(plugin("Notch") instanceof NotchPlugin);
    assertTrue(plugin("TwilioVideo") instanceof TwilioVideo);
  }

  @Test
  public void notchHasTellsWhetherTheDisplayHasACutout() throws Exception {
    assertTrue(plugin("Notch").execute("has", new JSONArray(), this));
    assertEquals("false", result.getMessage());
    shadowOf(app.getWindowManager().getDefaultDisplay())
        .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
    plugin("Notch").execute("has", new JSONArray(), this);
    assertEquals("true", result.getMessage());
    assertFalse(plugin("Notch").execute("other", new JSONArray(), this));
  }

  @Test
  public void launchStartsTheSessionScreenWithTheOptions() throws Exception {
    launch("");
    // Six extras come from the options given, and the plugin adds four more.
    assertEquals(10, launched.getExtras().size());
    // The plugin answers 1000 at once and keeps the callback, so the session result can follow on
    // it.
    assertEquals("{\"resultCode\":1000,\"sessionId\":\"s1\"}", result.getMessage());
    assertTrue(result.getKeepCallback());
    assertFalse(plugin("TwilioVideo").execute("other", new JSONArray(), this));
  }

  @Test
  public void sessionScreenFinishesWithItsResultCodes() throws Exception {
    TwilioVideoActivity activity = launch("");
    activity.findViewById(R.id.hang_up).performClick();
    assertRelayed(activity, "OK", 1002);
    // Recording is supported but not consented to, so the only request is the PUT sent on leaving.
    activity = launch(",\"isOrganizer\":true,\"recordingSupported\":true");
    activity.onBackPressed();
    assertTrue(requests.take().startsWith("PUT /sessions/s1/end {\"accessToken\":\"a\",\"userId\":\"u\"}"));
    assertRelayed(activity, "OK", 1003);
    // With consent, the POST is sent from onConnected; the repeated sessionId key makes the path
    // use s2.
    launch(",\"isOrganizer\":true,\"recordingSupported\":true,\"recordingConsent\":true,\"sessionId\":\"s2\"");
    assertTrue(requests.take().startsWith("POST /sessions/s2/recordings"));
    activity = launch("");
    activity.onDisconnected(null, new TwilioException("Ended"));
    assertRelayed(activity, "OK", 1004);
    // An empty token makes onCreate exit with 1001, which the plugin reports as ERROR.
    assertRelayed(launch(",\"twilioAccessToken\":\"\""), "ERROR", 1001);
    shadowOf(app.getApplication()).denyPermissions(CAMERA);
    activity = launch("");
    // With the camera denied, onCreate requests permissions instead of connecting; the result is
    // fed in by hand with null arrays, which the activity ignores.
    assertNotNull(shadowOf(activity).getLastRequestedPermission());
    activity.onRequestPermissionsResult(1, null, null);
    assertRelayed(activity, "ERROR", 1001);
  }

  @Test
  public void apiHelperSendsJsonWithTheAppHeadersAndGivesBackStatusAndBody() throws Exception {
    BrivaZoApiResponse response = BrivaZoApiHelper.executePost(app, api + "/a", "{}");
    // The body and the three header values come back as sent, with the version and flavor the
    // helper reports under Robolectric.
    assertEquals("POST /a {} mobile 2.7.10 robolectric,robolectric;35", requests.take());
    assertEquals("200 {\"a\":1}", response.statusCode + " " + response.responseContent);
    BrivaZoApiHelper.executePut(app, api + "/b", "{}");
    assertEquals("PUT /b {} mobile 2.7.10 robolectric,robolectric;35", requests.take());
  }
}
