/*
 * Holds the signed-in user's session state: authenticate builds it from a session JSON response,
 * and subscription, message, stream-credential and age-check callers then query it. authenticate
 * clears the subscription list and the server message, picks a parser by api_version, and stores
 * the authentication id in the "account" shared preferences whether parsing succeeds or fails. The
 * parsed subscriptions are matched against comma-separated id lists taken from content items.
 * authorize uses those matches to decide access, and hands FREE or SUBSCRIBED results to the age
 * check before it notifies the listener. Wrong age PINs are counted in memory, and a timed block
 * is kept in the same preferences file so it outlasts the instance.
 */
package com.eldelin.fuugo.core.subscription;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.eldelin.fuugo.access.SubscriptionChecker;
import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.core.CoreApplication;
import com.eldelin.fuugo.core.CoreResources;
import com.eldelin.fuugo.filter.JSONExtractor;
import com.eldelin.fuugo.playback.model.Player;
import com.eldelin.fuugo.playback.model.ProtectedItem;
import com.eldelin.fuugo.playback.model.StreamUrlResolver;
import com.eldelin.fuugo.utils.TextHelper;
import com.eldelin.fuugo.utils.WallClock;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  User account model.
 *  Built from the CSM session response.
 */

public class Account implements SubscriptionChecker, AgeVerifier, PushMessageHandler,
        SubscriptionProvider, StreamUrlResolver
{
    /* -- ======= -- //
	//  constants  //
	// -- ======= -- */

    /** diagnostics */
    private static final String TAG = "Account";

    /** simple shared preferences data storage file */
    private static final String PREF_FILE_NAME = "account";
    /**
     * Key for the persisted authentication id; authenticate and initialize write the literal
     * "auth", which must stay equal to this value.
     */
    private static final String PREF_STRING_AUTH_ID = "auth";

    /**
     * Number of consecutive wrong PINs after which recordPinAttempt persists a ten-minute block.
     */
    private static int MAX_PIN_ATTEMPTS = 3;

	/* -- ======== -- //
	//  attributes  //
	// -- ======== -- */

    /* -- subscription == */
    /** android publisher license key */
    private String androidPublisherLicenseKey = "";

    /**
     * Taken from the user node's update_interval and returned by getRetryCount.
     */
    private int updateInterval = 0;
    /**
     * commitInterval and eventBufferSize come from the configuration node and are reset to 0 when
     * that node is absent; getConnectTimeout and getReadTimeout return them.
     */
    private int commitInterval = 0;
    private int eventBufferSize = 0;
    /**
     * Rebuilt on every authenticate call; each id lookup in this class scans it in order, so the
     * first matching entry wins.
     */
    private Vector<CsmSubscription> subscriptions;

    /* -- user data */
    /** major API version */
    private int apiVersion;

    /** unique device identification */
    private String deviceId;

    /** device name */
    private String deviceName;

    /** user name */
    private String username;

    /** authentication id */
    private String authenticationId;

    /**
     * Filled from the user node; age and the PIN limit fall back to 0 and agePin to an empty
     * string when missing or not numeric.
     */
    private int age;
    private String agePin;
    private boolean ageVerificationEnabled;
    private int userMinAgePinLimit;

    // agecheck
    private boolean pinCorrect = false;
    /**
     * pinBlocked mirrors the persisted block, and pinFailCount counts consecutive wrong PINs for
     * this instance only; a correct PIN resets it to 0.
     */
    private boolean pinBlocked = false;
    private int pinFailCount = 0;

    // assurance
    private boolean authorized = false;

    // messaging
    private SimplePushMessage userMessage;
    /**
     * userMessage is set from outside through handleMessage and serverMessage from the response's
     * message node; authorize checks userMessage first.
     */
    private SimplePushMessage serverMessage;

    /**
     * Used for preferences, string resources and, in parseCdn, a cast to CoreApplication to reach
     * the player.
     */
    protected Context context;

	/* -- ============= -- //
	//  public functions  //
	// -- ============= -- */

    /** Normal constructor.
     * 	Creates a default account from previously stored one.
     */
    public Account(Context context_)
    {
        // Only the authentication id is restored here, so isLoggedIn can be true before
        // authenticate runs while isReady stays false.
        subscriptions = new Vector<CsmSubscription>();
        userMessage = null;
        serverMessage = null;
        context = context_;

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        authenticationId = prefs.getString(PREF_STRING_AUTH_ID, "");
    }

    public String toString()
    {
        return new StringBuilder()
                .append("Account")
                .append("@user=")
                .append(username).toString();
    }

    /* -- interface: CSM authenticator == */

    /** Creates user account from JSON object received
     * from CSM service establish session query.
     */
    @Override
    public boolean authenticate(Context activity, String csmResponse)
    {
        Log.i(TAG, "authenticateUser()");

        // The editor is opened before parsing so the finally block can persist whatever
        // authenticationId ends up as: the parsed value on success, or an empty string after a
        // JSONException.
        SharedPreferences.Editor ed = activity.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE).edit();

        // reset user data
        subscriptions.clear();
        // Clearing here keeps subscriptions and the server message from a previous session out of
        // the new one; userMessage is left unchanged.
        serverMessage = null;

        try
        {
            JSONObject jSessionEstablish = new JSONObject(csmResponse);

            // check error status
            if (jSessionEstablish.has("status"))
            {
                final String status = jSessionEstablish.getString("status");

                if("error".equals(status))
                {
                    Log.e(TAG, jSessionEstablish.getString("description"));
                }
            }

            // check api version
            if (jSessionEstablish.has("api_version"))
            {
                // api_version is read as text, so both "2" and 2 in the response give apiVersion
                // 2.
                apiVersion = Integer.parseInt(jSessionEstablish.getString("api_version"));
            }
            else
            {
                Log.w(TAG, "... - WARNING - missing api version. Using v1.");
                // A response without api_version is parsed with the version 1 layout, so any cdn,
                // server_time or message node in it is ignored.
                apiVersion = 1;
            }

            // parse data
            if(1 == apiVersion)
            {
                parseApiVersion1(jSessionEstablish);
            }

            else if(2 == apiVersion)
            {
                parseApiVersion2(jSessionEstablish);
            }

            printAccount();
            // Reached only when none of the parsers threw a JSONException.
            authorized = true;
        }
        catch(JSONException jE)
        {
            Log.e(TAG, "authenticateUser() - ERROR - failed to create user");
            jE.printStackTrace();
            // On malformed input the session is discarded: the id is blanked here and then
            // persisted blank by the finally block, so isLoggedIn turns false.
            authenticationId = "";
            authorized = false;
        }
        finally
        {
            // apply writes asynchronously; the returned flag reflects the outcome of the try or
            // catch above.
            ed.putString("auth", authenticationId);
            ed.apply();

            return authorized;
        }
    }

    @Override
    public boolean isReady()
    {
        // True only after an authenticate whose parsing raised no JSONException, and until
        // initialize resets it.
        return authorized;
    }

	/* -- ================ -- //
	//  private functions  //
	// -- ================ -- */

    /* -- parser API v1 == */

    private void parseApiVersion1(JSONObject jData) throws JSONException
    {
        // The version 1 layout has only user, configuration and subscriptions nodes. A missing
        // node is logged and skipped, except configuration, whose absence zeroes the tracker
        // values.
        Log.i(TAG, "parseApiVersion1()");
        JSONObject jUser = null;
        JSONObject jConfiguration = null;
        JSONArray jSubscriptions = null;

        // parse user
        if(jData.has("user"))
        {
            // If "user" is present but not an object, getJSONObject throws and authenticate treats
            // the whole response as failed.
            jUser = jData.getJSONObject("user");
            parseUser(jUser);
        }
        else
        {
            Log.w(TAG, "parseApiVersion1() - WARNING - missing user node!");
        }

        // parse server configuration
        if(jData.has("configuration"))
        {
            jConfiguration = jData.getJSONObject("configuration");
            parseConfiguration(jConfiguration);
        }
        else
        {
            Log.w(TAG, "parseApiVersion1() - WARNING - missing configuration node!");
            commitInterval = 0;
            eventBufferSize = 0;
        }

        // parse subscriptions
        if(jData.has("subscriptions"))
        {
            jSubscriptions = jData.getJSONArray("subscriptions");
            // A present but non-array subscriptions node throws in the same way and fails
            // authentication.
            parseSubscriptions(jSubscriptions);
        }
        else
        {
            Log.w(TAG, "parseApiVersion1() - WARNING - missing subscriptions node!");
        }
        // TODO check for message
    }

    /** Creates user data from JSON data received
     * from CSM service establish session query.
     */
    private void parseUser(JSONObject jUser)
    {
        // Every field falls back to an empty string or 0 when absent, and numbers are read as
        // text, so "18" and 18 give the same age. This also overwrites authenticationId, so a user
        // node without authentication_id leaves the account logged out.
        Log.i(TAG, "parseUser()");

        deviceId = getStringOrEmpty(jUser, "device_id");
        deviceName = getStringOrEmpty(jUser, "device_name");
        username = getStringOrEmpty(jUser, "username");
        authenticationId = getStringOrEmpty(jUser, "authentication_id");
        androidPublisherLicenseKey = getStringOrEmpty(jUser, "android_publisher_license_key");
        updateInterval = parseIntOrDefault(getStringOrEmpty(jUser, "update_interval"), 0);
        age = parseIntOrDefault(getStringOrEmpty(jUser, "age"), 0);
        userMinAgePinLimit = parseIntOrDefault(getStringOrEmpty(jUser, "user_min_age_pin_limit"), 0);
        agePin = getStringOrEmpty(jUser, "age_pin");
        // Boolean.parseBoolean turns any text other than a case-insensitive "true" into false, so
        // "yes" or "1" disables verification.
        ageVerificationEnabled = parseBooleanOrDefault(getStringOrEmpty(jUser, "age_verification_enabled"), false);
    }

    /** Creates server configuration data from JSON data received
     * from CSM service establish session query.
     */
    private void parseConfiguration(JSONObject jConfiguration)
    {
        Log.i(TAG, "parseConfiguration() - " + jConfiguration);

        // Missing or non-numeric values become 0.
        commitInterval = parseIntOrDefault(getStringOrEmpty(jConfiguration, "commit_interval"), 0);
        eventBufferSize = parseIntOrDefault(getStringOrEmpty(jConfiguration, "event_buffer_size"), 0);
    }

    /* -- parser API v2 == */

    /** Creates user account from JSON object received
     * from CSM service establish session query.
     */
    private void parseApiVersion2(JSONObject jData) throws JSONException
    {
        // Compared with version 1, this also reads the cdn, server_time and message nodes. A
        // missing subscriptions node is skipped without a warning, leaving the list empty after
        // the clear in authenticate.
        Log.i(TAG, "parseApiVersion2()");
        JSONObject jUser = null;
        JSONObject jConfiguration = null;
        JSONArray jSubscriptions = null;

        // parse user
        if(jData.has("user"))
        {
            jUser = jData.getJSONObject("user");
            parseUser(jUser);
        }
        else
        {
            Log.w(TAG, "parseApiVersion2() - WARNING - missing user node!");
        }

        // parse cdn
        if(jData.has("cdn"))
        {
            final JSONObject cdn = jData.getJSONObject("cdn");

            parseCdn(cdn);

        }
        else
        {
            Log.w(TAG, "parseApiVersion2() - WARNING - missing cdn node!");
        }

        // parse server configuration
        if(jData.has("configuration"))
        {
            jConfiguration = jData.getJSONObject("configuration");
            parseConfiguration(jConfiguration);
        }
        else
        {
            Log.w(TAG, "parseApiVersion2() - WARNING - missing configuration node!");
            commitInterval = 0;
            eventBufferSize = 0;
        }

        // set server time
        if(jData.has("server_time"))
        {
            final String serverTimeStamp = jData.getString("server_time");
            // The UTC timestamp is turned into epoch milliseconds and handed to WallClock;
            // verifyAge and checkPin later read WallClock.getServerTime.
            final long serverTimeMillis = TextHelper.parseUtcTime(serverTimeStamp).getTime();
            WallClock.setServerTime(serverTimeMillis);
        }

        // parse subscriptions
        if(jData.has("subscriptions"))
        {
            jSubscriptions = jData.getJSONArray("subscriptions");
            parseSubscriptions(jSubscriptions);
        }

        // parse user message
        if(jData.has("message"))
        {
            // Only version 2 fills serverMessage; authorize then compares its type with the
            // update-required and blocked message types.
            serverMessage = createUserMessage(jData.getJSONObject("message"));
        }
    }

    /**
     * Collects VOD and live stream parameters from the cdn "types" array and pushes them into the
     * first video front end as key/value pairs. Entries of type VAS_3_0 supply the VOD base URL,
     * IV and key; VAS_live supplies the live base URL and salt; other types are ignored. If
     * several entries share a type, the last one wins.
     */
    private void parseCdn(final JSONObject cdn) {

        // These stay empty when no matching entry exists, so the player still receives every key,
        // with an empty value.
        String vodUrl = "";
        String salt = "";
        String encryptionKey = "";
        String iv = "";
        String liveUrl = "";

        // When getArray2 yields null, the player's credentials are left untouched.
        final JSONArray types = JSONExtractor.getArray2(cdn, "types");

        if(types != null) {
            final int typesLength = types.length();

            // iterate array of types
            for (int index = 0; index < typesLength; ++index) {
                JSONObject entry = JSONExtractor.getObjectAt(types, index);

                if(entry != null) {
                    // A missing "type" key throws here; only that entry is skipped and the loop
                    // continues.
                    try {
                        // TODO switch better with an ENUM
                        if (entry.getString("type").equals("VAS_3_0")) {
                            vodUrl = JSONExtractor.getString(entry, "baseURL");
                            iv = JSONExtractor.getString(entry, "initializationVector");
                            encryptionKey = JSONExtractor.getString(entry, "encryptionKey");
                        } else if (entry.getString("type").equals("VAS_live")) {
                            liveUrl = JSONExtractor.getString(entry, "baseURL");
                            salt = JSONExtractor.getString(entry, "salt");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Requires the context given to the constructor to be a CoreApplication, or this cast
            // throws ClassCastException.
            Player nPlayer = ((CoreApplication)context).getFirstVideoFrontEnd();

            Pair<String, String> resetBaseUrlVod = new Pair<>("baseUrlVod", null);
            Pair<String, String> resetBaseUrlLive = new Pair<>("baseUrlLive", null);
            Pair<String, String> inizializationVector = new Pair<>("initializationVector", iv);
            Pair<String, String> encryptionKeyPair = new Pair<>("encryptionKey", encryptionKey);
            Pair<String, String> baseUrlVod = new Pair<>("baseUrlVod", vodUrl);
            Pair<String, String> saltPair = new Pair<>("salt", salt);
            Pair<String, String> baseUrlLive = new Pair<>("baseUrlLive", liveUrl);

            // Both base URLs are set to null first and only then given their new values, after the
            // IV and key, so the player sees a reset before the fresh VOD and live values.
            nPlayer.setCredentials(resetBaseUrlVod);
            nPlayer.setCredentials(resetBaseUrlLive);
            nPlayer.setCredentials(inizializationVector);
            nPlayer.setCredentials(encryptionKeyPair);
            nPlayer.setCredentials(baseUrlVod);
            nPlayer.setCredentials(saltPair);
            nPlayer.setCredentials(baseUrlLive);
        }
    }

    private static String getStringOrEmpty(JSONObject jData, String key)
    {
        // Returns "" for a missing key or a failed read; getString renders numbers and booleans as
        // text, e.g. 18 becomes "18", so callers can parse every field the same way.
        String result = "";

        if (jData.has(key))
        {
            try
            {
                result = jData.getString(key);
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /** Creates subscription list from JSON array received
     * from CSM service establish session query.
     */
    private void parseSubscriptions(JSONArray jSubscriptions) throws JSONException
    {
        // Appends in array order; a non-object entry throws and aborts authentication. apiVersion
        // must already be set, because each CsmSubscription is built with it.
        Log.i(TAG, "parseSubscriptions()");

        for(int index = 0; index < jSubscriptions.length(); ++index)
        {
            JSONObject subscriptionData = jSubscriptions.getJSONObject(index);
            CsmSubscription subscription = new CsmSubscription(subscriptionData, apiVersion);
            subscriptions.add(subscription);
        }
    }

    /** Reports user data currently available in this object. */
    public void printAccount()
    {
        // Logging only; the authentication id, age PIN, hash and auth info are written as
        // placeholders.
        Log.i(TAG, "print() - " + this);
        Log.i(TAG, "... API version: " + apiVersion);
        Log.i(TAG, "... Device id: " + deviceId);
        Log.i(TAG, "... Device name: " + deviceName);
        Log.i(TAG, "... User name: " + username);
        Log.i(TAG, "... Android publisher: " + androidPublisherLicenseKey);
        Log.i(TAG, "... Authentication id: <hidden>");
        Log.i(TAG, "... Tracker configuration:");
        Log.i(TAG, "... ... buffer size: " + eventBufferSize);
        Log.i(TAG, "... ... commit interval: " + TextHelper.formatMillisHms(commitInterval));
        Log.i(TAG, "... ... user update: " + TextHelper.formatMillisHms(getRetryCount()));
        Log.i(TAG, "... " + WallClock.describe());
        Log.i(TAG, "... Age: " + age);
        Log.i(TAG, "... Age PIN: <hidden>");
        Log.i(TAG, "... User min age PIN limit: " + userMinAgePinLimit);
        Log.i(TAG, "... Subscriptions:");

        for(CsmSubscription subscription : subscriptions)
        {
            Log.i(TAG, "... ... --------------------------------------------------");
            Log.i(TAG, "... ... title: " + subscription.getProductTitle());
            Log.i(TAG, "... ... id: " + subscription.getProductId());
            Log.i(TAG, "... ... bundle id: " + subscription.getBundleId());
            Log.i(TAG, "... ... active: " + subscription.isActive());
            Log.i(TAG, "... ... android sku: " + subscription.getAndroidSku());
            Log.i(TAG, "... ... type: " + subscription.getType());
            Log.i(TAG, "... ... hash: <hidden>");
            Log.i(TAG, "... ... auth info: <hidden>");

            // Authentication expiry, CDN id and expiry policy exist only for version 2
            // subscriptions.
            if(2 == apiVersion)
            {
                Log.i(TAG, "... ... auth expiry: " + subscription.getAuthenticationExpiry());
                Log.i(TAG, "... ... cdn id: " + subscription.getCdnId());
                Log.i(TAG, "... ... expiry policy type: " + subscription.getExpiryType());
            }

            Log.i(TAG, "... ... expiration date: " + TextHelper.formatTimeFromMillis(subscription.getExpirationDate()));
            // A missing or non-numeric time left is shown as -1.
            final long timeLeft = parseLongOrDefault(subscription.getTimeLeft(), -1L);
            Log.i(TAG, "... ... time left: " + TextHelper.formatSecondsHms(timeLeft) + " (" + timeLeft + "s)");

            if(subscription.hasMessage())
            {
                Log.i(TAG, "... ... Message:");
                Log.i(TAG, "... ... ... type: " + subscription.getMessageType());
                Log.i(TAG, "... ... ... title: " + subscription.getMessageTitle());
                Log.i(TAG, "... ... ... body: " + subscription.getMessageBody());
            }
        }
    }

    /** Creates user message data from JSON data received
     * from CSM service establish session query.
     */
    private SimplePushMessage createUserMessage(JSONObject message) throws JSONException
    {
        // Absent fields become empty strings, so the type, title and body passed on are never
        // null.
        Log.i(TAG, "createUserMessages() - " + message);

        final String type = getStringOrEmpty(message, "type");
        final String title = getStringOrEmpty(message, "title");
        final String body = getStringOrEmpty(message, "body");

        return new SimplePushMessage(type, title, body);
    }

    /** Parses a long, returning the default when the text is empty or invalid */
    private static long parseLongOrDefault(String text, long defaultValue)
    {
        // Example: "3600" gives 3600, while "" or "abc" gives defaultValue. The text must not be
        // null, because isEmpty is called on it.
        long result = defaultValue;

        if(false == text.isEmpty())
        {
            try
            {
                result = Long.parseLong(text);
            }
            catch(NumberFormatException nE)
            {
                Log.e(TAG, "convertToLong() - ERROR - " + text);
            }
        }

        return result;
    }

    private static int parseIntOrDefault(String value, int defaultValue)
    {
        // Same contract as parseLongOrDefault for int; text outside the int range, such as
        // "3000000000", fails to parse and keeps the default.
        int result = defaultValue;

        if(false == value.isEmpty())
        {
            try
            {
                result = Integer.parseInt(value);
            }
            catch(NumberFormatException nE)
            {
                Log.e(TAG, "convertToInt() - ERROR - " + value);
            }
        }

        return result;
    }
    private static boolean parseBooleanOrDefault(String value, boolean defaultValue)
    {
        boolean result = defaultValue;

        if(false == value.isEmpty())
        {
            try
            {
                result = Boolean.parseBoolean(value);
            }
            catch(NumberFormatException nE)
            {
                Log.e(TAG, "convertToBoolean() - ERROR - " + value);
            }
        }

        return result;
    }

    /* -- subscription provider == */

    @Override
    public String getSubscriberId()
    {
        // The username is null until a user node has been parsed, and "" if that node lacks it.
        return username;
    }

    @Override
    public boolean isLoggedIn()
    {
        // Depends only on the authentication id, not on authorized, so an id restored from
        // preferences counts as logged in.
        return authenticationId != null && !authenticationId.isEmpty();
    }

    @Override
    public void initialize(Context context_) {
        // Logs out. commit writes the cleared id synchronously, unlike the apply in authenticate.
        // Subscriptions and messages stay in memory, but with authorized false authorize reports
        // content as FREE.
        SharedPreferences.Editor ed = context_.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE).edit();

        ed.putString("auth", "");
        ed.commit();

        authenticationId = "";

        authorized = false;
    }

    @Override
    public String getAuthenticationId()
    {
        return authenticationId;
    }

    @Override
    public String getDeviceId()
    {
        return androidPublisherLicenseKey;
    }

    @Override
    public Vector<ProductData> getProducts()
    {
        ProductData productData;

        // An empty list is only logged; the method still returns an empty vector.
        if(0 == subscriptions.size())
        {
            Log.w(TAG, "getProductData() - WARNING - no subscriptions!");
        }

        Vector<ProductData> productDataList = new Vector<ProductData>();

        for(CsmSubscription subscription : subscriptions)
        {
            // Every subscription with a non-empty Android SKU is listed, active or not; an
            // unparsable expiration date becomes 0.
            if(!(subscription.getAndroidSku().isEmpty()))
            {
                productData = new ProductData(subscription.getAndroidSku(), subscription.getImageUrl(),
                        subscription.getDetailsUrl(), parseLongOrDefault(subscription.getExpirationDate(), 0), subscription.isActive(), subscription.getType());
                productDataList.add(productData);
            }
            else
            {
                Log.w(TAG, "getProductData() - WARNING - subscription ignored: " + subscription.getProductTitle());
            }
        }

        return productDataList;
    }

    @Override
    public Vector<ProductData> parseProducts(Object data)
    {
        Vector<ProductData> products;

        // Only a ContentItem is accepted; any other object gives an empty list. The id table is
        // split on commas without trimming, so "a,b" matches product b but "a, b" does not.
        if(data instanceof ContentItem)
        {
            ContentItem content = (ContentItem)data;
            String productChain = content.getProperty(MetadataKey.SUBSCRIPTION_ID_TABLE);
            String[] idChain = productChain.split(",");
            ProductData productData;

            if(0 == subscriptions.size())
            {
                Log.w(TAG, "getProductDataFor() - WARNING - no subscriptions!");
            }

            products = new Vector<ProductData>();

            for(CsmSubscription subscription : subscriptions)
            {
                if(containsId(idChain, subscription.getProductId()))
                {
                    if(!subscription.getAndroidSku().isEmpty())
                    {
                        productData = new ProductData(subscription.getAndroidSku(), subscription.getImageUrl(),
                                subscription.getDetailsUrl(), parseLongOrDefault(subscription.getExpirationDate(),
                                0) , subscription.isActive(), subscription.getType());
                        products.add(productData);
                    }
                    else
                    {
                        Log.w(TAG, "getProductDataFor() - WARNING - subscription ignored: "
                                + subscription.getProductTitle());
                    }
                }
            }
        }
        else
        {
            Log.e(TAG, "getProductDataFor() - ERROR - invalid param: " + data);
            products = new Vector<ProductData>();
        }

        return products;
    }

    @Override
    public Vector<String> getProductIds()
    {
        Vector<String> productIds = new Vector<String>();

        for(CsmSubscription subscription : subscriptions)
        {
            // Only active subscriptions contribute, in list order; an id appears twice if two
            // active entries share it.
            if(subscription.isActive())
            {
                productIds.add(subscription.getProductId());
            }
        }

        return productIds;
    }

    /* -- csm provider == */

    @Override
    public int getConnectTimeout()
    {
        return commitInterval;
    }

    @Override
    public int getReadTimeout()
    {
        return eventBufferSize;
    }

    @Override
    public int getRetryCount()
    {
        return updateInterval;
    }

    @Override
    public String accepts(ProtectedItem data)
    {
        // Finds the first active subscription among the item's comma-separated ids and returns its
        // auth info, or "" when none is active.
        String productId = data.getSubscriptionId();
        CsmSubscription subscription = findMatchingSubscription(productId, true);
        return (subscription != null) ? subscription.getAuthInfo() : "";
    }

    @Override
    public String getMessageFor(ProtectedItem data)
    {
        // Same lookup as the ProtectedItem accepts, but it returns the subscription hash.
        String productId = data.getSubscriptionId();
        CsmSubscription subscription = findMatchingSubscription(productId, true);
        return (subscription != null) ? subscription.getHash() : "";
    }

    /* -- interface: simple push message == */

    public boolean hasUserMessage()
    {
        return (null != userMessage);
    }

    @Override
    public SimplePushMessage getPendingMessage()
    {
        return userMessage;
    }

    @Override
    public void handleMessage(SimplePushMessage simplePushMessage)
    {
        userMessage = simplePushMessage;
    }

    @Override
    public boolean hasPendingMessage()
    {
        // serverMessage stays set until the next authenticate clears it.
        return (null != serverMessage);
    }

    @Override
    public SimplePushMessage getNextMessage()
    {
        return serverMessage;
    }

    @Override
    public boolean accepts(ContentItem data)
    {
        String productId = data.getProperty(MetadataKey.SUBSCRIPTION_ID_TABLE);
        // Inactive subscriptions count here, so a message attached to an expired subscription is
        // still found.
        CsmSubscription subscription = findMatchingSubscription(productId, false);
        return (subscription != null) ? subscription.hasMessage() : false;
    }

    @Override
    public SimplePushMessage getMessageFor(ContentItem data)
    {
        String productId = data.getProperty(MetadataKey.SUBSCRIPTION_ID_TABLE);
        CsmSubscription subscription = findMatchingSubscription(productId, false);
        // When nothing matches, an empty SimplePushMessage is returned rather than null.
        return (subscription != null)
            ? new SimplePushMessage(subscription.getMessageType(),
                                    subscription.getMessageTitle(),
                                    subscription.getMessageBody())
            : new SimplePushMessage();
    }

    /* -- assurance == */

    private CsmSubscription findMatchingSubscription(String productId, boolean activeOnly)
    {
        // Scans in list order and returns the first subscription whose product id is in the
        // comma-separated list and, when activeOnly is set, is active; null if none qualifies.
        // Example: list "a,b", subscriptions [b inactive, a active], activeOnly true returns a.
        // productId must not be null.
        CsmSubscription result = null;

        String[] idChain = productId.split(",");

        Log.i(TAG, "Subscription list: " + productId);

        // TODO: replace O(n*m) search - use hash table
        for (CsmSubscription csmSubscription : subscriptions) {
            if (containsId(idChain, csmSubscription.getProductId())) {
                if (!activeOnly || csmSubscription.isActive()) {
                    result = csmSubscription;
                    break;
                }
            }
        }

        return result;
    }

    /** Checks current application state on purchase/assurance */
    @Override
    public void authorize(Object data, SubscriptionListener listener)
    {
        // Starts as ERROR, which is what gets reported when the account is authorized but data is
        // not a ContentItem, or when a pending message type matches none of the checked types.
        SubscriptionStatus initialStatus = SubscriptionStatus.ERROR;

        Log.i(TAG, "authorize() - " + data);

        if (authorized)
        {
            if(data instanceof ContentItem)
            {
                final ContentItem content = (ContentItem)data;

                // A user message takes precedence over a server message, and either one skips the
                // subscription check entirely, even for unlocked content.
                if(hasUserMessage())
                {
                    // TODO client message handling
                    SimplePushMessage message = getPendingMessage();

                    if(message.getType().equals(context.getString(CoreResources.CoreStringRes.csm_message_type_update_required)))
                    {
                        initialStatus = SubscriptionStatus.APP_UPDATE_REQUIRED;
                    }
                }
                else if(hasPendingMessage())
                {
                    SimplePushMessage message = getNextMessage();

                    if(message.getType().equals(context.getString(CoreResources.CoreStringRes.csm_message_type_update_required)))
                    {
                        initialStatus = SubscriptionStatus.APP_UPDATE_REQUIRED;
                    }
                    else if(message.getType().equals(context.getString(CoreResources.CoreStringRes.csm_message_type_blocked)))
                    {
                        initialStatus = SubscriptionStatus.GEO_BLOCKED;
                    }
                }
                else if (content.isLocked())
                {
                    final String productIds = content.getProperty(MetadataKey.SUBSCRIPTION_ID_TABLE);
                    final String[] idChain = productIds.split(",");
                    boolean selected = false;

                    Log.i(TAG, "... associated Subscriptions:");

                    // select if any of the subscriptions is active
                    long maxTimeLeft = -1;

                    for(CsmSubscription subscription : subscriptions)
                    {
                        if (containsId(idChain, subscription.getProductId()))
                        {
                            Log.i(TAG, "... ... " + subscription + ", is active: " + subscription.isActive());
                            final long timeLeft = parseLongOrDefault(subscription.getTimeLeft(), -1L);

                            if(timeLeft > -1)
                            {
                                Log.i(TAG, "... ... ... time left: " + TextHelper.formatSecondsHms(timeLeft) + " (" + timeLeft + "s)");
                            }

                            if(timeLeft > maxTimeLeft)
                            {
                                maxTimeLeft = timeLeft;
                            }
                        }
                    }

                    // Exactly 0 seconds as the best remaining time means the trial expired. For
                    // example, values 0 and -1 give 0 here, while 0 and 120 give 120 and move on
                    // to the active check.
                    if(0 == maxTimeLeft)
                    {
                        initialStatus = SubscriptionStatus.TRIAL_PERIOD_HAS_EXPIRED;
                    }
                    else
                    {
                        // Takes the first active subscription among the content's ids; finding
                        // none leads to SUBSCRIPTION_REQUIRED below.
                        CsmSubscription selectedSubscription = findMatchingSubscription(productIds, true);
                        selected = (selectedSubscription != null);

                        if (selected) {

                            Log.i(TAG, "Content requires subscription: " + selectedSubscription.getProductId());

                            if (selectedSubscription.isActive()) {
                                initialStatus = SubscriptionStatus.SUBSCRIBED;
                                Log.i(TAG, "... ... ... selected: " + selectedSubscription);
                            } else if (selectedSubscription.hasMessage() && selectedSubscription.getMessageType().equals(context.getString(CoreResources.CoreStringRes.csm_message_type_blocked))) {
                                initialStatus = SubscriptionStatus.GEO_BLOCKED;
                            } else {
                                selected = false;
                            }
                        }

                        if (!selected) {

                            // A remaining time at or above 0 without a selected active
                            // subscription is only logged; the status is still
                            // SUBSCRIPTION_REQUIRED.
                            if (maxTimeLeft > -1 ) {
                                Log.w(TAG, "... - WARNING - DATA INTEGRITY CONFLICT: Subscription hasn't expired yet! It is still inactive!");
                            }

                            Log.i(TAG, "... ... requires subscription");
                            initialStatus = SubscriptionStatus.SUBSCRIPTION_REQUIRED;
                        }
                    }
                }
                else
                {
                    // Unlocked content with no pending message is FREE.
                    initialStatus = SubscriptionStatus.FREE;
                }
            }
        }
        else
        {
            Log.i(TAG, "... CSM not required");
            // When authenticate has not succeeded, every item is FREE but still goes through the
            // age check.
            initialStatus = SubscriptionStatus.FREE;
        }

        // Only FREE and SUBSCRIBED continue to the age check, whose result replaces the status
        // unless it is AGE_VERIFICATION_PASS; all other statuses reach the listener directly.
        if(SubscriptionStatus.FREE == initialStatus || SubscriptionStatus.SUBSCRIBED == initialStatus)
        {
            // Copied into a final local so the anonymous callback can capture it.
            final SubscriptionStatus status = initialStatus;

            checkAge((ContentItem)data, new AgeVerificationCallback()
            {
                @Override
                public void onResult(SubscriptionStatus ageStatus)
                {
                    if(SubscriptionStatus.AGE_VERIFICATION_PASS == ageStatus)
                    {
                        Log.i(TAG, "... status: " + status);
                        listener.onStatusChanged(status);
                    }
                    else
                    {
                        listener.onStatusChanged(ageStatus);
                    }
                }
            });
        }
        else
        {
            Log.i(TAG, "... age verification skipped due to: " + initialStatus);
            listener.onStatusChanged(initialStatus);
        }
    }

    @Override
    public CsmSubscription findSubscription(String productId, boolean activeOnly)
    {
        // Same first-match rule as findMatchingSubscription, without logging the id list.
        CsmSubscription result = null;
        String[] idChain = productId.split(",");

        for (CsmSubscription csmSubscription : subscriptions) {
            if (containsId(idChain, csmSubscription.getProductId())) {
                if (!activeOnly || csmSubscription.isActive()) {
                    result = csmSubscription;
                    break;
                }
            }
        }

        return result;
    }

    /* -- interface: AgeVerifier == */

    @Override
    public boolean isAgeVerificationEnabled()
    {
        return ageVerificationEnabled;
    }

    @Override
    public void checkAge(ContentItem data, AgeVerificationCallback callback)
    {
        verifyAge(data, 0, callback);    // Mode 0 for default behavior
    }

    @Override
    public void checkAgeWithIndex(ContentItem data, int mode, AgeVerificationCallback callback)
    {
        verifyAge(data, mode, callback);
    }

    private void verifyAge(ContentItem data, int mode, AgeVerificationCallback callback)
    {
        // With verification disabled every item passes at once. Otherwise a stored block still in
        // the future answers AGE_VERIFICATION_BLOCKED. An absent or expired block is removed
        // before AgeVerifierImpl decides, using the user's age, PIN limit, server time and mode.
        if(ageVerificationEnabled)
        {
            //Get PIN check block
            pinBlocked = isPinBlocked();

            if(pinBlocked)
            {
                callback.onResult(SubscriptionStatus.AGE_VERIFICATION_BLOCKED);
            }
            else
            {
                // clear block for next session
                clearPinBlock();
                // check
                AgeVerifierImpl.verifyAge(data, age, userMinAgePinLimit, WallClock.getServerTime(), mode, callback);
            }
        }
        else
        {
            callback.onResult(SubscriptionStatus.AGE_VERIFICATION_PASS);
        }
    }

    /**
     * Compares the entered PIN with the stored one as plain strings and updates the failure
     * counter; on success AgeVerifierImpl.updateExpiry is called for this item and mode.
     */
    @Override
    public boolean checkPin(ContentItem data, String pin, int mode)
    {
        // TODO pin validation needs server-client syncronization
        // TODO encryption needed
        pinCorrect = agePin.equals(pin);

        // update failure count
        recordPinAttempt();

        if (pinCorrect)
        {
            AgeVerifierImpl.updateExpiry(data, age, userMinAgePinLimit, WallClock.getServerTime(), mode);
        }

        return pinCorrect;
    }

    // pin attempts management
    private void recordPinAttempt()
    {
        // record fail
        if(!pinCorrect)
        {
            // With a limit of 3: wrong, wrong, right leaves the count at 0, while three wrong in a
            // row reach 3 and persist a block.
            pinFailCount++;
            Log.i(TAG, "blockPinCheckIfNeeded() - about to block pin check (" + pinFailCount + "/" + MAX_PIN_ATTEMPTS + ")");
        }
        // reset failure count
        else
        {
            pinFailCount = 0;
        }

        // TODO: decide if storing data in local stores is insecure
        // block when failure limit is reached
        if(pinFailCount >= MAX_PIN_ATTEMPTS)
        {
            pinBlocked = true;

            Date targetDate = getPinBlockReleaseDate();
            Log.i(TAG, "... blocked. Release scheduled at: " + targetDate);

            savePinBlock(targetDate);
        }
    }

    /** Calculates target release date based on current time */
    private Date getPinBlockReleaseDate()
    {
        // current time
        Calendar calendar = Calendar.getInstance();
        // Uses the device clock, not the server time; a block set at minute 0 lifts at minute 10.
        calendar.setTime(new Date());
        // target time
        calendar.add(Calendar.MINUTE, 10);

        return calendar.getTime();
    }

    /** Save block for future sessions */
    private void savePinBlock(Date unblockDate)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Saved as epoch milliseconds under "pin-block" in the same file as the auth id; commit
        // writes it before returning.
        ed.putLong("pin-block", unblockDate.getTime());
        ed.commit();
    }

    /** Load blocking time */
    private Date loadPinBlock()
    {
        Date result = null;
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

        // Returns null when no block was ever saved or it has been cleared.
        if(prefs.contains("pin-block"))
        {
            long storedMillis = prefs.getLong("pin-block", 0);
            result = new Date(storedMillis);
        }

        return result;
    }

    /** Clears pin block data */
    private void clearPinBlock()
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        ed.remove("pin-block");
        ed.commit();
    }

    private boolean isPinBlocked()
    {
        boolean result = false;
        Date blockingDate = loadPinBlock();

        if(null != blockingDate)
        {
            Date now = new Date();
            // Blocked only while the current device time is before the stored release time.
            result = now.before(blockingDate);
        }

        return result;
    }

	/* -- =============== -- //
	//  private utilities  //
	// -- =============== -- */

    /** Checks if the id list contains the given id. */
    private static final boolean containsId(String [] text, String productId)
    {
        // Exact, case-sensitive match through compareTo, with entries not trimmed; a null
        // productId throws once it is compared.
        boolean result = false;

        for(int index = 0; index < text.length; ++index)
        {
            if((text[index].compareTo(productId)) == 0)
            {
                result  = true;
                break;
            }
        }
        return result;
    }
}
