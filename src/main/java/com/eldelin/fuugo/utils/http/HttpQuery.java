package com.eldelin.fuugo.utils.http;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for one-shot HTTP requests run on an AsyncTask; subclasses build and send the request in
 * execute() and fill statusCode and the body.
 */
public abstract class HttpQuery {

    public interface HttpQueryListener {
        public abstract void onQueryFinished(HttpQuery query, boolean success);
    }

    private HttpQueryListener listener = null;

    protected final String host;

    protected String url = "";

    protected List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

    private String responseBody = "";

    protected String cookie = "";

    protected String requestCookie = "";

    /**
     * Response http stream.
     */
    private InputStream responseStream = null;

    /**
     * -1 until a response arrives; 408 marks a socket timeout, -2 any other exception, -1000 a
     * forced failure.
     */
    protected int statusCode = -1;

    private String message = "";

    /**
     * Milliseconds; values of zero or below leave the platform's connect timeout unchanged.
     */
    protected int timeout = -1;

    private boolean forceFailure = false;

    /**
     * Basic constructor for a http query.
     *
     * @param url
     */
    protected HttpQuery(String url) {
        host = url;
    }

    public final void addParam(String key, String value) {
        params.add(new Pair<String, String>(key, value));
    }

    /**
     * The listener is called on the main thread once the background task ends; it is then cleared,
     * so each start delivers once.
     */
    public final void start(HttpQueryListener listener) {
        this.listener = listener;
        HttpQueryTask task = new HttpQueryTask();
        task.execute(this);
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Only drops the listener; the request itself keeps running and its result is discarded.
     */
    public void cancel() {
        Log.i("HttpQuery", "cancel()");
        listener = null;
    }

    public final String getResponse() {
        return responseBody;
    }

    public final String getMessage() {
        return message;
    }

    public final String describe() {
        return toString() + ", status=" + statusCode + ", msg=" + message;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    /**
     * Appends the params as url-encoded key=value pairs separated by '&'.
     *
     * @param buf
     */
    protected final void appendParams(StringBuffer buf) throws UnsupportedEncodingException {

        // Keys are written as given and only values are URL-encoded, e.g. ("q","a b") gives
        // "q=a+b". A null value makes encode throw.
        Iterator<Pair<String, String>> ite = params.iterator();
        while (ite.hasNext()) {
            Pair<String, String> p = ite.next();
            String key = p.first;
            String value = URLEncoder.encode(p.second, "UTF-8");
            // indexOf uses equals, so a later pair equal to the first one gets no leading '&' and
            // runs into the previous value.
            if (params.indexOf(p) > 0) {
                buf.append("&");
            }
            buf.append(key);
            buf.append("=");
            buf.append(value);
        }
    }

    /**
     * Checks if the query has some param added.
     *
     * @return true if at least 1 param has been added, false otherwise.
     */
    protected final boolean hasParams() {
        return (params.size() > 0);
    }

    /**
     * Reads the given input stream into the response body and keeps the
     * stream. The stream is closed afterwards (if not null).
     *
     * @param is
     * @throws IOException
     */
    protected void readResponse(InputStream is) throws IOException {

        //////////////////////////////////////////////////////
        // compute the response body for server msg and store
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line breaks, so a multi-line body is joined into one line.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            responseBody = sb.toString();
            // The stream is kept after being closed; it cannot be read again.
            responseStream = is;
        } else { // No reponse body
            if (true) {// debug
                Log.w("HttpQuery", "WARNING - start() got invalid response!");
            }
        }
    }

    private void notifyListener() {
        Log.i("HttpQuery", "onExecuted()");
        if (listener != null) {
            // forceFailure overrides the real result and reports status -1000.
            if (this.forceFailure) { // shall fail
                message = "Failure test";
                statusCode = -1000;
                listener.onQueryFinished(this, false);
            } else { // shall success
                // Only exactly 200 counts as success; other 2xx codes are reported as failure.
                if (statusCode == 200) {
                    listener.onQueryFinished(this, true);
                } else {
                    listener.onQueryFinished(this, false);
                }
            }
            listener = null; // forget it so we can be GCd
        } else {
            if (true) {// debug
                Log.w("HttpQuery", "... - WARNING - you haven't registered EventListener!");
            }
        }
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     *
     * @throws IOException
     */
    protected abstract void execute() throws IOException;

    /**
     * Performs the network specific operation for either a GET or POST.
     */
    private class HttpQueryTask extends AsyncTask<HttpQuery, Void, HttpQuery> {

        @Override
        protected HttpQuery doInBackground(HttpQuery... params) {
            return executeQuery(params);
        }

        @Override
        protected void onPostExecute(HttpQuery result) {
            deliver(result);
        }

        /**
         * Performs the application layer action which is mainly getting the
         * HTTP or HTTPS response.
         *
         * @param params
         * @return
         */
        protected HttpQuery executeQuery(HttpQuery... params) {
            // check: internet?
            NetworkStatus.check();

            HttpQuery q = params[0];
            try {
                // Exceptions never reach the AsyncTask; they are turned into status and message on
                // this query, so the listener is still called.
                q.execute();
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                // The "" prefix keeps message non-null when the exception has no message.
                message = "" + ste.getMessage();
                statusCode = 408;
            } catch (Exception e) {
                e.printStackTrace();
                message = "" + e.getMessage();
                statusCode = -2;
            }
            return q;
        }

        protected void deliver(HttpQuery result) {
            result.notifyListener();
        }
    }
}
