/*
 * Builds query-string URLs for the CSM endpoints and sends GET requests to fetch a session id,
 * create a user, report device info and register a GCM id. Each builder starts from a text taken
 * from the LoginKey, adds '?' and a fixed set of name=value pairs, then optional extra pairs, the
 * language and v, in an order that differs per builder. The session_id builders take a session id
 * such as the one requestSessionId passes to its callback. The auth_id builders read the id from
 * the WallConfig provider. createUser gives the response to the provider's authenticate and, only
 * when it is accepted, reports onSuccess and then sends the device info. Failures reach callers as
 * Error objects with codes 1000, 1001 or 1002.
 */
package com.eldelin.fuugo.core.subscription;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import java.util.Locale;
import java.util.Vector;

import com.eldelin.fuugo.utils.Callback2;
import com.eldelin.fuugo.utils.DeviceInfo;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.http.HttpGetQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds CSM request URLs and runs GET requests against them. Only the createUser request is kept,
 * so onDone() (the cancel) affects nothing else.
 */
public class CsmClient implements Callback2
{
   /**
    * Sent as the v parameter by every builder except buildRawUrl, so with the value 2 each of
    * those URLs carries v=2.
    */
   private static int apiVersion = 2;
   /**
    * When non-null, sendDeviceInfo sends its string instead of DeviceInfo.getDeviceInfoString;
    * buildClientInfoUrl does not consult it.
    */
   private static DeviceInfoProvider deviceInfoProvider = null;
   /**
    * Holds the query started by the latest createUser. A second createUser overwrites it, so
    * onDone can cancel only the newest one. The field is not cleared when the query finishes.
    */
   private HttpQuery currentRequest;

   /**
    * Outcome of requestSessionId: each request ends in one of these three methods. onSuccess gets
    * the parsed id, onFailure means the body could not be parsed, and onError means a transport
    * failure.
    */
   public interface SessionCallback
   {
      void onSuccess(String sessionId);

      void onFailure();

      void onError(Error error);
   }

   /**
    * Outcome of createUser: onSuccess once the provider accepted the response, otherwise onError
    * with 1000 for a network failure or 1001 for data the provider rejected.
    */
   public interface UserCreateCallback
   {
      void onSuccess();

      void onError(Error error);
   }

   public interface DeviceInfoProvider
   {
      /**
       * Return a string describing the device info. This string will be sent to the CSM when the user logs in.
       */
      String getDeviceInfo();
   }

   public static int getApiVersion()
   {
      return apiVersion;
   }

