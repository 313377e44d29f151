/*
 * Shows a two-pane TV catalog: a list of category containers taken from the first section of the
 * page named by the intent, and a grid holding the contents of the chosen container.
 * onHomeScreenReady fills the list, pre-selects its first entry and sizes the grid. Choosing an
 * entry slides the list out and asks the section controller to open that container; the loaded
 * children come back through onSectionSelected and are shown by displayResults. A grid click runs
 * authorize3 and then, depending on the subscription status, hands off to onPostAuthorization2 or
 * launches a player or episode picker. selectedContainer is the shared state that links controller
 * callbacks to the current list choice.
 */
package com.eldelin.fuugo.coremobile;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.media.TypedContainer;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section.TileStyle;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.coremobile.ui.EndlessScrollListener;
import com.eldelin.fuugo.coremobile.ui.LoadMoreListener;
import com.eldelin.fuugo.coremobile.ui.adapter.MediaItemAdapter;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.utils.Error;
import com.squareup.picasso.Picasso;

import java.util.Vector;

@Deprecated
public class TvCatalogPageActivity extends BaseActivity implements SectionSelectionListener
{
	private ImageView genreBackground;
	private ListView searchList;
	private GridView resultGrid;

	private MediaItemAdapter searchAdapter = null;
	private MediaItemAdapter resultAdapter;

	/**
	 * Backing list for the grid. The click and selection listeners index into it by position, so
	 * it must stay in step with what resultAdapter shows. It is created in the constructor so that
	 * the isEmpty check in onPlaybackReady never sees null.
	 */
	private Vector<ContentItem> resultItems;
	/**
	 * Assigned only when the page has at least one section; until then it stays null while the
	 * list listeners index into it.
	 */
	private Vector<ContentItem> searchItems;

	/**
	 * Created in onHomeScreenReady. onPlaybackReady and search use it without a null check, so
	 * they depend on onHomeScreenReady having run first; onStop does check for null.
	 */
	private SectionController sectionController = null;
	/**
	 * Container whose children the grid should show. onSectionSelected compares numeric ids
	 * against it, so results for any other container are dropped.
	 */
	private TypedContainer selectedContainer = null;

	private TextView videoInfoHeader;
	private TextView videoInfoBody;

	/**
	 * Item whose title and description fill the info panel. The adapter's external listener
	 * refreshes the panel only when the updated item is this one.
	 */
	private ContentItem focusedItem = null;

	private DataAddress pageAddress;
	/**
	 * Numeric id of the page's first section. It is combined with the page id of pageAddress to
	 * build the DataAddress values used for the tile-style lookup and for playback.
	 */
	private int pageIndex;

	/**
	 * The activity itself, kept so the Picasso calls inside anonymous listeners have a context.
	 */
	private Context context;

