/*
 * Detects that the app stayed in the background: b() on pause schedules a task that notifies every
 * registered listener after 5000 ms, and a() on resume cancels any such pending task. Field b
 * records that a pause is in effect, so repeated pauses schedule only once. Field e, set through
 * a(boolean), switches scheduling off.
 */
package com.crashlytics.android.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class k {
    private final List<k.a_2> d = new ArrayList<>();
    private final ScheduledExecutorService c;
    /**
     * Volatile so a change made on another thread is seen by the next pause. When false, pauses
     * schedule nothing, but a task already scheduled still runs.
     */
    private volatile boolean e = true;
    final AtomicReference<ScheduledFuture<?>> a_5 = new AtomicReference<>();
    /**
     * Starts true, so a pause that arrives before any resume schedules nothing.
     */
    boolean b = true;

    public k(ScheduledExecutorService executor) {
        this.c = executor;
    }

    public void a(boolean enabled) {
        this.e = enabled;
    }

    private void c() {
        // Runs on the executor's thread and calls the listeners in registration order.
        for (k.a_2 listener : this.d) {
            listener.a();
        }
    }

    public void a(k.a_2 listener) {
        this.d.add(listener);
    }

    public void a() {
        this.b = false;
        // getAndSet empties the slot atomically. cancel(false) does not interrupt a task that has
        // already started, which may still notify.
        ScheduledFuture future = this.a_5.getAndSet(null);
        if (future != null) {
            future.cancel(false);
        }

    }

    public void b() {
        if (this.e && !this.b) {
            this.b = true;

            // listeners are notified if no resume arrives within 5 seconds
            try {
                this.a_5.compareAndSet(null, this.c.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The slot is cleared before notifying so that a later pause can store its
                        // own future.
                        k.this.a_5.set(null);
                        k.this.c();
                    }
                }, 5000L, TimeUnit.MILLISECONDS));
            } catch (RejectedExecutionException e) {
                // If the executor rejects the task, for example after shutdown, the error is only
                // logged. b stays true, so no further pause schedules anything until a resume.
                io.fabric.sdk.android.Fabric.getLogger().d("Answers", "Failed to schedule background detector", e);
            }

        }
    }

    public interface a_2 {
        void a();
    }
}