   /**
    * Joins the text from loginKey.c() with session_id, the device's ANDROID_ID, Build.MODEL, v and
    * lang. For sessionId "abc", model "X1" and an English locale, the query reads
    * session_id=abc&device_id=<id>&device_name=X1&v=2&lang=en.
    */
   public static String buildLoginUrl(Context context,
                                      LoginKey loginKey,
                                      String sessionId)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(loginKey.c());
      sb.append("?");
      sb.append("session_id").append("=").append(sessionId);
      sb.append("&");
      // The id is appended as returned, so a null id appears in the query as the text "null".
      sb.append("device_id").append("=").append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
      sb.append("&");
      // Build.MODEL is inserted without URL-encoding, so a model name with spaces goes into the
      // query unchanged.
      sb.append("device_name").append("=").append(Build.MODEL);
      sb.append("&");
      sb.append("v").append("=").append(apiVersion);
      // appendLanguage writes its own leading '&', so it must come after at least one parameter.
      appendLanguage(sb);
      return sb.toString();
   }

   /**
    * Same query as buildLoginUrl, but built on loginKey.o() and with client=android added before
    * lang.
    */
   public static String buildClientUrl(Context context,
                                       LoginKey loginKey,
                                       String sessionId)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(loginKey.o());
      sb.append("?");
      sb.append("session_id").append("=").append(sessionId);
      sb.append("&");
      sb.append("device_id").append("=").append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
      sb.append("&");
      sb.append("device_name").append("=").append(Build.MODEL);
      sb.append("&");
      sb.append("v").append("=").append(apiVersion);
      sb.append("&");
      sb.append("client").append("=").append("android");
      appendLanguage(sb);
      return sb.toString();
   }

   /**
    * After the common device fields it adds fb_login=1 and the access token, then each extra pair,
    * then lang. extraParams must not be null, because appendParams iterates it directly.
    */
   public static String buildFacebookLoginUrl(Context context,
                                              LoginKey loginKey,
                                              String sessionId,
                                              String accessToken,
                                              Vector<Pair<String, String>> extraParams)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(loginKey.p());
      sb.append("?");
      sb.append("session_id").append("=").append(sessionId);
      sb.append("&");
      sb.append("device_id").append("=").append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
      sb.append("&");
      sb.append("device_name").append("=").append(Build.MODEL);
      sb.append("&");
      sb.append("v").append("=").append(apiVersion);
      sb.append("&");
      sb.append("fb_login").append("=").append(1);
      sb.append("&");
      sb.append("access_token").append("=").append(accessToken);
      appendParams(extraParams, sb);
      appendLanguage(sb);
      return sb.toString();
   }

   /**
    * Needs no Context because it sends no device fields. The order is session_id, extra pairs,
    * lang, v, json=true. With no extras and an Italian locale the query is
    * session_id=abc&lang=it&v=2&json=true.
    */
   public static String buildUserUrl(LoginKey loginKey,
                                     String sessionId,
                                     Vector<Pair<String, String>> extraParams)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(loginKey.d());
      sb.append("?");
      sb.append("session_id").append("=").append(sessionId);
      appendParams(extraParams, sb);
      appendLanguage(sb);
      sb.append("&");
      sb.append("v=").append(apiVersion);
      sb.append("&");
      sb.append("json=").append(true);
      return sb.toString();
   }

   /**
    * Identifies the user by the provider's authentication id instead of a session id, on the URL
    * taken from the config's own login key.
    */
   public static final String buildAuthenticatedUrl(WallConfig config, Vector<Pair<String, String>> extraParams)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(config.getLoginKey().d());
      sb.append("?");
      sb.append("auth_id").append("=").append(config.getProvider().getAuthenticationId());
      appendParams(extraParams, sb);
      appendLanguage(sb);
      sb.append("&");
      sb.append("v=").append(apiVersion);
      sb.append("&");
      sb.append("json=").append(true);
      return sb.toString();
   }

   /**
    * Same as the overload above, except that the URL starts from the given loginKey while auth_id
    * still comes from config.
    */
   public static final String buildAuthenticatedUrl(WallConfig config,
                                                    LoginKey loginKey,
                                                    Vector<Pair<String, String>> extraParams)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(loginKey.d());
      sb.append("?");
      sb.append("auth_id").append("=").append(config.getProvider().getAuthenticationId());
      appendParams(extraParams, sb);
      appendLanguage(sb);
      sb.append("&");
      sb.append("v=").append(apiVersion);
      sb.append("&");
      sb.append("json=").append(true);
      return sb.toString();
   }

   /**
    * Appends each pair as &first=second in vector order, with no encoding; the pair ("page","2")
    * adds &page=2. An empty vector adds nothing, and a null one throws NullPointerException.
    */
   private static void appendParams(Vector<Pair<String, String>> koParams, StringBuffer urlBuffer)
   {
      for (Pair<String, String> param : koParams)
      {
         urlBuffer.append('&');
         urlBuffer.append(param.first);
         urlBuffer.append('=');
         urlBuffer.append(param.second);
      }
   }

   /**
    * Adds &lang= with the default Locale's language code, such as &lang=de for a German locale.
    * The code is read again on each call, so it follows later locale changes.
    */
   private static void appendLanguage(StringBuffer urlBuffer)
   {
      urlBuffer.append("&");
      urlBuffer.append("lang");
      urlBuffer.append("=");
      urlBuffer.append(Locale.getDefault().getLanguage());
   }

   /**
    * Same query as the first buildAuthenticatedUrl, but without the lang parameter.
    */
   public static final String buildUserInfoUrl(WallConfig config, Vector<Pair<String, String>> extraParams)
   {
      Log.i("CsmClient", "createUserInfoRequestUrlForOctoshapeSpecialWall(");

      StringBuffer buffer = new StringBuffer();
      buffer.append(config.getLoginKey().d());
      buffer.append("?");
      buffer.append("auth_id").append("=").append(config.getProvider().getAuthenticationId());
      appendParams(extraParams, buffer);
      buffer.append("&");
      buffer.append("v=").append(apiVersion);
      buffer.append("&");
      buffer.append("json=").append(true);
      return buffer.toString();
   }

   /**
    * Not stored in currentRequest, so onDone() does not stop it. A transport failure gives onError
    * with 1002. A body that is not JSON or lacks session_id gives onFailure.
    */
   public void requestSessionId(LoginKey loginKey, final SessionCallback callback)
   {
      // The URL from loginKey.b() is requested as it is, with no parameters added.
      String url = loginKey.b();

      Log.i("CsmClient", "requestSessionId() - " + url);

      new HttpGetQuery(url).start(new HttpQuery.HttpQueryListener()
      {
         @Override
         public void onQueryFinished(HttpQuery query, boolean success)
         {
            // success reflects only the transport; the body still has to pass parseSessionId
            // below.
            if (success)
            {
               // success, try parsing
               String response = query.getResponse();

               try
               {
                  // A body such as {"session_id":"abc"} yields "abc".
                  String sessionId = parseSessionId(response);
                  Log.i("CsmClient", "onFinished() - obtained session id");
                  callback.onSuccess(sessionId);
               }
               catch (JSONException e)
               {
                  e.printStackTrace();
                  Log.e("CsmClient", "onFinished() - ERROR - " + response);
                  callback.onFailure();
               }
            }
            else
            {
               Log.e("CsmClient", "onFinished() - ERROR - " + query.describe());
               callback.onError(new Error("Error!", "Unable to get session", query.getMessage(), 1002));
            }
         }
      });
   }

   private static String parseSessionId(String data) throws JSONException
   {
      JSONObject object = new JSONObject(data);
      return object.getString("session_id");
   }

   public void createUser(final Context context,
                          final WallConfig config,
                          String url,
                          final UserCreateCallback callback)
   {
      Log.i("CsmClient", "createUser() - " + url);

      // Stored before start, so a cancel through onDone while the request runs reaches this query.
      currentRequest = new HttpGetQuery(url);
      currentRequest.start(new HttpQuery.HttpQueryListener()
      {
         @Override
         public void onQueryFinished(HttpQuery query, boolean success)
         {
            if (success)
            {
               String response = query.getResponse();
               // A transport success does not yet create the user: the provider must still accept
               // the response text.
               onUserInfoAvailable(context, config, response, callback);
            }
            else
            {
               Log.e("CsmClient", "onFinished() - ERROR - " + query.describe());
               callback.onError(new Error("Error!", "Network error", query.getMessage(), 1000));
            }
         }
      });
   }

   private void onUserInfoAvailable(final Context context,
                                    final WallConfig config,
                                    String data,
                                    final UserCreateCallback callback)
   {
      Log.i("CsmClient", "onUserInfoAvailable() - " + data);

      // The raw response text goes to the provider, whose boolean result alone decides between
      // success and the 1001 error.
      if (config.getProvider().authenticate(context, data))
      {
         // The caller hears of success before the device info is sent. The device-info request
         // runs only after authenticate returned true, and its outcome is only logged.
         callback.onSuccess();

         sendDeviceInfo(context, config);
      }
      else
      {
         Log.w("CsmClient", "... - WARNING - failed, start over!");
         // Unlike the 1000 and 1002 errors, this Error carries no query message.
         callback.onError(new Error("Error!", "Invalid user data", 1001));
      }
   }

   @Override
   public void onDone()
   {
      // Null only if createUser was never called on this instance. Because the field is not
      // cleared, repeated calls cancel the same query again.
      if (currentRequest != null)
      {
         Log.i("CsmClient", "cancel() - " + currentRequest);
         currentRequest.cancel();
      }
   }

   /**
    * Takes no callback: the server's answer or error goes only to the log.
    */
   public void sendGcmRegistrationId(final Context context, LoginKey loginKey, final String registrationId)
   {
      Log.i("CsmClient", "sendGcmRegistrationId()");

      String url = buildGcmRegistrationUrl(context, loginKey, registrationId);

      new HttpGetQuery(url).start(new HttpQuery.HttpQueryListener()
      {
         @Override
         public void onQueryFinished(HttpQuery query, boolean success)
         {
            if (success)
            {
               Log.i("CsmClient", "... onFinished() - success: " + query.getResponse());
            }
            else
            {
               Log.e("CsmClient", "... onFinished() - ERROR - " + query.describe());
            }
         }
      });
   }

   /**
    * Unlike the login builders it sends the package name as app_id and has no lang parameter. json
    * gets the string "true", the same text the other builders produce from the boolean true.
    */
   public static String buildGcmRegistrationUrl(Context context, LoginKey loginKey, String registrationId)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(loginKey.j());
      sb.append("?");
      sb.append("registration_id").append("=").append(registrationId);
      sb.append("&");
      sb.append("device_id").append("=").append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
      sb.append("&");
      sb.append("app_id").append("=").append(context.getPackageName());
      sb.append("&");
      sb.append("v").append("=").append(apiVersion);
      sb.append("&");
      sb.append("json").append("=").append("true");
      return sb.toString();
   }

   private void sendDeviceInfo(final Context context, final WallConfig config)
   {
      String deviceInfo;

      // A provider, when set, fully replaces the DeviceInfo string for this request.
      if (deviceInfoProvider != null)
      {
         deviceInfo = deviceInfoProvider.getDeviceInfo();
      }
      else
      {
         deviceInfo = DeviceInfo.getDeviceInfoString(context);
      }

      Log.i("CsmClient", "sendDeviceInfo() - " + deviceInfo);

      String url = buildDeviceInfoUrl(config, deviceInfo);
      // Started without keeping a reference, so onDone cannot cancel it.
      new HttpGetQuery(url).start(new HttpQuery.HttpQueryListener()
      {
         @Override
         public void onQueryFinished(HttpQuery query, boolean success)
         {
            if (success)
            {
               Log.i("CsmClient", "... onFinished() - success: " + query.getResponse());
            }
            else
            {
               Log.e("CsmClient", "... onFinished() - ERROR - " + query.describe());
            }
         }
      });
   }

   /**
    * Builds the url used to report the device info to the CSM.
    */
   private String buildDeviceInfoUrl(WallConfig config, String deviceInfo)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(config.getLoginKey().k());
      sb.append("?");
      sb.append("auth_id").append("=").append(config.getProvider().getAuthenticationId());
      sb.append("&");
      // The device info text is inserted without encoding, so any spaces or symbols it holds go
      // into the query as they are.
      sb.append("device_info").append("=").append(deviceInfo);
      sb.append("&");
      sb.append("v").append("=").append(apiVersion);
      sb.append("&");
      sb.append("json").append("=").append(true);
      appendLanguage(sb);
      return sb.toString();
   }

   /**
    * compose the url with the string that reports to the server some device info, such as the os version, the version
    * of the app, the manufacturer.
    */
   public static String buildClientInfoUrl(Context context, WallConfig config)
   {
      // Always uses DeviceInfo.getDeviceInfoString, even when deviceInfoProvider is set.
      String clientInfo = DeviceInfo.getDeviceInfoString(context);

      StringBuffer sb = new StringBuffer();
      sb.append(config.getLoginKey().q());
      sb.append("?");
      sb.append("client_info").append("=").append(clientInfo);
      sb.append("&");
      sb.append("v").append("=").append(apiVersion);
      sb.append("&");
      sb.append("json").append("=").append(true);
      appendLanguage(sb);
      return sb.toString();
   }

   public static String buildRawUrl(WallConfig config)
   {
      StringBuffer sb = new StringBuffer();
      // The login key's r() value is copied unchanged with no query string; a null value would
      // come out as the text "null".
      sb.append(config.getLoginKey().r());
      return sb.toString();
   }
}
