/*
 * Collects application and device details in two forms: a JSON object of build, version and
 * screen-size fields, and a plain-text report that also lists internal storage size, free space,
 * and the process and thread ids. It also finds this process's name by matching the current pid
 * against the running app processes. Both builders read package info from the PackageManager and
 * fields from android.os.Build, and neither throws when the package lookup fails. The JSON keeps
 * whatever was added before an exception, and the text report falls back to empty names and a zero
 * version code.
 */
package com.eldelin.fuugo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import com.eldelin.fuugo.coremobile.AppResources;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * to return DeviceInfo json as a string
     *
     * @param context
     * @return String
     */
    public static String getDeviceInfoString(Context context) {
        // Serialises the object from getDeviceInfo to compact JSON text.
        return getDeviceInfo(context).toString();
    }

    /**
     * to return a DeviceInfo json object
     *
     * @param context
     * @return JSONObject
     */
    public static JSONObject getDeviceInfo(Context context) {
        // Filled step by step inside the try, so a failing lookup returns only the keys put before
        // it; a NameNotFoundException from getPackageInfo leaves it empty.
        JSONObject object = new JSONObject();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            object.put("Brand", Build.BRAND);
            object.put("Device", Build.DEVICE);
            object.put("Display", Build.DISPLAY);
            object.put("versionname", pinfo.versionName);
            object.put("versioncode", pinfo.versionCode);
            object.put("Model", Build.MODEL);
            object.put("Androidversion", Build.VERSION.RELEASE);
            object.put("APIlevel", Integer.valueOf(Build.VERSION.SDK));
            object.put("Board", Build.BOARD);
            object.put("client","android");
            object.put("os", Build.VERSION.RELEASE);
            WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display=wm.getDefaultDisplay();
            display.getMetrics(metrics);
            // Width by height in pixels of the default display, for example "1080x1920".
            object.put("resolution",metrics.widthPixels+"x"+metrics.heightPixels);
            JSONObject buildJSON=new JSONObject();
            buildJSON.put("version",pinfo.versionName);
            // The app name is URL-encoded before it is stored, so "My App" becomes "My+App".
            buildJSON.put("variant", urlEncode(context.getString(AppResources.Strings.app_name)));
            object.put("fuugo_build", buildJSON);
            object.put("fuugo_build_date", buildJSON);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Encodes with the charset name "UTF8"; if the runtime rejects that name, the literal "error"
     * is returned instead.
     */
    private static String urlEncode(String build) {
        try {
            return URLEncoder.encode(build, "UTF8");
        } catch (UnsupportedEncodingException e) {
            return "error";
        }
    }


    /**
     * Builds a plain-text report of application and device details.
     *
     * @param context
     * @return String
     */
    public static String getAppReport(Context context) {
        // Defaults used when the package lookup below throws, so the report is still built.
        String versionName = "";
        String packageName = "";
        int versionCode = 0;
        // Catches any exception, not only NameNotFoundException.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer info = new StringBuffer();
        info.append("Version Name: ").append(versionName).append("\n");
        info.append("Version Code: ").append(versionCode).append("\n");
        info.append("Package : ").append(packageName).append("\n");
        info.append("Phone Model : ").append(android.os.Build.MODEL)
                .append("\n");
        // The SDK string is parsed to an int for the API level shown in parentheses.
        info.append("Android Version : ")
                .append(android.os.Build.VERSION.RELEASE)
                .append(" (API level:")
                .append(Integer.valueOf(android.os.Build.VERSION.SDK).intValue())
                .append(")")
                .append("\n");
        info.append("Board : ").append(android.os.Build.BOARD).append("\n");
        info.append("Brand : ").append(android.os.Build.BRAND).append("\n");
        info.append("Device : ").append(android.os.Build.DEVICE).append("\n");
        info.append("Display : ").append(android.os.Build.DISPLAY)
                .append("\n");
        info.append("Finger Print : ").append(android.os.Build.FINGERPRINT)
                .append("\n");
        info.append("Host : ").append(android.os.Build.HOST).append("\n");
        info.append("Id : ").append(android.os.Build.ID).append("\n");
        info.append("Model : ").append(android.os.Build.MODEL).append("\n");
        info.append("Product : ").append(android.os.Build.PRODUCT)
                .append("\n");
        info.append("Tags : ").append(android.os.Build.TAGS).append("\n");
        info.append("Time : ").append(android.os.Build.TIME).append("\n");
        info.append("Type : ").append(android.os.Build.TYPE).append("\n");
        info.append("User : ").append(android.os.Build.USER).append("\n");
        // Storage values are raw byte counts for the data partition.
        info.append("Total Internal memory : ")
                .append(getTotalInternalMemory()).append("\n");
        info.append("Available Internal memory : ")
                .append(getAvailableInternalMemory()).append("\n");
        info.append("Pid : ").append(android.os.Process.myPid()).append("\n");
        info.append("Tid : ").append(android.os.Process.myTid()).append("\n");

        return info.toString();
    }

    /**
     * Free bytes on the data partition, computed as available blocks times block size. Both are
     * held as longs, so 1,000,000 blocks of 4096 bytes give 4,096,000,000 without int overflow.
     */
    private static long getAvailableInternalMemory() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Total size in bytes of the data partition, computed as block count times block size in long
     * arithmetic.
     */
    private static long getTotalInternalMemory() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /** @return the process name of this application */
    public static String getCurrentProcessName(Context context) {
        // Stays empty when no running process has the current pid; CrashReporter then runs dumpsys
        // meminfo with an empty name.
        String currentProcessName = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                currentProcessName = processInfo.processName;
                break;
            }
        }
        return currentProcessName;
    }

}
