/*
 * Shows a grid of search results under a search field in the action bar. Submitting a query clears
 * the cached search page, then sends an HTTP GET built from the launching intent's "search-url",
 * "search-types" and "search-start" extras plus the query. The response is parsed into the
 * adapter, and the grid's empty view is switched among the default, loading and no-results
 * layouts. Tapping a result first copies the current results into home-screen page and section -2,
 * then opens the product screen or the player, both addressed at -2/-2. Leaving through back
 * removes that page again.
 */
package com.eldelin.fuugo.coremobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.CoreApplication;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.AppRes.Anim;
import com.eldelin.fuugo.coremobile.AppRes.AppDrawableRes;
import com.eldelin.fuugo.coremobile.AppRes.AppIdRes;
import com.eldelin.fuugo.coremobile.AppRes.AppLayoutRes;
import com.eldelin.fuugo.coremobile.AppRes.AppMenuRes;
import com.eldelin.fuugo.coremobile.AppRes.AppStringRes;
import com.eldelin.fuugo.coremobile.ui.adapter.MediaItemAdapter;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.utils.http.HttpGetQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;

/**
 * The activity is its own query listener; onCreateOptionsMenu registers it on the SearchView it
 * inflates.
 */
public class SearchActivity extends ActionBarActivity implements SearchView.OnQueryTextListener {

	private GridView resultGrid;
	/**
	 * Assigned only in onCreateOptionsMenu and used by the search callback to drop focus, so a
	 * query can only run once the menu exists.
	 */
	private SearchView searchView;
	private TextView searchInfoText;

