/*
 * Sets up Google Cloud Messaging: after checking that Play Services is usable, it reuses a
 * registration id kept in private preferences or, if none matches the current app version code,
 * registers with the sender id on a background task. That task sends the new id to the backend
 * through CsmClient and then stores it with the version code, so the next install finds it.
 * install must run first, since the task reads the gcm instance, sender id, context and login key
 * that install saves in fields.
 */
package com.eldelin.fuugo.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.eldelin.fuugo.core.subscription.CsmClient;
import com.eldelin.fuugo.core.subscription.LoginKey;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmInstaller {

    private String registrationId;
    /**
     * Package-private, so other classes in this package can send through the same instance and
     * sender id.
     */
    GoogleCloudMessaging gcm;
    String senderId;

    private Context context;
    private LoginKey loginKey;

    public void install(Activity activity, String senderId, LoginKey key) {
        Log.i("GcmInstaller", "installGcm() - " + senderId);

        this.senderId = senderId;
        this.context = activity;
        this.loginKey = key;

        if (isPlayServicesAvailable(activity)) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            registrationId = getRegistrationId(activity.getApplicationContext());

            // getRegistrationId never returns null, so an empty value alone means a new
            // registration is needed.
            if (registrationId.isEmpty()) {
                registerInBackground();
            }
        }
        else {
            Log.w("GcmInstaller", "... - WARNING - no valid Google Play Services APK found.");
        }
    }

    public static boolean isPlayServicesAvailable(Activity activity) {
        boolean status = true;

        // Check device for Play Services APK.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // A user-fixable problem shows Play Services' error dialog with request code 9000;
                // either way the check reports false and install skips registration.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
            } else {
                Log.w("GcmInstaller", "checkPlayServices() -  WARNING - not supported!");
            }
            status = false;
        }
        return status;
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");

        if (registrationId.isEmpty()) {
            Log.i("GcmInstaller", "getRegistrationId() - registration id not found");
            return "";
        }
        // A registration stored by another app version is treated as missing.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GcmInstaller", "getRegistrationId() - registration id not found");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("gcm_prefs", Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            return packageInfo.versionCode;
        } catch (Exception e) {
            // Any failure of the package lookup is rethrown unchecked, so callers stop rather than
            // carry on with an unknown version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        Log.i("GcmInstaller", "registerInBackground()");
        // The result reaches registrationId only in onPostExecute, on the main thread.
        new RegisterTask().execute(null, null, null);
    }

    private static void sendRegistrationIdToBackend(Context context, LoginKey loginKey, String registrationId) {
        Log.i("GcmInstaller", "sendRegistrationIdToBackend()");
        new CsmClient().sendGcmRegistrationId(context, loginKey, registrationId);
    }

    private void storeRegistrationId(Context context, String registrationId) {
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GcmInstaller", "storeRegistrationId() - saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, which suits this method because it runs from
        // doInBackground.
        editor.commit();
    }

    private class RegisterTask extends AsyncTask<Void, Void, String> {

        protected void onPostExecute(String msg) {
            Log.i("GcmInstaller", "onPostExecute() - " + msg);
            // Receives null when registration failed, replacing the empty id set by install.
            registrationId = msg;
        }

        @Override
        protected String doInBackground(Void... params) {
            String regId = null;
            try {
                // Blocking network call, hence doInBackground; an IOException skips both the
                // backend call and the store below, so the next install tries again.
                regId = gcm.register(senderId);

                GcmInstaller.sendRegistrationIdToBackend(context, loginKey, regId);

                // Persist the regID - no need to register again.
                storeRegistrationId(context, regId);

            } catch (IOException ex) {
                regId = null;
                Log.e("GcmInstaller", "doInBackground() - ERROR -" + ex.getMessage());
            }
            return regId;
        }
    }
}
