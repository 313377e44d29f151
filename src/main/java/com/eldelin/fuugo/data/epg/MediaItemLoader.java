/*
 * Schedules load jobs for sections and hands their results to the registered selection listeners.
 * Every job sits in one queue from enqueueing until it finishes or fails; a job counts as active
 * once started, and new starts happen only while fewer than maxConcurrent are active. Each
 * completion removes its job, appends the items to the section's children, notifies listeners and
 * starts the oldest waiting job. Sections whose loads keep returning nothing end up on the
 * BlackList and are then refused by canOpen.
 */
package com.eldelin.fuugo.data.epg;

import android.os.Handler;
import android.util.Log;

import com.eldelin.fuugo.e.a.homescreen.Section;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.callbacks.SectionCell;
import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.utils.TextHelper;

import java.util.Date;
import java.util.Vector;

public class MediaItemLoader implements LoadListener, SectionController {

    /**
     * Holds both running and waiting jobs; a job's isSelected tells them apart.
     */
    private Vector<SectionCell> queue = new Vector<SectionCell>();
    private int maxConcurrent = 5;

    private Vector<SectionSelectionListener> listeners = new Vector<SectionSelectionListener>();
    private Handler handler = new Handler();
    
    private long startTime = 0;

    /**
     * Statistics shared by all loader instances and used only for logging.
     */
    private static int totalLoads = 0;
    private static int totalLoadedItems = 0;

    @Override
    public String toString() {
        return "JceMediaItemLoader@queue=" + queue.size() + ", listeners=" + listeners;
    }

    // ### LISTENERS & LOAD QUEUE

