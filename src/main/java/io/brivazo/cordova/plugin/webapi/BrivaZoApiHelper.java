/*
 * Sends a JSON body by POST or PUT and packs the HTTP status and body text into a response object.
 * Both public methods share one routine that adds platform, app version and device headers, writes
 * the body as UTF-8, and reads the body only on status 200. Other statuses store the reason phrase
 * instead. I/O failures are printed, not thrown; if one happens before a status is read, the
 * response keeps status 0 and null content.
 */
package io.brivazo.cordova.plugin.webapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class BrivaZoApiHelper {
  public static BrivaZoApiResponse executePost(Context context, String urlPath, String postData) {
    return executeHttpRequest(context, urlPath, "POST", postData);
  }

  public static BrivaZoApiResponse executePut(Context context, String urlPath, String postData) {
    return executeHttpRequest(context, urlPath, "PUT", postData);
  }

  private static BrivaZoApiResponse executeHttpRequest(Context context, String urlPath, String method, String postData) {
    BrivaZoApiResponse brivaZoApiResponse = new BrivaZoApiResponse();

    HttpURLConnection connection = null;

    BufferedReader bufferedReader = null;
    StringBuilder responseContent;
    try {
      URL url = new URL(urlPath);

      String moduleVersion = null;
      String deviceModel = null;
      int deviceBuildVersion = 0;
      // The nested try keeps a failed package lookup from stopping the request; the version header
      // is then sent with a null value.
      try {
        deviceModel = Build.MANUFACTURER + "," + Build.MODEL;
        deviceBuildVersion = Build.VERSION.SDK_INT;
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        moduleVersion = packageInfo.versionName;
      } catch (Exception e) {
      }

      // setup request
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod(method);
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("X-Platform", "mobile");
      connection.setRequestProperty("X-Mobile-Version", moduleVersion);
      // Example: manufacturer "Google", model "Pixel 7" and SDK 34 give "Google,Pixel 7;34".
      connection.setRequestProperty("X-Mobile-Flavor", deviceModel + ";" + deviceBuildVersion);
      connection.setDoOutput(true);

      // post data
      try (OutputStream os = connection.getOutputStream()) {
        // postData must not be null; a null body throws NullPointerException, which the
        // IOException handler below does not catch.
        byte[] input = postData.getBytes(StandardCharsets.UTF_8);
        os.write(input, 0, input.length);
      }

      // read response
      brivaZoApiResponse.statusCode = connection.getResponseCode();
      if (brivaZoApiResponse.statusCode == HttpURLConnection.HTTP_OK) {
        bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line;
        responseContent = new StringBuilder();

        // readLine drops line terminators, so a multi-line body is joined without newlines.
        while ((line = bufferedReader.readLine()) != null) {
          responseContent.append(line);
        }
        brivaZoApiResponse.responseContent = responseContent.toString();
      } else {
        brivaZoApiResponse.responseContent = connection.getResponseMessage();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Runs on success and on failure, so the connection is released even when writing or reading
      // threw.
      if (connection != null) {
        connection.disconnect();
      }

      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return brivaZoApiResponse;
  }
}