	private MediaItemAdapter resultAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("SearchActivity", "onCreate() - " + this);
		super.onCreate(savedInstanceState);
		setContentView(AppLayoutRes.activity_search);
		// Adding FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN together hides the status
		// bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(AppStringRes.search_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(AppDrawableRes.icon_back);
		resultGrid = (GridView) findViewById(AppIdRes.result_grid);
		resultAdapter = new MediaItemAdapter(this);
		resultAdapter.setShowHints(true);
		resultGrid.setAdapter(resultAdapter);
		// The layout animation fades grid cells in whenever the grid runs its layout animation.
		GridLayoutAnimationController controller = new GridLayoutAnimationController(AnimationUtils.loadAnimation(this,
				Anim.fade_in));
		resultGrid.setLayoutAnimation(controller);
		applyLayout(Section.TileStyle.MEDIUM_16_TO_9_L1);
		resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
				// The results are cached before the next screen starts, so the -2/-2 address that
				// openProduct and openPlayer pass can be resolved from the home screen.
				cacheResults();
				ContentItem mediaItem = resultAdapter.getMediaItem(index);
				// Only PRODUCT items go to ProductActivity; every other content type goes to the
				// player.
				if (mediaItem.getType() == ContentItem.ContentType.PRODUCT) {
					openProduct(mediaItem);
				} else {
					openPlayer(mediaItem);
				}
			}
		});
		searchInfoText = (TextView) findViewById(AppIdRes.search_info_text);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(AppMenuRes.menu_search, menu);
		final MenuItem searchItem = menu.findItem(AppIdRes.search);
		SearchView searchViewInActionBar = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchViewInActionBar.setOnQueryTextListener(this);
		searchView = searchViewInActionBar;
		// Focusing the field again puts back the default empty view and hides the loading and
		// no-results views.
		searchViewInActionBar.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					showDefaultEmptyView();
				}
			}
		});
		searchViewInActionBar.setQueryHint(getString(AppStringRes.search_hint));
		// The field opens on start. Later, a collapse is suppressed by returning false, and the
		// activity is left through onBackPressed instead.
		searchItem.expandActionView();
		ImageView searchMagIcon = (ImageView) searchViewInActionBar.findViewById(AppIdRes.search_mag_icon);
		searchMagIcon.setImageResource(AppDrawableRes.icon_magnifying_glass);
		searchMagIcon.setVisibility(View.VISIBLE);
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				return false;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				onBackPressed();
				return false;
			}
		});
		return true;
	}

	/**
	 * The other empty views are hidden explicitly, because assigning a new empty view leaves the
	 * previous one's visibility as it was.
	 */
	private void showDefaultEmptyView() {
		View defaultEmptyLayout = findViewById(AppIdRes.search_default_empty_view);
		resultGrid.setEmptyView(defaultEmptyLayout);
		findViewById(AppIdRes.search_loading_empty_view).setVisibility(View.GONE);
		findViewById(AppIdRes.search_empty_view).setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
		// The up arrow acts like back, which also removes the cached search page.
		case android.R.id.home:
			onBackPressed();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The cache is cleared first so that tapping a new result rebuilds page -2 from scratch.
		// Returning false lets the SearchView run its default submit action as well.
		clearCache();
		search(query);
		return false;
	}

	private void search(String query) {
		findViewById(AppIdRes.search_default_empty_view).setVisibility(View.GONE);
		findViewById(AppIdRes.search_empty_view).setVisibility(View.GONE);
		// While the request runs, the loading layout is the empty view, so it shows only while the
		// adapter holds no items.
		resultGrid.setEmptyView(findViewById(AppIdRes.search_loading_empty_view));
		String url = getIntent().getStringExtra("search-url");
		String types = getIntent().getStringExtra("search-types");
		String start = getIntent().getStringExtra("search-start");
		Log.i("SearchActivity", "search() -  url=" + url + ", query=" + query + ", types=" + types + ", start=" + start);
		HttpGetQuery httpGetQuery = new HttpGetQuery(url);
		httpGetQuery.addParam("q", query);
		httpGetQuery.addParam("type", types);
		httpGetQuery.addParam("start", start);
		httpGetQuery.start(new HttpQuery.HttpQueryListener() {

			@Override
			public void onQueryFinished(HttpQuery query, boolean success) {
				if (success) {
					Log.i("SearchActivity", "onFinished() - SUCCESS");
					JceMediaItemFactory.ItemPage itemPage = JceMediaItemFactory.parseItemPage(query.getResponse());
					// Items replace the adapter contents even when the list is empty, so results
					// from an earlier query disappear.
					resultAdapter.setItems(itemPage.items);

					if (itemPage.items.isEmpty()) {
						showNoResults();
					} else {
						searchInfoText.setVisibility(View.VISIBLE);
						// For example, foundCount 120 with maxSize 50 shows the more-hits text,
						// while 30 of 50 shows the plain results text.
						if (itemPage.foundCount > itemPage.maxSize) {
							searchInfoText.setText(getString(AppStringRes.search_more_hits_available));
						} else {
							searchInfoText.setText(AppStringRes.search_results);
						}
					}

				} else {
					Log.e("SearchActivity", "onFinished() - ERROR - " + query.getStatusCode() + ", " + query.getMessage());
					showNoResults();
				}
				// Focus is dropped after every response, whether it succeeded or failed. If the
				// user focuses the field again, the focus listener resets the empty view.
				searchView.clearFocus();
			}
		});
	}

	private void showNoResults() {
		searchInfoText.setVisibility(View.GONE);
		findViewById(AppIdRes.search_default_empty_view).setVisibility(View.GONE);
		findViewById(AppIdRes.search_loading_empty_view).setVisibility(View.GONE);
		// The no-results layout becomes the empty view, so it shows because the adapter is empty
		// or was emptied.
		resultGrid.setEmptyView(findViewById(AppIdRes.search_empty_view));
	}

	@Override
	public boolean onQueryTextChange(String s) {
		if (s.isEmpty()) {

		}
		return false;
	}

	private void applyLayout(Section.TileStyle style) {
        // The column count comes from the metric for the tile style, the column width from its
        // pageCount, and the adapter receives the same metric.
        Metric metric = ScreenMetrics.getInstance().getMetric3(this, style);
        resultGrid.setNumColumns(metric.columns);
        resultGrid.setColumnWidth(metric.pageCount);
        resultAdapter.setConfig(metric);
	}

	/**
	 * Page -2 is created once, holding one section -2 filled from the adapter. Later calls call
	 * reload() on that section and add the current items again. If the page exists but section -2
	 * does not, nothing is cached.
	 */
	private void cacheResults() {
		CoreApplication application = (CoreApplication) getApplication();
		Page cachedPage = application.getHomeScreen().findPage(-2);
		if (cachedPage == null) {
			cachedPage = new Page("search-cache", -2, "-2");
			Section cachedSection = new Section(-2, "search-cache");
			cachedPage.addSection(cachedSection);
			for (ContentItem mediaItem : resultAdapter.getItems()) {
				cachedSection.addChild(mediaItem);
			}
			application.getHomeScreen().addPage(cachedPage);
		} else {
			com.eldelin.fuugo.e.a.homescreen.Section cachedSection = cachedPage.findSection(-2);
			if (cachedSection != null) {
				cachedSection.reload();
				for (ContentItem mediaItem : resultAdapter.getItems()) {
					cachedSection.addChild(mediaItem);
				}
			}
		}
	}

	private void clearCache() {
		CoreApplication application = (CoreApplication) getApplication();
		if (application != null && application.getHomeScreen() != null) {
			application.getHomeScreen().removePage(-2);
		}
	}

	private void openPlayer(ContentItem mediaItem) {
		PlayerConfig playerConfig = ActivityLauncher.selectPlayerConfig(mediaItem);
		// The address points the player at page -2 and section -2, which cacheResults has just
		// filled, plus the tapped item's id.
		DataAddress address = DataAddress.createSelectAll(-2, -2, mediaItem.getNumericId());
        Intent intent  = new Intent(this, PlayerActivity2.class);
        intent.putExtra("com.eldelin.fuugo.core.extras.id.player.config", playerConfig);
        intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", address);
		startActivity(intent);
	}

	private void openProduct(ContentItem item) {
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", DataAddress.create(-2, -2, item.getNumericId()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing ProductActivity above which the stack is
        // cleared. Request code -1 asks for no result.
        startActivityIfNeeded(intent, -1);
	}

	@Override
	public void onBackPressed() {
		Log.i("SearchActivity", "onBackPressed() - " + this);
		super.onBackPressed();
		// The cache is removed after the activity starts finishing, so the search page does not
		// outlive the screen.
		clearCache();
	}
}
