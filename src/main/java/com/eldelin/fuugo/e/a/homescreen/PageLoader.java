/*
 * Fetches one home screen's content over HTTP as XML or JSON, hands it to a HomeScreenHandler to
 * parse, and reports the outcome through a PageLoadListener. For JSON, a URL ending in
 * datasets.json is read as an index first: the first android/live dataset is picked and its file
 * fetched. On a 408 or 403 response, the content last parsed successfully for that HomeScreen is
 * parsed again instead of reporting a network error. Every outcome arrives inside an HttpQuery
 * callback.
 */
package com.eldelin.fuugo.e.a.homescreen;

import android.util.Log;

import com.eldelin.fuugo.utils.http.HttpGetQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class PageLoader {

	private final HomeScreenHandler handler;
	private final PageLoadListener listener;
	
	public PageLoader(HomeScreenHandler handler, PageLoadListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	public void load(HomeScreen homeScreen, int timeoutMs, boolean useJson) {
		Log.i("PageLoader", "start() - " + homeScreen + ", timeout: " + timeoutMs);
		if (useJson) loadJson(homeScreen, timeoutMs);
		else loadXml(homeScreen, timeoutMs);
	}

	/**
	 * Load xml from specified url. Parse it and pass to listener.
	 */
	private void loadXml(final HomeScreen homeScreen, int timeoutMs) {
		final String url = homeScreen.getUrl();
		Log.i("PageLoader", "loadAndParseXml() - " + url);
		final HttpQuery query = new HttpGetQuery(url);
		query.setTimeout(timeoutMs);
		query.start(new HttpQuery.HttpQueryListener() {
			@Override
			public void onQueryFinished(HttpQuery query, boolean success) {
				Log.i("PageLoader", "onFinished() - " + query + ", success: " + success);
				if (success) {
					final String content = query.getResponse();
					buildHomeScreen(homeScreen, content);
				} else {
					Log.i("PageLoader", "... ERROR - failed to load xml: " + query.describe());
					boolean showErrorMessage = true;
					final int statusCode = query.getStatusCode();
					// Only HTTP 408 and 403 fall back to the stored content; any other failing
					// status goes straight to onNetworkError.
					if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
						String cachedXml = homeScreen.getLegacyCache();
						// Missing or empty stored content counts as no fallback, so the error is
						// still reported.
						if (cachedXml != null && !cachedXml.isEmpty()) {
							Log.i("PageLoader", "... http timeout or file not found. Loading cached xml");
							showErrorMessage = false;
							buildHomeScreen(homeScreen, cachedXml);
						} else {
							Log.i("PageLoader", "... http timeout or file not found. No cached xml available!");
						}
					}
					// The message is just the status code in parentheses, e.g. "(500)".
					if (showErrorMessage) listener.onNetworkError("(" + query.getStatusCode() + ")");
				}
			}
		});
	}

	private void loadJson(final HomeScreen homeScreen, int timeoutMs) {
		final String url = homeScreen.getUrl();
		Log.i("PageLoader", "loadJSON() - " + url);
		// Any URL not ending in datasets.json is fetched directly as the JSON content itself.
		if (!url.endsWith("datasets.json")) {
			fetchJson(homeScreen, url, timeoutMs);
		} else {
			final HttpQuery query = new HttpGetQuery(url);
			query.setTimeout(timeoutMs);
			query.start(new HttpQuery.HttpQueryListener() {
				@Override
				public void onQueryFinished(HttpQuery query, boolean success) {
					Log.i("PageLoader", "onFinished() - " + query + ", success: " + success);
					if (success) {
						try {
							final JSONObject jsonRoot  = new JSONObject(query.getResponse());
							final JSONArray  datasets  = jsonRoot.getJSONArray("datasets");
							for (int index = 0; index < datasets.length(); index++) {
								final JSONObject dataset  = datasets.getJSONObject(index);
								final String     platform = dataset.getString("platform");
								// Takes the first dataset whose platform is "android" and target
								// is "live"; a dataset missing either key makes getString throw
								// JSONException, which ends the scan.
								if (platform.equals("android") && dataset.getString("target").equals("live")) {
									// The dataset's json value is appended to base URL and path
									// with no separator, unlike HomeScreen.getUrl, e.g. base "B",
									// path "p/", json "d.json" gives "Bp/d.json".
									final String jsonUrl = homeScreen.getBaseUrl() + homeScreen.getPath() + dataset.getString("json");
									// The fetched file reports its own outcome, so returning here
									// skips the onParseFailed below.
									fetchJson(homeScreen, jsonUrl, timeoutMs);
									// When no matching dataset is found, the listener is told
									// that parsing failed.
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("PageLoader", "... active dataset not found.");
						}
						// Reached when no dataset matched or the index JSON could not be read.
						listener.onParseFailed();
					} else {
						Log.i("PageLoader", "... failed.");
						listener.onNetworkError("(" + query.getStatusCode() + ")");
					}
				}
			});
		}
	}

	private void fetchJson(final HomeScreen homeScreen, final String url, int timeoutMs) {
		final HttpQuery query = new HttpGetQuery(url);
		query.setTimeout(timeoutMs);
		query.start(new HttpQuery.HttpQueryListener() {
			@Override
			public void onQueryFinished(HttpQuery query, boolean success) {
				Log.i("PageLoader", "onFinished() - " + query + ", success: " + success);
				if (success) {
					final String json = query.getResponse();
					buildHomeScreen(homeScreen, json);
				} else {
					Log.i("PageLoader", "... ERROR - failed to load JSON: " + query.describe());
					boolean showErrorMessage = true;
					final int statusCode = query.getStatusCode();
					// Same 408/403 fallback as the XML path, using the same stored content.
					if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
						String cachedJson = homeScreen.getLegacyCache();
						if (cachedJson != null && !cachedJson.isEmpty()) {
							Log.i("PageLoader", "... http timeout or file not found. Loading cached JSON");
							showErrorMessage = false;
							buildHomeScreen(homeScreen, cachedJson);
						} else {
							Log.i("PageLoader", "... http timeout or file not found. No cached JSON available!");
						}
					}
					if (showErrorMessage) listener.onNetworkError("(" + query.getStatusCode() + ")");
				}
			}
		});
	}

	private void buildHomeScreen(HomeScreen homeScreen, String content) {
		Log.i("PageLoader", "build()");
		// The handler's return value alone decides success; content that fails to parse is neither
		// prepared nor stored.
		if (handler.parseContent(homeScreen, content)) {
			Log.i("PageLoader", "... xml was successfully parsed");
			// onReset fires before prepare and onParsed, and only when the handler reports itself
			// enabled.
			if (handler.isEnabled()) listener.onReset();
			handler.prepare(homeScreen);
			// Stored only after a successful parse, so the 408/403 fallback replays content that
			// has parsed before.
			homeScreen.setLegacyCache(content);
			listener.onParsed(homeScreen);
		} else {
			Log.i("PageLoader", "... ERROR - failed to parse xml!");
			listener.onParseFailed();
		}
	}

	public interface PageLoadListener {

		void onReset();

		void onParsed(HomeScreen homeScreen);

		void onNetworkError(String message);

		void onParseFailed();

	}
}
