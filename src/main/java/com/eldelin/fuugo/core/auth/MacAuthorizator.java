/*
 * Authorizes the device by its network hardware. Each MAC address from NetworkInfo is SHA-1 hashed
 * and appended to a base URL, and the URLs are queried one at a time. A reply equal to the success
 * token stores the shared "authorized" flag and reports true. A failure token, an unknown reply or
 * a failed request moves on to the next URL, and an empty list reports false.
 */
package com.eldelin.fuugo.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import com.eldelin.fuugo.utils.http.HttpGetQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;
import com.eldelin.fuugo.utils.http.NetworkInfo;
import com.eldelin.fuugo.utils.HashUtils;

public class MacAuthorizator implements Authorizator {
	
	private final String baseUrl;
	private final String successToken;
	private final String failureToken;
	
	/**
	 * Pending URLs: authorize() rebuilds the list, and tryNext() removes each URL after it has
	 * been tried.
	 */
	private Vector<String> urls;
	
	public MacAuthorizator(String url, String successToken, String failureToken) {
		this.baseUrl = url;
		this.successToken = successToken;
		this.failureToken = failureToken;
	}

	private static Vector<String> createUrls(String baseUrl) {
		Log.i("MacAuthorizator", "createUrls()");
		Vector<String> result = new Vector<String>();
		
		for (String mac : NetworkInfo.getMacAddresses()) {
			// If hashing throws, the digest stays empty and the URL is just baseUrl.
			String digest = "";
			
			try {
				digest = HashUtils.sha1(mac);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			Log.i("MacAuthorizator", "... mac: " + mac);
			Log.i("MacAuthorizator", "... digest: " + digest);
			
			// This is plain concatenation, so baseUrl must already end with whatever precedes the
			// digest; base "B" and digest "D" give "BD".
			String url = baseUrl + digest;
			
			Log.i("MacAuthorizator", "... url: " + url);
			
			result.add(url);
		}
		
		return result;
	}
	
	@Override
	public void authorize(Context context, final AuthorizationCallback callback) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean authorized = prefs.getBoolean("authorized", false);
		
		if (!authorized) {
			urls = createUrls(baseUrl);
			tryNext(callback, prefs);
		}
		else {			
			Log.i("MacAuthorizator", "authorize() - already authorized");
			callback.onResult(true);
		}
	}
	
	private void tryNext(final AuthorizationCallback callback,
			final SharedPreferences prefs) {
		
		// Example with two MACs: the first reply is the failure token, so that URL is removed and
		// the second one is tried. If the second also fails, the list is empty and onResult(false)
		// follows. This class never calls onError or onCancel.
		if (urls.size() > 0) {
			final String url = urls.firstElement();
			Log.i("MacAuthorizator", "tryNext() - " + url);
			new HttpGetQuery(url).start(new HttpQuery.HttpQueryListener() {
				
				@Override
				public void onQueryFinished(HttpQuery query, boolean success) {
					Log.i("MacAuthorizator", "onFinished() - " + query.getResponse() + ", " + success);
					if (success) {
						String token = query.getResponse();
						if (token.equals(successToken)) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("authorized", true);
							editor.commit();
							callback.onResult(true);
						}
						else if (token.equals(failureToken)) {
							urls.remove(url);
							tryNext(callback, prefs);
						}
						else {
							Log.w("MacAuthorizator", "... - WARNING - unknown token: " + token);
							urls.remove(url);
							tryNext(callback, prefs);
						}
					}
					else {
						urls.remove(url);
						tryNext(callback, prefs);
					}			
				}
			});
		}
		else {
			Log.i("MacAuthorizator", "tryNext() - no more urls to try, give up!");
			callback.onResult(false);
		}
	}
	
	
}
