/*
 * Runs one content load for a container: an HTTP GET built from the container's title, parsing of
 * the response off the main thread, and delivery of the items or the failure to a LoadListener.
 * The SectionCell methods carry loader state: getPosition is the container's numeric id,
 * isSelected tells whether the load has started, isFocused starts it, and refresh resets the job.
 * Because refresh also drops the listener, a response that arrives after a reset reaches nobody.
 */
package com.eldelin.fuugo.data.epg;

import android.os.AsyncTask;
import android.util.Log;

import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.TypedContainer;
import com.eldelin.fuugo.callbacks.SectionCell;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.utils.TextHelper;
import com.eldelin.fuugo.utils.http.HttpGetQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class LoadJob implements SectionCell {

    private final ContentContainer source;
    private boolean started = false;
    /**
     * Day string sent with EPG channel requests; null for jobs made with the one-argument
     * constructor.
     */
    private String day = null;

    private LoadListener listener;

    LoadJob(ContentContainer source) {
        this.source = source;
    }

    LoadJob(ContentContainer source, String day) {
        this.source = source;
        this.day = day;
    }

    @Override
    public String toString() {
        return day == null ? "JceLoadJob@" + source : "JceLoadJob@" + source + ", day=" + day;
    }

    void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public int getPosition() {
        return source.getNumericId();
    }

    @Override
    public ContentItem getSection() {
        return source;
    }

    @Override
    public boolean isSelected() {
        return started;
    }

    // Starts the load; the result arrives asynchronously, so the job is never skipped here.
    @Override
    public boolean isFocused() {
        // Marked started before the request goes out, so the loader counts this job as active from
        // this point on.
        this.started = true;
        HttpGetQuery query = new HttpGetQuery(source.getTitle());
        addParams(query);
        query.start(new HttpQuery.HttpQueryListener() {
            @Override
            public void onQueryFinished(HttpQuery query, boolean success) {
                if (success) {
                    String response = query.getResponse();
                    Log.i("JceLoadJob", "onFinished() - SUCCESS: " + source);
                    // Parsing moves to a background AsyncTask; the result comes back on the main
                    // thread through onPostExecute.
                    new LoadTask().execute(new String[]{response});
                } else {
                    Log.e("JceLoadJob", "onFinished() - ERROR - " + query.getStatusCode() +
                            ", " + query.getMessage() + ", " + query.getUrl());
                    // The listener is null once the job has been refreshed, and the failure is
                    // then dropped.
                    if (listener != null) {
                        listener.onLoadFailed(LoadJob.this);
                    }
                }
            }
        });
        return false;
    }

    /**
     * Only EPG channels get query parameters, the day and the channel name as epg_id; other
     * containers are requested without extra parameters.
     */
    private void addParams(HttpGetQuery query) {
        if (source instanceof EpgChannel) {
            final EpgChannel chan = (EpgChannel) source;
            query.addParam("day", day);
            query.addParam("epg_id", chan.getChannelName());
        }
    }

    @Override
    public void refresh() {
        // Clearing started lets the job be activated again, and clearing the listener cuts off any
        // response still in flight.
        this.started = false;
        this.listener = null;
    }

    private class LoadTask extends AsyncTask<Object, Object, Vector<ContentItem>> {

        @Override
        protected Vector<ContentItem> doInBackground(Object[] params) {
            // The cast holds because execute was handed a String array as its varargs array.
            return fetch((String[]) params);
        }

        @Override
        protected void onPostExecute(Vector<ContentItem> result) {
            deliver(result);
        }

        /**
         * Chooses the parse by the source's content type and returns null on any parse error,
         * which deliver then reports as a failure.
         */
        protected Vector<ContentItem> fetch(String... urlStrings) {
            final String xml = urlStrings[0];
            final FeedParser parser = new FeedParser();
            Vector<ContentItem> items;
            try {
                final ContentType contentType = source.getType();
                if (contentType == ContentType.SEARCH) {
                    items = parser.parseFeed(xml);
                    // A search over clips gets back a playlist wrapper; refreshPlaylist merges it
                    // into the source and returns its clips instead.
                    if (((TypedContainer)source).getContainerType() == ContentType.CLIP) {
                        items = refreshPlaylist(items);
                    }
                } else if (contentType == ContentType.PLAYLIST) {
                    items = parser.parseFeed(xml);
                    // A single item in the response is taken as the refreshed version of this
                    // playlist, so its clips are returned in its place; any other count is
                    // returned as parsed.
                    if (items.size() == 1) {
                        items = refreshPlaylist(items);
                    }
                } else if (contentType == ContentType.LIVESTREAM) {
                    // EPG responses use their own parse, and the channel is stamped with the
                    // requested day as its start date.
                    items = parser.parseLiveStream(xml);
                    ((EpgChannel)source).setStartDate(TextHelper.parseDate(day));
                } else {
                    items = parser.parseFeed(xml);
                }
            } catch (XmlPullParserException e) {
                Log.e("JceLoadJob", "... - ERROR - " + e.getMessage());
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                Log.e("JceLoadJob", "... - ERROR - " + e.getMessage());
                e.printStackTrace();
                return null;
            }
            return items;
        }

        /**
         * Merges the first item into source and returns that item's children; an empty list, or a
         * first item that is not a container, comes back unchanged.
         */
        private Vector<ContentItem> refreshPlaylist(Vector<ContentItem> items) {
            if (!items.isEmpty()) {
                final ContentItem first = items.firstElement();
                if (first instanceof ContentContainer) {
                    final ContentContainer playlist = (ContentContainer)items.firstElement();
                    JceMediaItemFactory.mergeItem(source, playlist);
                    items = playlist.getChildren();
                } else {
                    Log.e("JceLoadJob", "updateExistingPlaylistAndGetClips() - ERROR" +
                            " - expecting Playlist, but got: " + first);
                }
            }
            return items;
        }

        /**
         * Null means the parse failed; an empty vector still counts as a finished load and goes to
         * onLoaded.
         */
        protected void deliver(Vector<ContentItem> items) {
            if (items != null) {
                if (listener != null) {
                    listener.onLoaded(LoadJob.this, items);
                }
            } else {
                if (listener != null) {
                    listener.onLoadFailed(LoadJob.this);
                }
            }
        }
    }
}