	public TvCatalogPageActivity()
	{
		resultItems = new Vector<ContentItem>();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;
		verifyDataAddressIntent();
		setContentView(R.layout.activity_tv_catalog_page);

		genreBackground = (ImageView) findViewById(R.id.genre_background);

		searchList = (ListView) findViewById(R.id.search_list);
		// Selection, such as D-pad focus moving over the list, only swaps the background. A click
		// also opens the container.
		searchList.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				ContentItem result = searchItems.get(position);
				updateBackground(result, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		searchList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ContentItem result = searchItems.get(position);
				onSearchSelected(result);
				// Touch mode gives no selection events, so a click has to update the background
				// itself.
				if (searchList.isInTouchMode()) updateBackground(result, position);
			}
		});

		resultGrid = (GridView) findViewById(R.id.result_grid);
		resultAdapter = new MediaItemAdapter(this);

		resultGrid.setAdapter(resultAdapter);
		setupScrollListener();

		View emptyView = findViewById(R.id.empty_view);
		resultGrid.setEmptyView(emptyView);

		videoInfoHeader = (TextView) findViewById(R.id.video_info_header);
		videoInfoBody = (TextView) findViewById(R.id.video_info_body);
		setupGridAnimation();

		searchAdapter = new MediaItemAdapter(this);
		searchList.setAdapter(searchAdapter);

		// The list always uses TV tile metrics, while the grid uses the style of the page's
		// section (see configureResultGrid).
		Metric metric = ScreenMetrics.getInstance().getMetric3(this, TileStyle.TV);
		searchAdapter.setConfig(metric);

		// When the adapter reports an item update, the grid is redrawn, and the info panel is
		// refilled only if that item is the focused one.
		resultAdapter.setExternalListener(new SectionSelectionListener()
		{
			@Override
			public void onSectionSelected(SectionSelectionListener listener, ContentItem result, boolean success)
			{
				resultAdapter.notifyDataSetChanged();
				if (result == focusedItem) setFocusedItem(result);
			}
		});

		// The page is filled here only when isConnected() returns true.
		if (isConnected()) onHomeScreenReady();
	}

	/**
	 * Fades the current background out and loads the new image only when the fade ends. The load
	 * skips the memory cache and falls back to default_background on error. In dev mode the image
	 * is picked by position alone: 0, 1 and 2 each get their own image, and any other position
	 * gets a fourth; result is ignored.
	 */
	private void updateBackground(ContentItem result, int position)
	{
		Animation fadeOut = AnimationUtils.loadAnimation(TvCatalogPageActivity.this, R.anim.fade_out);
		fadeOut.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{}
			@Override
			public void onAnimationRepeat(Animation animation)
			{}
			@Override
			public void onAnimationEnd(Animation animation)
			{	
				// in dev mode the background is a fixed genre image chosen by list position
				if(MobileApplication.devMode)
				{
					if (position ==0 )
						Picasso.with(context).load("http://update1.catalog-cdn.example/v3/bg_images/comics.jpg").skipMemoryCache()
						.error(R.drawable.default_background).into(genreBackground);
					else if (position ==1)
						Picasso.with(context).load("http://update1.catalog-cdn.example/v3/bg_images/romance.jpg").skipMemoryCache()
						.error(R.drawable.default_background).into(genreBackground);
					else if (position ==2)
						Picasso.with(context).load("http://update1.catalog-cdn.example/v3/bg_images/comedy.jpg").skipMemoryCache()
						.error(R.drawable.default_background).into(genreBackground);
					else
						Picasso.with(context).load("http://update1.catalog-cdn.example/v3/bg_images/education.jpg").skipMemoryCache()
						.error(R.drawable.default_background).into(genreBackground);
				}
				else
					Picasso.with(context).load(result.getImageUrl2(ImageType.BACKGROUND)).skipMemoryCache()
					.error(R.drawable.default_background).into(genreBackground);
				
			}
		});
		genreBackground.startAnimation(fadeOut);
	}

	/**
	 * The load-more callback only logs, so scrolling to the end of the grid never fetches more
	 * items.
	 */
	private void setupScrollListener()
	{
		EndlessScrollListener eListener = new EndlessScrollListener(resultGrid, new LoadMoreListener()
		{

			@Override
			public void onLoadMore()
			{
				Log.i("TvCatalogPageActivity", "onLoadMore() - not impl.");
			}
		});
		resultGrid.setOnScrollListener(eListener);
	}

	/**
	 * Fades in each grid child as the grid lays out.
	 */
	private void setupGridAnimation()
	{
		GridLayoutAnimationController controller = new GridLayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		resultGrid.setLayoutAnimation(controller);
	}

	/**
	 * Builds the controller, resolves the page from the intent's address and uses only the page's
	 * first section. Only TypedContainer children go into the list. For example, a section with 5
	 * children of which 3 are TypedContainers gives a 3-entry list.
	 */
	@Override
	protected void onHomeScreenReady()
	{
		super.onHomeScreenReady();

		sectionController = new MediaItemLoader();

		pageAddress = getDataAddressFromIntent();

		Page page = findPage2(pageAddress);

		if (page != null)
		{
			Vector<com.eldelin.fuugo.e.a.homescreen.Section> sections = page.getSections();
			// This local shadows the field. It stays empty when the page has no sections, which
			// sends control to the warning branch below.
			Vector<ContentItem> searchItems = new Vector<>();
			if (sections.size() > 0)
			{
				com.eldelin.fuugo.e.a.homescreen.Section section = sections.firstElement();
				pageIndex = section.getNumericId();

				for (ContentItem content : section.getChildren())
				{
					if (content instanceof TypedContainer) searchItems.add(content);
				}

				searchAdapter.setItems(searchItems);

				// The list is made 5% wider than its widest item, truncated to int; a widest item
				// of 200 px gives 210 px.
				int imageWidth = (int) (ScreenMetrics.getMaxItemWidth(this, searchAdapter) * 1.05);
				LayoutParams listParams = searchList.getLayoutParams();
				listParams.width = imageWidth;

				this.searchItems = searchItems;
			}

			// The first entry is pre-selected and its background shown, but the grid is only
			// filled later, by search in onPlaybackReady.
			if (searchItems.size() > 0)
			{
				selectedContainer = (TypedContainer) searchItems.get(0);
				updateBackground(selectedContainer, 0);

				TileStyle style = resolveTileStyle();
				configureResultGrid(style);
			}

			else
			{
				Log.w("TvCatalogPageActivity", "doCreate() - WARNING - no content!");
			}
		}

		else
		{
			// A null page means the address from the intent matched no page; an error alert with
			// code 3018 is shown.
			showErrorAlert(new Error("Unable to find page: ", pageAddress.toString(), 3018));
		}
	}

	private void onSearchSelected(final ContentItem result)
	{
		Log.i("TvCatalogPageActivity", "onSearchSelected() - " + result);
		
		// Empties the info panel before the list slides away.
		clearFocusedDetails();
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		anim.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{}
			@Override
			public void onAnimationRepeat(Animation animation)
			{}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				Animation transition = AnimationUtils.loadAnimation(TvCatalogPageActivity.this, R.anim.transition_out_from_right);
				transition.setAnimationListener(new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{}
					@Override
					public void onAnimationRepeat(Animation animation)
					{}
					@Override
					public void onAnimationEnd(Animation animation)
					{
						if (result instanceof TypedContainer)
						{
							findViewById(R.id.result_frame).setVisibility(View.VISIBLE);

							resultAdapter.setItems(new Vector<ContentItem>());

							selectedContainer = (TypedContainer) result;
							search(selectedContainer);
						}
					}
				});
				searchList.startAnimation(transition);
				searchList.setVisibility(View.INVISIBLE);
			}
		});

		// Slides the list out. When the slide ends and the entry is a TypedContainer, the result
		// frame is shown, the grid is emptied so stale items are not shown, the selection is
		// recorded and a search starts.
		Animation transition = AnimationUtils.loadAnimation(TvCatalogPageActivity.this, R.anim.transition_out_from_right);
		transition.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{}
			@Override
			public void onAnimationRepeat(Animation animation)
			{}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (result instanceof TypedContainer)
				{
					findViewById(R.id.result_frame).setVisibility(View.VISIBLE);

					resultAdapter.setItems(new Vector<ContentItem>());

					selectedContainer = (TypedContainer) result;
					search(selectedContainer);
				}
			}
		});
		searchList.startAnimation(transition);
		searchList.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Playback setup runs only when connected; reporting starts in every case.
		if (isConnected()) onPlaybackReady();

		startReporting2();
	}

	/**
	 * Registers for controller callbacks and restarts both adapters. A search runs only if no
	 * results are held yet and a container is selected. This covers the first launch, after
	 * onHomeScreenReady has pre-selected entry 0. After a stop, the earlier items are still in
	 * resultItems, so no new search is made.
	 */
	@Override
	protected void onPlaybackReady()
	{
		super.onPlaybackReady();

		sectionController.addListener(this);

		resultAdapter.start2();
		resultAdapter.notifyDataSetChanged();

		searchAdapter.start2();

		if (resultItems.isEmpty() && selectedContainer != null) search(selectedContainer);
	}
	/**
	 * Every caller passes selectedContainer as back. Children the container already holds are
	 * reused by replaying onSectionSelected with success. Otherwise the controller is asked to
	 * open the section, but only if canOpen allows it; if not, nothing happens.
	 */
	private void search(ContentItem back)
	{
		Log.i("TvCatalogPageActivity", "search() - " + selectedContainer);

		if (selectedContainer instanceof TypedContainer)
		{
			if (selectedContainer.getChildren().isEmpty())
			{
				if (sectionController.canOpen(back)) sectionController.openSection(back);
			}

			else
			{
				Log.i("TvCatalogPageActivity", "... already searched!");
				onSectionSelected(this, selectedContainer, true);
			}
		}
	}

	/**
	 * Detaches from the controller so no callbacks arrive while stopped, then calls reload on it
	 * and stops both adapters and reporting.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		if (sectionController != null)
		{
			sectionController.removeListener(this);
			sectionController.reload();
		}

		resultAdapter.stop3();
		searchAdapter.stop3();

		stopReporting();
	}

	/**
	 * Results are passed to the UI thread with runOnUiThread before any view is touched. On
	 * success, only a ContentContainer whose numeric id equals selectedContainer's is shown. For
	 * example, a late result for container 7 that arrives after the user picked container 9 is
	 * ignored. An empty container is reported through onFinished, and any failure shows a
	 * no-content dialog.
	 */
	@Override
	public void onSectionSelected(SectionSelectionListener listener, final ContentItem result, boolean didSucceed)
	{
		if (didSucceed)
		{
			if (result instanceof ContentContainer)
			{
				final ContentContainer container = (ContentContainer) result;
				if (selectedContainer.getNumericId() == result.getNumericId())
				{
					Log.i("TvCatalogPageActivity", "onLoaded() - " + container);

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Vector<ContentItem> results = container.getChildren();
							if (results.size() > 0) displayResults(results);

							else
							{
								String msg = String.format(getResources().getString(R.string.no_content_available_for), selectedContainer.getProperty(ContentItem.MetadataKey.TITLE));
								onFinished(msg);
							}
						}
					});
				}
			}
		}

		else
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showNoContentMessage(result);
				}
			});
		}
	}

	private void showNoContentMessage(ContentItem content)
	{
		String msg = String.format(getResources().getString(R.string.no_content_available_for), content.getProperty(ContentItem.MetadataKey.TITLE));
		showSimpleDialog(msg);
	}

	/**
	 * Restarts the adapter and refills resultItems in place, so listeners that read the field see
	 * the new items. The grid is scrolled to the top and faded in, the first item is focused, and
	 * from then on each grid selection refills the info panel. Focus moves to the grid so D-pad
	 * input goes there.
	 */
	private void displayResults(Vector<ContentItem> results)
	{
		resultAdapter.stop3();
		resultAdapter.start2();

		resultItems.clear();
		resultItems.addAll(results);

		resultAdapter.setItems(resultItems);
		setupResultClickListener(results);

		resultGrid.scrollTo(0, 0);
		resultGrid.startAnimation(AnimationUtils.loadAnimation(TvCatalogPageActivity.this, R.anim.fade_in));

		if (results.size() > 0) setFocusedItem(results.firstElement());
		resultGrid.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				ContentItem result = resultItems.elementAt(position);
				setFocusedItem(result);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		resultGrid.requestFocus();
	}
	private void setFocusedItem(ContentItem item)
	{
		focusedItem = item;
		videoInfoHeader.setText(item.getProperty(ContentItem.MetadataKey.TITLE));
		videoInfoBody.setText(item.getProperty(ContentItem.MetadataKey.DESCRIPTION));
	}

	private void clearFocusedDetails()
	{
		videoInfoHeader.setText("");
		videoInfoBody.setText("");
	}

	/**
	 * The column count is the metric's columns minus 3, with a floor of 1: 7 gives 4, and 3 gives
	 * 0, which becomes 1. The frame width is columns times (metric.pageCount plus the horizontal
	 * spacer); 4 columns, a pageCount of 300 and a spacer of 20 give 1200 + 80 = 1280.
	 */
	private void configureResultGrid(TileStyle style)
	{
		Log.i("TvCatalogPageActivity", "configureResultGrid() " + style);

		ScreenMetrics metrics = ScreenMetrics.getInstance();
		Metric metric = metrics.getMetric3(this, style);
		int columns = metric.columns - 3;
		if (columns <= 0) columns = 1;
		resultGrid.setNumColumns(columns);
		resultGrid.setColumnWidth(metric.pageCount);

		resultAdapter.setConfig(metric);

		View parent = findViewById(R.id.result_grid_frame);
		int imageSpace = columns * metric.pageCount;
		int padding = columns * metrics.mediaItemHorizontalSpacer;
		int mediaWidth = imageSpace + padding;
		LayoutParams params = parent.getLayoutParams();
		params.width = mediaWidth;
	}
	/**
	 * Looks up the page's first section by page id and pageIndex, casts it to Section and returns
	 * its tile style.
	 */
	private TileStyle resolveTileStyle()
	{
		Section section = (Section) findSection3(DataAddress.create(pageAddress.getPageId(), pageIndex));
		return section.getTileStyle();
	}

	/**
	 * The item is read from resultItems by position; the subscription status reported by
	 * authorize3 is passed on to handleSubscriptionStatus.
	 */
	private void setupResultClickListener(Vector<ContentItem> results)
	{
		resultGrid.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				final ContentItem result = resultItems.get(position);
				authorize3(result, new SubscriptionListener()
				{
					@Override
					public void onStatusChanged(SubscriptionStatus status)
					{
						handleSubscriptionStatus(result, status);
					}
				});
			}
		});
	}
	/**
	 * Any status other than SUBSCRIBED or FREE goes to onPostAuthorization2 with the item's
	 * address and 0L. Otherwise the content type decides the next screen. Playlists, livestreams
	 * and movies open a player at the page, section and item address. A show opens the episode
	 * picker titled with the selected container's title. A clip uses a single-selection address
	 * that also carries the container id. Any other type is only logged.
	 */
	private void handleSubscriptionStatus(ContentItem result, SubscriptionStatus status)
	{
		if (status != SubscriptionStatus.SUBSCRIBED && status != SubscriptionStatus.FREE)
		{
			onPostAuthorization2(status, DataAddress.create(pageAddress.getPageId(), pageIndex, result.getNumericId()), 0L);
		}

		else
		{
			DataAddress address = DataAddress.create(pageAddress.getPageId(), pageIndex, result.getNumericId()); 
			ContentType type = result.getType();
			if (type == ContentType.PLAYLIST)
			{
				launchPlayer(ActivityLauncher.selectPlayerConfig(result), address);
			}

			else if (type == ContentType.LIVESTREAM)
			{
				launchPlayer(ActivityLauncher.selectPlayerConfig(result), address);
			}

			else if (type == ContentType.MOVIE)
			{
				launchPlayer(ActivityLauncher.selectPlayerConfig(result), address);
			}

			else if (type == ContentType.SHOW)
			{
				launchEpisodicPicker(address, selectedContainer.getProperty(ContentItem.MetadataKey.TITLE));
			}

			else if (type == ContentType.CLIP)
			{
				launchPlayer(ActivityLauncher.selectPlayerConfig(result), DataAddress.createSingleSelection(pageAddress.getPageId(), pageIndex, selectedContainer.getNumericId(), result.getNumericId()));
			}

			else
			{
				Log.w("TvCatalogPageActivity", "goToNextActivity() - WARNING - unsupported result type: " + type);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		View resultFrame = findViewById(R.id.result_frame);
		// While the grid frame is on screen, back returns to the list instead of leaving the
		// activity.
		if (resultFrame.isShown())
		{
			hideResultFrame();
		}

		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Fades the result frame out, then hides it, clears the info panel, shows and focuses the
	 * list, and slides the list in from the left. Only after that slide ends is the background
	 * made visible.
	 */
	private void hideResultFrame()
	{
		final View resultFrame = findViewById(R.id.result_frame);
		Animation transitionOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		transitionOut.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				resultFrame.setVisibility(View.GONE);

				clearFocusedDetails();

				searchList.setVisibility(View.VISIBLE);

				searchList.requestFocus();

				Animation transitionIn = AnimationUtils.loadAnimation(TvCatalogPageActivity.this, R.anim.transition_in_from_left);
				transitionIn.setAnimationListener(new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					@Override
					public void onAnimationEnd(Animation animation)
					{
						genreBackground.setVisibility(View.VISIBLE);
					}
				});
				searchList.startAnimation(transitionIn);
			}
		});
		resultFrame.startAnimation(transitionOut);
	}
}
