/*
 * Helpers for report file names, asset lookup, and plain text files in the app's internal files
 * directory. buildFileName calls listFiles, which also creates the directory, to count existing
 * files with a given suffix. Writes can run inline or on an AsyncTask through a WriteRequest
 * holder.
 */
package com.eldelin.fuugo.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

/**
 * File utilities
 *
 */
public class FileUtils {

    /**
     * Joins type and "_" when type is non-empty, then the MM_dd_yyyy date, then "-" with one more
     * than the count of files having the suffix, then the suffix. The count covers files of all
     * dates, so type "crash", suffix ".txt" and two existing .txt files give crash_<date>-3.txt;
     * when the listing is null, the counter part is dropped.
     */
    public static final String buildFileName(final String reportDir, String type, String suffix) {
        Date date = new Date();
        String[] files = listFiles(reportDir, suffix);
        StringBuffer sb = new StringBuffer();
        if (type != null && type.length() > 0) {
            sb.append(type);
            sb.append("_");
        }
        sb.append(DateFormat.format("MM_dd_yyyy", date));
        if (files != null) {
            sb.append("-");
            sb.append(files.length + 1);
        }
        sb.append(suffix);
        return sb.toString();
    }

    public static final String[] listFiles(final String reportDir, final String suffix) {
        File dir = new File(reportDir);
        // Creates only the last directory level; if a parent is missing, nothing is created and
        // list then returns null.
        dir.mkdir();
        String[] files = dir.list(new FilenameFilter() {

            public boolean accept(File dir, String filename) {
                return filename.endsWith(suffix);
            }
        }
        );
        return files;
    }

    public static boolean assetExists(Context context, String path) {
        boolean exists = false;
        try {
            // Asset paths are relative, so one leading slash is removed. Opening succeeds only if
            // the asset exists, and an IOException means false.
            String leadSlash = path.startsWith("/") ? path.substring(1) : path;
            context.getResources().getAssets().open(leadSlash);
            exists = true;
        } catch (IOException e) {
        }
        return exists;
    }

    public static void writeToFile2(Context ctx, String data, String filename) {
        FileWriter fileWriter;
        try {
            // Creates or overwrites the named file in getFilesDir; errors are logged, not thrown.
            fileWriter = new FileWriter(new File(ctx.getFilesDir(), filename));
            fileWriter.write(data);
            fileWriter.close();
        } catch (IOException e) {
            Log.e("FileUtils","writeToFile() - ERROR");
            e.printStackTrace();
        }
    }

    /**
     * Returns before the write happens; the caller is not told when it completes or whether it
     * failed.
     */
    public static void writeToFileAsync(Context ctx, String data, String filename) {
        WriteRequest request = new WriteRequest(ctx, data, filename);
        final WriteFileTask task = new WriteFileTask();
        task.execute(request);
    }

    public static String readFromFile(Context ctx, String filename) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(ctx.getFilesDir(), filename)));
            String line = null;
            // readLine drops line terminators, so lines are joined directly: a file holding "a", a
            // newline and "b" reads back as "ab". A missing file or a read error returns what was
            // read so far, possibly an empty string.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            Log.w("FileUtils","writeToFile() - WARNING - file not found!");
            // it's fine, return empty string..
        } catch (IOException e) {
            Log.e("FileUtils","writeToFile() - ERROR");
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static class WriteFileTask extends AsyncTask<WriteRequest, Void, Void> {

        @Override
        protected Void doInBackground(WriteRequest... params) {
            // Only the first request is handled; writeToFileAsync always passes exactly one.
            WriteRequest request = params[0];
            writeToFile2(request.context, request.data, request.filename);
            return null;
        }
    }

    private static class WriteRequest {
        private final Context context;
        private final String data;
        private final String filename;

        private WriteRequest(Context context, String data, String filename) {
            this.context = context;
            this.data = data;
            this.filename = filename;
        }
    }
}
