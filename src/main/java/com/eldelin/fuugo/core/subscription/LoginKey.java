/*
 * Derives every CSM endpoint address by joining a fixed path to one base URL, so each getter is a
 * string join and makes no request. The base is fixed at construction and normalised once; the
 * factory methods differ only in where the base comes from, and the parcel form carries just that
 * base, from which the receiving side rebuilds an equal key.
 */
package com.eldelin.fuugo.core.subscription;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldelin.fuugo.core.R;

/**
 * The addresses of one CSM server, all below one base URL: the app's own server (setting
 * csm_url) or, for the Octoshape pay wall, the pay wall URL of a channel. Handed to the login
 * screens in Intent extras.
 */
public class LoginKey implements Parcelable {

    private final String baseUrl;

    private LoginKey(String baseUrl) {
        // Adds a slash only when one is missing: bases "srv/api" and "srv/api/" both become
        // "srv/api/", so b() gives "srv/api/session" either way, never with a double slash. A null
        // base throws NullPointerException at endsWith.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** The key of the app's CSM server. */
    public static LoginKey fromContext(Context context) {
        // Reads csm_url afresh on each call and returns a new key each time.
        return new LoginKey(context.getString(R.string.csm_url));
    }

    /** The key of a channel's own CSM server, whose base URL the channel carries. */
    public static LoginKey forChannel(Context context, String channelBaseUrl) {
        return new LoginKey(channelBaseUrl);
    }

    /** Session id request. */
    public String b() {
        // Each getter joins a constant path to the normalised base, so two keys with the same base
        // give the same address from every getter.
        return baseUrl + "session";
    }

    /** Login form. */
    public String c() {
        return baseUrl + "login";
    }

    /** User data: create the user for a session, or read it for an authentication id. */
    public String d() {
        return baseUrl + "user";
    }

    /** GCM registration id of the device. */
    public String j() {
        return baseUrl + "gcm";
    }

    /** Device information after each user creation. */
    public String k() {
        return baseUrl + "device_info";
    }

    /** Client (registration) form. */
    public String o() {
        return baseUrl + "client";
    }

    /** Facebook login form. */
    public String p() {
        return baseUrl + "facebook_login";
    }

    /** Client information, answered with the version check. */
    public String q() {
        return baseUrl + "client_info";
    }

    /** Country code of the caller. */
    public String r() {
        return baseUrl + "geolocation";
    }

    /** Native login (POST). */
    public String getLoginUrl() {
        return baseUrl + "native_login";
    }

    /** The page a web login ends on. */
    public String getSuccessUrl() {
        return baseUrl + "success";
    }

    /** The page a registration starts on. */
    public String getRegistrationUrl() {
        return baseUrl + "registration";
    }

    /** The page a registration ends on. */
    public String getRegistrationSuccessUrl() {
        return baseUrl + "registration_success";
    }

    /** The subscription renewal page. */
    public String getStartUrl() {
        return baseUrl + "renewal";
    }

    /** In-app purchase verification. */
    public String getBaseUrl() {
        return baseUrl + "purchase";
    }

    public String getSearchUrl() {
        return baseUrl + "search";
    }

    /** Where the play events are committed. */
    public String getTrackingServer() {
        return baseUrl + "tracking";
    }

    /** The user's account management, opened in a browser. */
    public String toUrl() {
        return baseUrl + "account";
    }

    /** Device activation by code. */
    public String getActivationCode() {
        return baseUrl + "activation";
    }

    @Override
    public String toString() {
        // Prints the normalised base with its trailing slash, for example "LoginKey@srv/api/".
        return "LoginKey@" + baseUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseUrl);
    }

    public static final Parcelable.Creator<LoginKey> CREATOR = new Parcelable.Creator<LoginKey>() {
        public LoginKey createFromParcel(Parcel in) {
            // Rebuilds through the constructor from the one string writeToParcel wrote; that
            // string already ends in a slash, so none is added.
            return new LoginKey(in.readString());
        }

        public LoginKey[] newArray(int size) {
            return new LoginKey[size];
        }
    };
}
