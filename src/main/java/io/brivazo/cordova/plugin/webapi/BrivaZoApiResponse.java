/*
 * Plain holder for an HTTP status code and either the body text or the reason phrase.
 */
package io.brivazo.cordova.plugin.webapi;

public class BrivaZoApiResponse {
  public int statusCode;
  public String responseContent;
}