    @Override
    public void addListener(SectionSelectionListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(SectionSelectionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void openSection(ContentItem section) {
        Log.i("JceMediaItemLoader", "addToLoadQueue() - " + section);
        // Only the children of a Section pass through canOpen; EPG channels and other containers
        // are queued without that check.
        if (section instanceof Section) {
            enqueueItems((Section) section);
        } else if (section instanceof EpgChannel) {
            //load the epg channel for today
            loadLiveStream((ContentContainer) section, new Date());
        } else if (section instanceof ContentContainer) {
            final LoadJob load = new LoadJob((ContentContainer) section);
            load.setListener(this);
            queueJob(load);
        }
    }

    @Override
    public void bindSection(ContentItem section, Object ctx) {
        Log.i("JceMediaItemLoader", "addToLoadQueue() - " + section + ", " + ctx);
        // Only an EPG channel bound to a Date starts a load; any other pairing is ignored.
        if (section instanceof EpgChannel && ctx instanceof Date) {
            loadLiveStream((ContentContainer) section, (Date) ctx);
        }
    }

    private void loadLiveStream(ContentContainer channel, Date date) {
        Log.i("JceMediaItemLoader", "loadLiveStream() - " + date);
        final String day = TextHelper.formatDate(date);
        final LoadJob load = new LoadJob(channel, day);
        load.setListener(this);
        queueJob(load);
    }

    private void enqueueItems(Section section) {
        for (ContentItem item : section.getChildren()) {
            // Unfocusable children and children that are blacklisted or already queued are left
            // out.
            if (item.isFocusable() && canOpen(item)) {
                final LoadJob load = new LoadJob((ContentContainer) item);
                load.setListener(this);
                queueJob(load);
            }
        }
    }

    private void queueJob(SectionCell job) {
        queue.add(job);
        // The count runs after the add, and activateNext starts the oldest waiting job, which may
        // be an earlier one than this. E.g. with 5 started jobs a sixth only waits until a
        // finishing job calls activateNext.
        if (countActive() < maxConcurrent) {
            activateNext();
        } else {
            Log.w("JceMediaItemLoader", "... - activate later: " + job);
        }
    }

    private int countActive() {
        int num = 0;
        for (SectionCell load : queue) {
            if (load.isSelected()) {
                num++;
            }
        }
        return num;
    }

    @Override
    public void reload() {
        Log.i("JceMediaItemLoader", "stop() - " + this);
        cancelAll();
        // Resetting startTime makes the next activation begin a new timing run.
        startTime = 0;
        listeners.removeAllElements();
    }

    private void activateNext() {
        if (!queue.isEmpty()) {
            // startTime marks the first activation of a run and is cleared when the queue empties,
            // which gives the elapsed time logged below.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            final SectionCell next = findInactive();
            if (next != null) {
                activate(next);
            } else {
                Log.i("JceMediaItemLoader", "activateNext() - waiting for last load jobs to finish: " + queue.size());
            }
        } else if (queue.size() == 0) {
            Log.i("JceMediaItemLoader", "activateNext() - no more items to load! Finished on time: " + (System.currentTimeMillis() - startTime) + " ms");
            startTime = 0;
        }
    }

    private SectionCell findInactive() {
        for (SectionCell load : queue) {
            if (!load.isSelected()) {
                return load;
            }
        }
        return null;
    }

    private void activate(final SectionCell job) {
        Log.i("JceMediaItemLoader", "activate() - " + job + ", jobs: " + queue.size());
        // isFocused starts the job. A cell that returns true is removed at once, its section
        // reported as not loaded and the next job started in its place; LoadJob always returns
        // false and stays queued until its callback arrives.
        if (job.isFocused()) {    //the job reported that nothing has to be loaded
            Log.i("JceMediaItemLoader", "... skipped: " + job);
            removeJob(job);
            final ContentItem content = job.getSection();
            for (SectionSelectionListener listener : new Vector<SectionSelectionListener>(listeners)) {
                listener.onSectionSelected(listener, content, false);
            }
            activateNext();
        }
    }

    private void removeJob(SectionCell load) {
        Log.i("JceMediaItemLoader", "removeLoadJob() - " + load);
        // refresh clears the job's started flag and, for a LoadJob, its listener, so a late
        // callback from it is ignored.
        load.refresh();
        queue.remove(load);
    }

    private void cancelAll() {
        for (SectionCell load : queue) {
            load.refresh();
        }
        queue.clear();
        // Also drops anything still posted to this loader's handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isIdle() {
        return queue.isEmpty();
    }

    @Override
    public boolean canOpen(ContentItem section) {
        // Don't bother loading blacklisted items or items that are already being loaded
        if (BlackList.isBlacklisted(section.getNumericId())) {
            Log.w("JceMediaItemLoader", "accepts() - REJECTED - item has been added to black list: " + section);
            return false;
        }
        // A queued job with the same numeric id, running or waiting, also blocks a new one; EPG
        // jobs for one channel on different days share that id.
        return !hasJobFor(section);
    }

    private boolean hasJobFor(ContentItem section) {
        final int searchId = section.getNumericId();
        for (SectionCell load : queue) {
            if (load.getPosition() == searchId) {
                return true;
            }
        }
        return false;
    }

    // ### CALLBACKS

    @Override
    public void onLoaded(SectionCell job, Vector<ContentItem> items) {
        Log.i("JceMediaItemLoader", "onLoaded() - " + job + ", items found: " + items.size());
        // Callbacks from jobs that were already removed or cancelled are ignored, because removal
        // clears isSelected.
        if (job.isSelected()) {
            totalLoads++;
            totalLoadedItems += items.size();
            Log.i("JceMediaItemLoader", "... total loads: " + totalLoads + ", total loaded items: " + totalLoadedItems);
            //an empty result counts as a failed load
            if (items.size() == 0) {
                // BlackList counts up to ten empty loads per id; the eleventh empty load puts the
                // id on the black list, after which canOpen rejects the section.
                BlackList.recordFailure(job.getPosition());
            }
            removeJob(job);
            final ContentContainer section = (ContentContainer) job.getSection();
            // Items are appended, so loading a section again adds to what it already holds rather
            // than replacing it.
            section.getChildren().addAll(items);
            synchronized (listeners) {
                // Listeners are notified from a copy so one can remove itself during its callback;
                // true marks a completed load.
                for (SectionSelectionListener listener : new Vector<SectionSelectionListener>(listeners)) {
                    listener.onSectionSelected(listener, section, true);
                }
            }
            activateNext();
        }
    }

    @Override
    public void onLoadFailed(SectionCell ref) {
        Log.e("JceMediaItemLoader", "onLoadFailed() - ERROR - " + ref);
        // A failed load is not counted toward the black list; only empty results are.
        if (ref.isSelected()) {
            removeJob(ref);
            synchronized (listeners) {
                for (SectionSelectionListener listener : new Vector<SectionSelectionListener>(listeners)) {
                    listener.onSectionSelected(listener, ref.getSection(), false);
                }
            }
            activateNext();
        }
    }
}
