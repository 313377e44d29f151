/*
 * Holds one subscription record read from a JSON object: product, in-app purchase, optional
 * message, CDN and expiry fields. The constructor picks a parser by API version. Version 1 reads
 * every field from the top level. Version 2 reads the product fields from the top level and the
 * rest from the nested "message", "expiry_policy", "cdn" and "in_app_purchase" nodes. Almost every
 * read goes through getStringOrEmpty, so absent keys become empty strings instead of exceptions,
 * and the getters return the parsed values as stored.
 */
package com.eldelin.fuugo.core.subscription;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents CSM subscription info.
 */
public class CsmSubscription implements Serializable {

    // IAP product data
    private String productId;
    private String bundleId;
    private String productTitle;
    /**
     * Both parsers overwrite this default; it only matters if parsing stops early.
     */
    private String productDescription = "";
    private String productPrice;
    private boolean active;
    // IAP details data
    private String type;
    private String imageUrl;
    private String detailsUrl;
    private String androidSku = "";
    // optional message data
    private boolean hasMessage = false;
    /**
     * These empty defaults remain whenever the JSON has no "message" node, so the message getters
     * return "" rather than null while hasMessage stays false.
     */
    private String messageType = "";
    private String messageTitle = "";
    private String messageBody = "";
    // CDN data
    private String cdnId;
    private String authInfo;
    private String hash;
    private String authenticationExpiry;
    // subscription expiry data
    private String expiryType;
    private String expirationDate;
    private String timeLeft;

    /**
     * Initializes the object from the given json data.
     * @param data the json data holding subscription details
     * @param version the api version of the json data (1 or 2)
     * @throws JSONException if any parsing error occurs
     */
    public CsmSubscription(JSONObject data, int version) throws JSONException {

        // Any version other than 1 or 2, for example 0 or 3, throws IllegalArgumentException,
        // which is unchecked and is not covered by the declared JSONException.
        if(version == 1) {
            parseV1(data);
        }
        else if(version == 2) {
            parseV2(data);
        }
        else {
            throw new IllegalArgumentException("Max api version is 2");
        }
    }

    /**
     * Initializes subscription data from json v1 node.
     */
    private void parseV1(JSONObject data) throws JSONException {

        productId = getStringOrEmpty(data, "product_id");
        bundleId = getStringOrEmpty(data, "bundle_id");
        productTitle = getStringOrEmpty(data, "product_title");
        productDescription = getStringOrEmpty(data, "product_description");
        productPrice = getStringOrEmpty(data, "product_price");
        hash = getStringOrEmpty(data, "hash");
        authInfo = getStringOrEmpty(data, "authinfo");
        androidSku = getStringOrEmpty(data, "android_sku");
        type = getStringOrEmpty(data, "type");
        expirationDate = getStringOrEmpty(data, "expiration_date");
        timeLeft = getStringOrEmpty(data, "time_left");
        imageUrl = getStringOrEmpty(data, "image_url");
        detailsUrl = getStringOrEmpty(data, "details_url");
        // Unlike the other fields, this uses getString directly, so a missing "product_active" key
        // throws JSONException out of the constructor. The flag is true only for the exact text
        // "true"; a value such as "True" or "1" gives false.
        active = data.getString("product_active").compareTo("true") == 0;

        // add optional message
        if(data.has("message")) {
            JSONObject msgNode = data.getJSONObject("message");
            // Here the fields are read with getString, not getStringOrEmpty, so a version 1
            // message node that lacks "type", "title" or "body" aborts parsing with JSONException.
            messageType = msgNode.getString("type");
            messageTitle = msgNode.getString("title");
            messageBody = msgNode.getString("body");
            hasMessage = true;
        }
    }

