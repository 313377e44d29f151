/*
 * Shows a scrolling program guide for one EPG channel inside a curtain. update() makes the channel
 * live and either fills the list from its children or asks the MediaItemLoader to open or bind a
 * section, and results come back through onSectionSelected. Loaded programs get day-separator
 * rows, the current program is highlighted, and a Handler timer moves the highlight when the next
 * program starts. Scrolling to the end loads the following day until the channel's EPG_DAYS limit
 * is reached. start() must come before update(), and stop() clears the channels, listeners and
 * timers.
 */
package com.eldelin.fuugo.coremobile.ui.curtain;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.EndlessScrollListener;
import com.eldelin.fuugo.coremobile.ui.LoadMoreListener;
import com.eldelin.fuugo.coremobile.ui.adapter.ProgramListAdapter;
import com.eldelin.fuugo.coremobile.ui.epg2.TitledProgramItem;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.utils.TextHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class MiniEpgView extends FrameLayout implements Curtain, SectionSelectionListener {
	/**
	 * Supplies program data; this view registers as its listener in start and unregisters in stop.
	 */
	private SectionController epgProvider = new MediaItemLoader();

	private ListView listView;
	private EndlessScrollListener scrollListener;
	/**
	 * Each channel passed to update is remembered so that stop can collapse all of them.
	 */
	private Vector<EpgChannel> containers = new Vector<EpgChannel>();
	private EpgChannel liveContainer;
	private ProgramListAdapter adapter;
	private CurtainEventListener eventListener;

	/**
	 * Used only for the next-program timer; stop removes any callbacks it still holds.
	 */
	private Handler handler = new Handler();

	/**
	 * Static, so every instance shares it; applyPrograms shows it in the adapter while a focusable
	 * channel loads.
	 */
	private static final Vector<ContentItem> pendingPrograms = new Vector<ContentItem>();

	private boolean started = false;
	/**
	 * Set by loadMorePrograms so that onSectionSelected keeps the scroll position instead of
	 * jumping to the current program; it is cleared once the result arrives.
	 */
	private boolean loadingMore = false;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		listView = ((ListView) findViewById(AppResources.AppIdRes.epg_list));
		adapter = new ProgramListAdapter(getContext());
		adapter.setRefreshEnabled(true);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(AppResources.AppIdRes.epg_empty_view));

		LayoutAnimationController controller = new LayoutAnimationController(
				AnimationUtils.loadAnimation(listView.getContext(),
						AppResources.Anim.fade_in));
		listView.setLayoutAnimation(controller);

		setupScrollListener();
		setupTouchListener();
	}

	private void setupScrollListener() {
		scrollListener = new EndlessScrollListener(listView,
				new LoadMoreListener() {
					@Override
					public void onLoadMore() {
						Log.i("MiniEpgView", "onLoadMore()");
						loadMorePrograms();
					}
				});
		listView.setOnScrollListener(scrollListener);
	}

	private void setupTouchListener() {
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 0 is ACTION_DOWN and 1 is ACTION_UP. The parent is kept from intercepting from
				// touch-down to lift, so a scrolling ancestor cannot take over the list's drags.
				// Returning false lets the list still handle the event.
				if (event.getAction() == 0) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == 1) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
	}

	public void removeTouchListener() {
		listView.setOnTouchListener(null);
	}

	@Override
	public void update(ContentItem item) {
		if ((item instanceof EpgChannel)) {
			// A repeated channel is not added twice, but it still becomes the live channel.
			if (!containers.contains(item)) {
				containers.add((EpgChannel) item);
			}
			liveContainer = ((EpgChannel) item);
			// Before start the channel is recorded but nothing is loaded.
			if (started) {
				liveContainer.setExpanded(true);
				// A channel dated before today goes straight to loadMorePrograms, which binds the
				// day after its start date.
				if (!ScheduleUtils.isDatedBeforeToday(item)) {
					// A focusable channel shows pendingPrograms and requests fresh data
					// asynchronously; any other channel is drawn at once from its current
					// children.
					if (liveContainer.isFocusable()) {
						applyPrograms();
						loadData();
					} else {
						Vector<ContentItem> programs = getProgramList(item);
						setPrograms(programs);
						updateSelection(programs, true);
						if (!canLoadMore()) {
							Log.i("MiniEpgView",
									"update() - cannot load more!");
							this.scrollListener.disable();
						}
					}
				} else {
					Log.i("MiniEpgView",
							"update() - should load more Programs now");
					loadMorePrograms();
				}
			} else {
				Log.w("MiniEpgView",
						"update() - WARNING - you need to start MiniEpgView first!");
			}
		} else {
			Log.e("MiniEpgView", "update() - ERROR - LiveContainer expected, got: "
					+ item);
		}
	}

	private void loadData() {
		Log.i("MiniEpgView", "loadData() - " + liveContainer);
		// The provider is asked only when it accepts the channel; otherwise nothing is requested
		// and the list keeps pendingPrograms.
		if ((liveContainer.isFocusable())
				&& (epgProvider.canOpen(liveContainer)))
			epgProvider.openSection(liveContainer);
	}

	private void applyPrograms() {
		adapter.setItems(pendingPrograms);
	}

	@Override
	public void onSectionSelected(SectionSelectionListener source,
			ContentItem content, boolean fromCache) {
		Log.i("MiniEpgView", "onLoaded() - " + content);
		Vector<ContentItem> programs = getProgramList(content);
		// A load-more result clears both in-progress flags and leaves the scroll position alone. A
		// normal load also scrolls to the current program.
		if (loadingMore) {
			loadingMore = false;
			scrollListener.setLoadInProgress(false);
			setPrograms(programs);
			updateSelection(programs, false);
		} else {
			setPrograms(programs);
			updateSelection(programs, true);
		}
		if (!canLoadMore()) {
			Log.i("MiniEpgView", "... cannot load more!");
			scrollListener.disable();
		}
	}

	private boolean canLoadMore() {
		// Loading stops when the day offset of the channel's start date equals the last allowed
		// day. Example: with EPG_DAYS 7, loading stops once daysBetween returns 6. An absent
		// EPG_DAYS gives 0, so loading stops only at an offset of -1.
		int epgDays = liveContainer.getIntProperty(
				ContentItem.MetadataKey.EPG_DAYS, 0);
		int offset = TextHelper.daysBetween(Calendar
				.getInstance().getTime(), liveContainer
				.getStartDate());
		return offset != epgDays - 1;
	}

	private Vector<ContentItem> getProgramList(ContentItem item) {
		// Items that are not containers give an empty list, which clears the adapter.
		return (item instanceof ContentContainer) ? addDaySeparators(((ContentContainer) item)
				.getChildren()) : new Vector();
	}

	private void setPrograms(Vector<ContentItem> programs) {
		adapter.setExternalListener(liveContainer);
		adapter.setItems(programs);
		// The click handler is rebound with the same vector the adapter now shows, so click
		// positions index the visible rows, separators included.
		bindItemClick(programs);
	}

	private void updateSelection(Vector<ContentItem> programs, boolean select) {
		// indexOfCurrent returns -1 when no program is current. Then nothing is highlighted, but
		// setSelection and scheduleNextUpdate still receive -1, and the latter then looks at index
		// 0.
		int iOfCurrent = ScheduleUtils.indexOfCurrent(programs);
		if (iOfCurrent != -1) {
			ContentItem curItem = (ContentItem) programs
					.get(iOfCurrent);
			adapter.setSelectedItem((Program) curItem);
		}
		if (select) {
			listView.setSelection(iOfCurrent);
		}
		scheduleNextUpdate(iOfCurrent, programs);
	}

	private void bindItemClick(final Vector<ContentItem> programs) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (eventListener != null) {
					ContentItem content = (ContentItem) programs
							.get(position);
					// Separator rows take list positions too, so only Program rows reach the
					// listener.
					if ((content instanceof Program)) {
						eventListener.onUpdated(content);
					}
				}
			}
		});
	}

	private static Vector<ContentItem> addDaySeparators(
			Vector<ContentItem> programs) {
		Log.i("MiniEpgView", "addDaySeparators()");
		// Walks the programs in order and inserts a TitledProgramItem whenever the start day
		// changes; field 6 is Calendar.DAY_OF_YEAR. Example: 22:00 Mon, 23:30 Mon and 06:00 Tue
		// give [Mon header, p1, p2, Tue header, p3]. Items that are not Programs are dropped.
		Vector<ContentItem> ret = new Vector();
		Calendar cal = Calendar.getInstance();
		int lastDay = -1;
		for (ContentItem item : programs) {
			if ((item instanceof Program)) {
				cal.setTime(((Program) item).getStartTime());
				int dayOfYear = cal.get(6);
				if (lastDay != dayOfYear) {
					String date = TextHelper.formatCalendar(cal);
					Log.i("MiniEpgView", "... adding: " + date);
					ret.add(new TitledProgramItem(date));
					lastDay = dayOfYear;
				}
				ret.add(item);
			}
		}
		return ret;
	}

	private void scheduleNextUpdate(final int index,
			final Vector<ContentItem> programs) {
		// An empty list schedules nothing.
		if (programs.size() > 0) {
			Log.i("MiniEpgView", "scheduleNextCurrentProgramUpdate()");
			// When a later row exists, the timer waits until the next program's start and then
			// highlights it and recurses. Example: at 20:00, a program starting at 20:45 gives a
			// delta of 2,700,000 ms. A start time already past gives a delta of zero or less,
			// which postDelayed runs as soon as possible.
			if (index < programs.size() - 1) {
				ContentItem next = (ContentItem) programs
						.get(index + 1);
				// skip the day separator in front of the next program
				if ((next instanceof TitledProgramItem)) {
					next = (ContentItem) programs.get(index + 2);
				}
				if ((next instanceof Program)) {
					final Program nextProgram = (Program) next;
					Calendar cal = Calendar.getInstance();
					long now = cal.getTimeInMillis();
					cal.setTime(nextProgram.getStartTime());
					long startTime = cal.getTimeInMillis();
					final long delta = startTime - now;

					Log.i("MiniEpgView", "... next program: " + nextProgram);
					Log.i("MiniEpgView", "... starts in: " + delta + " ms ("
							+ TextHelper.formatMillisHms(delta) + ")");
					// Pending callbacks are cleared first, so this path never leaves more than one
					// highlight timer queued.
					this.handler.removeCallbacksAndMessages(null);
					this.handler.postDelayed(new Runnable() {
						public void run() {
							adapter.setSelectedItem((Program) nextProgram);
							adapter.notifyDataSetChanged();
							scheduleNextUpdate(index + 1, programs);
						}
					}, delta);
				}
			} else {
				// At the last known program, the scroll listener is marked busy and the next day
				// is requested if the EPG_DAYS limit allows it.
				Log.i("MiniEpgView",
						"... unable to schedule: current program is last known program!");
				this.scrollListener.setLoadInProgress(true);
				if (canLoadMore())
					loadMorePrograms();
			}
		}
	}

	private void loadMorePrograms() {
		Log.i("MiniEpgView", "loadMorePrograms()");
		if ((liveContainer != null)
				&& (epgProvider.canOpen(liveContainer))) {
			Toast toast = Toast.makeText(getContext(), getResources()
					.getString(AppResources.AppStringRes.updating),
					Toast.LENGTH_SHORT);

			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			this.loadingMore = true;
			// Binds the day after the channel's start date; a channel without a start date binds
			// the current date instead.
			Calendar cal = Calendar.getInstance();
			Date startTime = liveContainer.getStartDate();
			boolean addDays = true;
			if (startTime == null) {
				addDays = false;
				startTime = new Date();
			}
			cal.setTime(startTime);
			if (addDays) {
				// Adding to DAY_OF_YEAR rolls over month and year boundaries, so 31 December
				// becomes 1 January.
				cal.add(6, 1);
			}
			epgProvider.bindSection(liveContainer, cal.getTime());
		}
	}

	@Override
	public void start() {
		Log.i("MiniEpgView", "start()");
		// started is set before the provider listener is added, so update calls made after start
		// can load data.
		started = true;
		epgProvider.addListener(this);
		adapter.start2();
	}

	@Override
	public void stop() {
		Log.i("MiniEpgView", "stop()");
		started = false;
		// Every remembered channel is collapsed before the list is forgotten, and the pending
		// timer is removed, so no highlight fires after stop.
		unmarkContainers();
		containers.clear();
		liveContainer = null;
		adapter.stop3();
		epgProvider.reload();
		epgProvider.removeListener(this);
		handler.removeCallbacksAndMessages(null);
	}

	private void unmarkContainers() {
		for (EpgChannel EpgContainer : containers) {
			EpgContainer.setExpanded(false);
		}
	}

	public MiniEpgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void showInfo(MediaItem mi) {
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean isPersistent() {
		return true;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public void setCurtainEventListener(CurtainEventListener listener) {
		this.eventListener = listener;
	}

	@Override
	public void release() {
	}
}
