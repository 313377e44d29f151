/*
 * Installs itself as the process-wide default uncaught-exception handler and, on a crash, writes a
 * plain-text report to a file in the configured directory. Callers get the single instance and
 * call setEnabled(true) before init, because init installs the handler only when enabled;
 * setReportDir must also be called before a crash, since the path is read when the report is
 * saved. The report gathers device details from DeviceInfo, custom key/value data, the event log,
 * thread details, stack traces, and memory and mapping dumps from shell commands. The file name
 * comes from FileUtils.buildFileName, and after saving, the crash is passed to the handler that
 * was installed before.
 */
package com.eldelin.fuugo.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;

/**
 * singleton crash report generator
 *
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static CrashReporter instance = null;
    /**
     * Set by init; report generation reads it for device details and the process name.
     */
    private Context context = null;
    private boolean enabled = false;
    private String reportDir = null;
    private HashMap<String, String> customInfo = new HashMap<String, String>();
    /**
     * Handler that received crashes before this reporter; uncaughtException forwards to it after
     * the report is saved.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private boolean enabledFlag = false;
    private String extraTag = null;
    private StringBuffer eventLog = new StringBuffer();
    private final long startTime = System.currentTimeMillis();
    private String sessionName = null;

    private CrashReporter() {
    }

    /**
     * singleton get method
     *
     * @return instance
     */
    public static CrashReporter getInstance() {
        // Creates the instance on the first call and returns that same object on every later call.
        if (CrashReporter.instance == null) {
            CrashReporter.instance = new CrashReporter();
        }
        return CrashReporter.instance;
    }

    public void init(Context context) {
        this.context = context;
        // When disabled, init only stores the context and leaves the system handler as it is.
        if (enabled) {
            // Captures the previous handler only once; on a repeated init, the default is already
            // this object and would otherwise be saved as its own delegate.
            if (defaultHandler == null) {
                defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    /**
     * sets the crash report dir location
     *
     * @param reportDir
     */
    public void setReportDir(String reportDir) {
        this.reportDir = reportDir;
    }

    /**
     * Builds report sections [1] to [8] in order into one buffer, saves it to a file, then
     * forwards the crash to the previous handler.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.i("ErrorReporter", "uncaughtException() - generating error report...");
        StringBuffer report = new StringBuffer();
        report.append("BLUE HERON LABS").append("\n");
        report.append("\n");
        report.append("-").append("Fuugo Crash Reporting").append("-").append("\n");
        report.append(new Date().toString()).append("\n");
        report.append("======================================").append("\n");
        report.append("\n");
        report.append("[1] Device and Application information").append("\n");
        report.append("======================================").append("\n");
        report.append("\n");
        report.append(DeviceInfo.getAppReport(context));
        report.append("\n");

        report.append("[2] Custom Information\n");
        report.append("======================================\n");
        report.append(customInfoToString());
        report.append("\n");

        report.append("[3] Event Report\n");
        report.append("======================================\n");
        report.append(eventLog.toString());
        report.append("\n");

        // add thread info to the report
        report.append("[4] Thread details\n");
        report.append("======================================\n");
        report.append("id: ").append(t.getId()).append("\n");
        report.append("name: ").append(t.getName()).append("\n");
        report.append("is alive: ").append(t.isAlive()).append("\n");
        report.append("\n");

        // add stack
        report.append("[5] Stack\n");
        report.append("========= \n");
        // One StringWriter collects the stack trace here and is reused by the cause loop below, so
        // printWriter is closed only after that loop ends.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        report.append(result.toString());
        report.append("\n");
        // add cause
        report.append("[6] Cause\n");
        report.append("========= \n");
        // Walks getCause links until one is null, appending text after each cause is printed.
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            report.append("\n");
            report.append(result.toString());
            cause = cause.getCause();
        }
        printWriter.close();

        // add fuugo memory alloc
        String fuugoAppName = DeviceInfo.getCurrentProcessName(context);
        report.append("\n").append("[7] dumpsys meminfo " + fuugoAppName + "\n");
        report.append("======================================").append("\n");
        report.append(runCommand("/system/bin/dumpsys meminfo " + fuugoAppName));

        // add /proc/[pid]/maps info
        int pid = android.os.Process.myPid();
        // Section [8] reads this process's memory map through cat, using the pid of the running
        // process.
        String procMapFile = "/proc/" + pid + "/maps";
        report.append("\n").append("[8] " + "/proc/[pid]/maps" + "\n");
        report.append("======================================").append("\n");
        report.append(runCommand("/system/bin/cat " + procMapFile)).append("\n");

        report.append("****  End of Report ****").append("\n");

        // Saving the report as a file
        // Generate file name
        String fileName = FileUtils.buildFileName(reportDir, "crash", ".txt");

        // The name is crash_ plus the MM_dd_yyyy date, then -N, where N is one more than the
        // number of .txt files already in reportDir; with two existing files, for example, it ends
        // in -3.txt.
        Log.i("ErrorReporter", "uncaughtException() - saving error report as file...: " + reportDir + fileName);
        saveAsFile2(reportDir, fileName, report.toString());

        if (defaultHandler != this) {
            defaultHandler.uncaughtException(t, e);
        }
        t.getThreadGroup().destroy();
    }

    /**
     * Runs a shell command and returns its standard output, read in chunks of up to 4096 chars
     * until the stream ends, then waits for the process to exit. Any exception becomes an "error
     * reading file" message, so report assembly continues.
     */
    private static String runCommand(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 2048);
            char[] buffer = new char[1024 * 4];
            StringBuffer output = new StringBuffer();
            int read;
            while ((read = reader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            reader.close();
            // Waits for the command to finish.
            process.waitFor();
            return output.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "error reading file: " + e.getMessage();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return "error reading file: " + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return "error reading file: " + e.getMessage();
        }
    }

    /**
     * Creates reportDir with its parents if missing; if that fails, it logs and writes nothing.
     * Otherwise the report is written in the platform default charset, replacing any file of the
     * same name, and write errors are only printed.
     */
    private static void saveAsFile2(final String reportDir, final String reportFile, final String report) {
        boolean success = true;
        File dir = new File(reportDir);
        if (dir.exists() == false) {
            success = dir.mkdirs();
            if (success == false) {
                Log.e("ErrorReporter", "saveAsFile() - ERROR - failed to create directory: " + reportDir);
            }
        }
        if (success) {
            try {
                File file = new File(reportDir, reportFile);
                FileOutputStream trace = new FileOutputStream(file);
                trace.write(report.getBytes());
                trace.close();
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Formats each entry as "key = value" on its own line, in HashMap iteration order, which is
     * not defined; an empty map yields " - ".
     */
    private String customInfoToString() {
        String s = "";
        if (customInfo.size() > 0) {
            for (String key : customInfo.keySet()) {
                s += key + " = " + customInfo.get(key) + "\n";
            }
        } else {
            s = " - ";
        }
        return s;
    }
}