    /**
     * Parsing for api v2.
     */
    private void parseV2(JSONObject data) throws JSONException {

        productId = getStringOrEmpty(data, "product_id");
        bundleId = getStringOrEmpty(data, "bundle_id");
        productTitle = getStringOrEmpty(data, "product_title");
        productDescription = getStringOrEmpty(data, "product_description");
        productPrice = getStringOrEmpty(data, "product_price");
        active = data.getString("product_active").compareTo("true") == 0;

        // optional message
        if(data.has("message")) {
            JSONObject msg = data.getJSONObject("message");
            // Version 2 reads the message fields leniently, so a partial message node still sets
            // hasMessage with empty strings for the missing parts.
            messageType = getStringOrEmpty(msg, "type");
            messageTitle = getStringOrEmpty(msg, "title");
            messageBody = getStringOrEmpty(msg, "body");
            hasMessage = true;
        }

        // expiry data
        if(data.has("expiry_policy")) {
            JSONObject expiryNode = data.getJSONObject("expiry_policy");
            expiryType = getStringOrEmpty(expiryNode, "type");
            expirationDate = getStringOrEmpty(expiryNode, "expiration_date");
            timeLeft = getStringOrEmpty(expiryNode, "time_left");
        }
        else {
            // When a nested node is missing, the error is logged and each of its fields is set to
            // "", so version 2 getters return empty strings rather than null for these groups.
            Log.e("CsmSubscription", "parseV2() - ERROR - missing expiry_policy node");
            expiryType = "";
            timeLeft = "";
            expirationDate = "";
        }

        // CDN data
        if(data.has("cdn")) {
            JSONObject cdnNode = data.getJSONObject("cdn");
            authenticationExpiry = getStringOrEmpty(cdnNode, "authentication_expiry");
            cdnId = getStringOrEmpty(cdnNode, "cdn_id");
            authInfo = getStringOrEmpty(cdnNode, "authinfo");
            hash = getStringOrEmpty(cdnNode, "hash");
        }
        else {
            Log.e("CsmSubscription", "parseV2() - ERROR - missing cdn node");
            authenticationExpiry = "";
            cdnId = "";
            authInfo = "";
            hash = "";
        }

        // IAP data
        if(data.has("in_app_purchase")) {
            JSONObject iapNode = data.getJSONObject("in_app_purchase");
            androidSku = getStringOrEmpty(iapNode, "android_sku");
            type = getStringOrEmpty(iapNode, "type");
            imageUrl = getStringOrEmpty(iapNode, "image_url");
            detailsUrl = getStringOrEmpty(iapNode, "details_url");
        }
        else {
            Log.e("CsmSubscription", "parseV2() - ERROR - missing in_app_purchase node");
            androidSku = "";
            type = "";
            imageUrl = "";
            detailsUrl = "";
        }
    }

    /**
     * Tries to retrieve the value of the given key as an string.
     * In the case this key doesn't exist or an exception is thrown, the
     * method simply returns an empty string instead to avoid further exceptions in parsing.
     */
    private static String getStringOrEmpty(JSONObject data, String key) {

        // This empty string is returned both when the key is absent and when getString throws, so
        // callers cannot tell a missing value from an empty one.
        String result = "";

        if(data.has(key)) {
            // The has check avoids the exception for absent keys; the catch still covers values
            // getString rejects, printing the trace and keeping the empty result.
            try {
                result = data.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns a tag string for logging purposes.
     */
    @Override
    public String toString() {
        // Only the title and id appear, for example "CsmSubscription@title=Gold, id=42"; after
        // parsing, neither field is ever null.
        return "CsmSubscription@title=" + productTitle + ", id=" + productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getHash() {
        return hash;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public String getAndroidSku() {
        return androidSku;
    }

    public String getType() {
        return type;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasMessage() {
        return hasMessage;
    }
    public String getMessageType() {
        return messageType;
    }
    public String getMessageTitle() {
        return messageTitle;
    }
    public String getMessageBody() {
        return messageBody;
    }

    public String getCdnId() {
        return cdnId;
    }
    public String getAuthenticationExpiry() {
        return authenticationExpiry;
    }
    public String getExpiryType() {
        return expiryType;
    }
}
