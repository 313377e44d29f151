/*
 * Gates the app behind an activation code that is asked for only once. If the "authorized" flag in
 * default preferences is unset, a non-cancelable input dialog asks for the code. The SHA-1 digests
 * of the ethernet MAC, the WLAN MAC and the code are then sent in a GET request. A JSON reply
 * whose "status" is "ok" stores the flag as true, so later calls report success at once without
 * the dialog.
 */
package com.eldelin.fuugo.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import com.eldelin.fuugo.core.CoreResources.CoreStringRes;
import com.eldelin.fuugo.core.ui.dialogs.DialogActionListener;
import com.eldelin.fuugo.core.ui.dialogs.InputDialogFragment;
import com.eldelin.fuugo.utils.http.HttpGetQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;
import com.eldelin.fuugo.utils.http.NetworkInfo;
import com.eldelin.fuugo.utils.HashUtils;

public class ActivationCodeAuthorizator implements Authorizator {

	/**
	 * Base endpoint, to which createUrl() appends the query parameters.
	 */
	private final String url;
	
	public ActivationCodeAuthorizator(String url) {
		this.url = url;
	}
	
	@Override
	public void authorize(final Context context, final AuthorizationCallback callback) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// MacAuthorizator uses the same key in the same default preferences, so a true flag stored
		// by either class makes both skip their checks.
		boolean authorized = prefs.getBoolean("authorized", false);
		
		if (!authorized) {
			showActivationDialog(context, callback);
		}
		else {			
			Log.i("ActivationCodeAuthorizator", "authorize() - already authorized");
			callback.onResult(true);
		}
	}
	
	private void showActivationDialog(final Context context, final AuthorizationCallback callback) {
		
		final InputDialogFragment.InputDialogBuilder builder = new InputDialogFragment.InputDialogBuilder();
		final String activationCodeTitle = context.getString(CoreStringRes.activation_code_title);
		final String activationCodeBody = context.getString(CoreStringRes.activation_code_body);
		builder.setHeader(activationCodeTitle);
		builder.setBody(activationCodeBody);
		builder.setAcceptButtonText(context.getString(CoreStringRes.activate));
		builder.setRejectButtonText(context.getString(CoreStringRes.messages_exit));
		builder.setEnableRejectButton(true);
		builder.setSize(2);
		
		final InputDialogFragment dialog = builder.buildInput();
        
		// Reject ends the flow with onCancel. Accept hands the entered code to the request, which
		// later reports onResult or onError.
		dialog.createInstance(new DialogActionListener() {
			
			@Override
			public void onReject() {
				dialog.dismiss();
				callback.onCancel();
			}
			
			@Override
			public void onAccept() {
				dialog.dismiss();
				// The local url shadows the field, so the field is reached as
				// ActivationCodeAuthorizator.this.url.
				final String url = createUrl(ActivationCodeAuthorizator.this.url, dialog.getInputText());
				doAuthorize(context, url, callback);
			}
		});
		
		// The dialog is not cancelable, so back presses and outside touches cannot dismiss it;
		// only its buttons close it, and each one calls back.
		dialog.setCancelable(false);
        final FragmentActivity activity;
        if (context instanceof FragmentActivity) {
        	activity = (FragmentActivity) context;
        }
        else {
        	// Precondition: only a FragmentActivity offers the support fragment manager that is
        	// needed to show the dialog.
        	throw new IllegalArgumentException("You must pass FragmentActivity as Context!");
        }
		dialog.show(activity.getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.input.dialog");
	}
	
	
	private static String createUrl(String url, String activationCode) {
		Log.i("ActivationCodeAuthorizator", "createUrl()");
		
		// For base "B" the result is "B?eth=<sha1 eth>&wlan=<sha1 wlan>&activation_code=<sha1
		// code>", so neither the raw code nor the MACs appear in the URL.
		StringBuffer buff = new StringBuffer();
		
		buff.append(url);
		buff.append("?eth="); 
		buff.append(digest(NetworkInfo.getEthernetMac()));
		buff.append("&wlan="); 
		buff.append(digest(NetworkInfo.getWlanMac()));
		
		buff.append("&activation_code=");
		buff.append(digest(activationCode));
		
		return buff.toString();
	}
	
	private static String digest(String mac) {
		// Stays empty if hashing throws, and the parameter is then sent with no value.
		String digest = "";
		
		try {
			digest = HashUtils.sha1(mac);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return digest;
	}
	
	private void doAuthorize(final Context context, final String url, final AuthorizationCallback callback) {
		Log.i("ActivationCodeAuthorizator", "doAuthorize() - " + url);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		new HttpGetQuery(url).start(new HttpQuery.HttpQueryListener() {
			
			@Override
			public void onQueryFinished(HttpQuery query, boolean success) {
				Log.i("ActivationCodeAuthorizator", "onFinished() - " + query.getResponse());
				// A failed request reports onError and leaves the stored flag untouched.
				if (success) {
					boolean authorized = false;
					
					try {
						final JSONObject object = new JSONObject(query.getResponse());
						// A missing or non-"ok" status is not an error: it stores false and
						// reports onResult(false). Only unparsable JSON reports onError.
						if (object.has("status") && object.getString("status").compareTo("ok") == 0) {
							authorized = true;
							Log.i("ActivationCodeAuthorizator", "... ok");
						}
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("authorized", authorized);
						editor.commit();
						
						callback.onResult(authorized);
					}
					catch (JSONException e) {
						e.printStackTrace();
						callback.onError();
					}
				}
				else {
					callback.onError();
				}			
			}
		});		
	}
}
