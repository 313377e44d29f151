/*
 * Background scheduler that turns start commands into delayed broadcasts, running its timers on a
 * dedicated handler thread. onStartCommand dispatches on the task id extra. A user-update task
 * fires after the interval given in the intent, a program-monitor task fires after one minute, and
 * a cancel request drops every pending timer. At most one task of each kind is pending, and a
 * newer one replaces the older. A firing task broadcasts the update-user or verify-age action with
 * its video id and stops its own start id. The looper quits once the service is destroyed and no
 * task remains.
 */
package com.eldelin.fuugo.core;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.eldelin.fuugo.utils.TextHelper;

import java.util.Calendar;

public class SchedulerService extends Service {
  private static int monitorInterval = 60 * 1000; // 1 minute
  private Handler handler;
  private UserUpdaterTask userUpdateTask;
  private ProgramMonitorTask programMonitorTask;
  private Looper looper;
  /**
   * Set in onDestroy. stopSelf(startId) of one task can end the service while a task of an older
   * start is still pending, so the looper is quit only once no task is left.
   */
  private volatile boolean destroyed;
  
  /**
   * Matches exactly the two actions the tasks broadcast, for receivers that listen for the
   * scheduler's signals.
   */
  public static IntentFilter createIntentFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.eldelin.fuugo.core.update.user.now");
    filter.addAction("com.eldelin.fuugo.core.verify.age.now");
    return filter;
  }
  
  @Override
  public void onCreate() {
    // Start up the thread running the service.  Note that we create a
    // separate thread because the service normally runs in the process's
    // main thread, which we don't want to block.
    HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    // Get the HandlerThread's Looper and use it for our Handler 
    looper = thread.getLooper();
    handler = new Handler(looper);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent or one without the task id extra is ignored, and so is an unknown task id.
    if ((intent != null) && intent.hasExtra("com.eldelin.fuugo.core.task.id")) {
      String taskId = intent.getStringExtra("com.eldelin.fuugo.core.task.id");
      if (taskId.equals("com.eldelin.fuugo.core.task.update.user")) {
        startUpdateUserTask(intent, startId);
      } else if (taskId.equals("com.eldelin.fuugo.core.task.program.monitor")) {
        startProgramMonitorTask(intent, startId);
      } else if (taskId.equals("com.eldelin.fuugo.core.task.cancel")) {
        cancelAll();
      }
    }
    // START_NOT_STICKY: if the process is killed, the service is not recreated unless new start
    // intents are pending.
    return START_NOT_STICKY;
  }

  private void startUpdateUserTask(Intent intent, int startId) {
    int videoId = intent.getIntExtra("com.eldelin.fuugo.core.video.id", -1);
    // A missing interval extra gives -1; Handler treats a negative delay as zero, so the task runs
    // at once.
    int interval = intent.getIntExtra("com.eldelin.fuugo.core.next.update.interval", -1);
    long utcNextTime = System.currentTimeMillis() + interval;
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(utcNextTime);
    // For example, an interval of 900000 fires 15 minutes from now; nextUpdate keeps that time as
    // text for toString only.
    String nextUpdate = cal.getTime().toString();
    if (userUpdateTask != null) {
      // cancel the older task
      cancelTask(userUpdateTask);
    }
    // Stored before posting, so the task's run can recognise itself as the active task by
    // identity.
    userUpdateTask = new UserUpdaterTask(startId, interval, nextUpdate, videoId);
    handler.postDelayed(userUpdateTask, interval);
    Log.i(TAG, "startUpdateUserTask() - " + userUpdateTask);
  }

  private void startProgramMonitorTask(Intent intent, int startId) {
    int videoId = intent.getIntExtra("com.eldelin.fuugo.core.video.id", -1);
    if (programMonitorTask != null) {
      // cancel the older task
      cancelTask(programMonitorTask);
    }
    programMonitorTask = new ProgramMonitorTask(startId, videoId);
    handler.postDelayed(programMonitorTask, monitorInterval);
    Log.i(TAG, "startProgramMonitorTask() - " + programMonitorTask);
  }

  private void cancelTask(ScheduledTask task) {
    if (task != null) {
      Log.i(TAG, "cancel() - " + task);
      handler.removeCallbacks(task);
      // stopSelf with an older start id ends the service only if no later start has arrived, so a
      // replaced task does not stop a service that has newer work.
      stopSelf(task.startId);
    }
  }
  
  private void cancelAll() {
    Log.i(TAG, "cancelAll()");
    // cancel all the pending timers
    handler.removeCallbacksAndMessages(null);
    if (userUpdateTask != null) {
      // Each pending task's start id is stopped in turn; the service actually stops when one of
      // them matches the latest start.
      stopSelf(userUpdateTask.startId);
      userUpdateTask = null;
    }
    if (programMonitorTask != null) {
      stopSelf(programMonitorTask.startId);
      programMonitorTask = null;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Start-only service; binding is not supported.
    return null;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    destroyed = true;
    // Checked on the handler thread, in turn with the tasks.
    handler.post(new Runnable() {
      @Override
      public void run() {
        quitIfIdle();
      }
    });
    Log.i(TAG, "onDestroy()");
  }

  private void quitIfIdle() {
    // Tasks clear their own field before calling this, so the looper quits after the last one
    // fires, while any still-pending task keeps the thread alive.
    if (destroyed && userUpdateTask == null && programMonitorTask == null) {
      looper.quit();
    }
  }

  private class ScheduledTask implements Runnable {
    /**
     * The start id this task was launched with, passed to stopSelf when the task fires or is
     * replaced.
     */
    protected final int startId;
    protected final int videoId;
    
    private ScheduledTask(int startId, int videoId) {
      super();
      this.startId = startId;
      this.videoId = videoId;
    }

    @Override
    public void run() {
    }

  }
  
  private final class ProgramMonitorTask extends ScheduledTask {

    private ProgramMonitorTask(int startId, int videoId) {
      super(startId, videoId);
    }

    @Override
    public String toString() {
      return "ProgramMonitor@videoId=" + videoId;
    }

    @Override
    public void run() {
      if (programMonitorTask == this) { // this task is still active
        // Cleared before the broadcast, so the quitIfIdle call below sees this task as gone.
        programMonitorTask = null;
        Intent intent = new Intent("com.eldelin.fuugo.core.verify.age.now");
        intent.putExtra("com.eldelin.fuugo.core.video.id", videoId);
        sendBroadcast(intent);
      }
      // Stops its own start id whether or not it was still the active task.
      stopSelf(startId);
      quitIfIdle();
    }
  }
  
  private final class UserUpdaterTask extends ScheduledTask {

    private final int interval;
    private final String nextUpdate;

    private UserUpdaterTask(int startId, int interval, String nextUpdate, int videoId) {
      super(startId, videoId);
      this.interval = interval;
      this.nextUpdate = nextUpdate;
    }
    
    @Override
    public String toString() {
      return nextUpdate != null ? 
          "UserUpdater@nextUpdate=" + nextUpdate + ", interval: " + TextHelper.formatMillisHms(interval) : 
            "UserUpdater@nextUpdate=not scheduled";
    }

    @Override
    public void run() {
      if (userUpdateTask == this) { // this task is still active
        userUpdateTask = null;
        Intent intent = new Intent("com.eldelin.fuugo.core.update.user.now");
        intent.putExtra("com.eldelin.fuugo.core.video.id", videoId);
        sendBroadcast(intent);
      }
      stopSelf(startId);
      quitIfIdle();
    }
  }

  private static final String TAG = "SchedulerService";
}
