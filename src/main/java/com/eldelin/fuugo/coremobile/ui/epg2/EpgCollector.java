/*
 * Turns one page of channels into a flat, grid-ordered list of program items, computed on an
 * AsyncTask and delivered to a CollectListener. CollectTask fills the page up to itemsPerPage with
 * livestream fillers. It then builds a Timetable of eight three-hour PrimeTime slots per channel
 * per day and fills each slot with that channel's programs. Next it pads each slot to the same
 * length across channels, prepends title items and interleaves the channels one item at a time.
 * Cancellation is checked between steps and yields an empty list.
 */
package com.eldelin.fuugo.coremobile.ui.epg2;

import android.os.AsyncTask;
import android.util.Log;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.Program;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/** 
 * Class used to collect program (items) from the list of channels provided in
 * an EpgPageData instance.
 */
public class EpgCollector {
	
	/**
	 * "EEE" gives the abbreviated weekday name in the default locale, used in the first channel's
	 * slot labels such as "Mon 6-9".
	 */
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
	
	public EpgCollector() {
		
	}
	
	/**
	 * Each call starts a new task; the listener hears onCollectFinished, or onCollectCancelled if
	 * the task is cancelled.
	 */
	public void collectAsync(EpgPageData epgPage, CollectListener listener) {
		new CollectTask(listener).execute(epgPage);
	}
	
	public static boolean hasEpgDays(ContentItem channel) {
		// A missing EPG_DAYS reads as 0 and gives false; any non-zero value, negative included,
		// gives true.
		int days = channel.getIntProperty(MetadataKey.EPG_DAYS, 0);
		boolean result = (days!=0);
		return result;
	}
	
	/**
	 * Build a Timetable instance for a given collection of Epg-enabled channels and the collection of dates provided.
	 */
	private static Timetable buildTimetable(Vector<ContentItem> channels, Vector<Date> days) {
		// we'll use this Vector to generate a Timetable
		Vector<ChannelSchedule> schedules = new Vector<ChannelSchedule>();
		// Each channel gets its own PrimeTime objects, so programs added to one channel's slot
		// never show up in another's.
		for (ContentItem channel : channels) {
			Vector<PrimeTime> primeTimes = new Vector<PrimeTime>();
			
			for (Date day : days) {
				primeTimes.addAll(buildPrimeTimes(day));
			}
			
			schedules.add(new ChannelSchedule(channel, primeTimes));
		}
		
		return new Timetable(schedules, days);
	}
	
	/**
	 * Build a Timetable instance covering today+extraDays upcoming days starting from the time now.
	 */
	private static Timetable buildTimetableForDays(Vector<ContentItem> channels, int extraDays) {
		// prepare the perimeter of our query
		Vector<Date> days = new Vector<Date>();
		
		// insert current day
		Date now = new Date(System.currentTimeMillis());
		// Every day keeps the current time of day, and buildPrimeTimes snaps slot bounds to whole
		// hours.
		days.add(now);
		
		// add extraDays days
		Calendar calendar = null;
		Date tmp = now;
		for (int i = 0; i < extraDays; i++) {
			calendar = Calendar.getInstance();
			calendar.setTime(tmp);
			// Adding one to DAY_OF_MONTH relies on the lenient default Calendar to roll over, e.g.
			// 31 January plus one becomes 1 February.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
			tmp = calendar.getTime();
			days.add(tmp);
		}
		
		// hand over to buildTimetable() to get a Timetable instance
		return buildTimetable(channels, days);
	}
	
	private static Vector<PrimeTime> buildPrimeTimes(Date forDay) {
		Vector<PrimeTime> primeTimes = new Vector<PrimeTime>();
		
		int start = 0;
		StringBuffer buffer = new StringBuffer();
		Date today = atHour(forDay, 0);
		Date startDate = today;
		// Trace: i=0 gives range "0-3" from 00:00 to 03:00, and i=7 gives "21-24" ending at
		// atHour(forDay, 24), which the lenient Calendar turns into 00:00 of the next day.
		for (int i = 0; i < PrimeTime.slotIndices.length; i++) {
			buffer.append(start);
			buffer.append("-");
			start += 3;
			buffer.append(start);
			
			// create primeTimes for today
			Date endDate = atHour(forDay, start);
			primeTimes.add(new PrimeTime(buffer.toString(), PrimeTime.slotIndices[i], startDate.getTime(), endDate.getTime(), forDay, startDate, endDate));
			buffer.delete(0, buffer.length());
			// Each slot's end Date becomes the next slot's start, so the eight slots tile the day
			// with no gap.
			startDate = endDate;
		}
		
		return primeTimes;
	}
	
	/**
	 * Returns a new Date on the same calendar day at hour:00:00.000 in the default time zone.
	 */
	private static Date atHour(Date day, int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
	
	/**
	 * Class used as a unit of collecting Programs for a given ContentItem instance.
	 */
	private static class ChannelSchedule {
		
		public final ContentItem channel;
		public final Vector<PrimeTime> primeTimes;
		
		/**
		 * Stays null until assemble() runs; hasPrograms and pollProgram throw
		 * IllegalStateException before then.
		 */
		public Vector<ContentItem> assembled;
		
		public ChannelSchedule(ContentItem channel, Vector<PrimeTime> primeTimes) {
			super();
			
			this.channel = channel;
			this.primeTimes = primeTimes;
		}
		
		/**
		 * Matches by Date equality against the Date objects from the shared days vector, and
		 * returns null when nothing matches.
		 */
		public PrimeTime findPrimeTime(int slotIndex, Date day) {
			PrimeTime result = null;
			for (PrimeTime primeTime : primeTimes) {
				if (primeTime.day.equals(day)) {
					if (primeTime.slot == slotIndex) {
						result = primeTime;
						break;
					}
				}
			}
			return result;
		}
		
		/**
		 * Concatenates the slot lists in day order, then slot order, so a channel's items run
		 * chronologically; a second call rebuilds the list from scratch.
		 */
		public void assemble() {
			assembled = new Vector<ContentItem>();
			for (PrimeTime primeTime : primeTimes) {
				assembled.addAll(primeTime.programs);
			}
		}
		
		boolean hasPrograms() {
			if (this.assembled==null) {
				throw new IllegalStateException("You must assemble Programs first!");
			}
			
			return !this.assembled.isEmpty();
		}
		
		public ContentItem pollProgram() {
			if (this.assembled==null) {
				throw new IllegalStateException("You must assemble Programs first!");
			}
			// Vector.firstElement throws NoSuchElementException on an empty list, so callers check
			// hasPrograms first.
			ContentItem program = this.assembled.firstElement();
			this.assembled.remove(0);
			return program;
		}
		
	}
	
	/**
	 * Class used to collate the available Programs for a given Prime Time "slot"
	 */
	private static class PrimeTime {
		
		public static final int[] slotIndices;
		static {
			// slotIndices[i] equals i, and buildPrimeTimes derives each slot's hour range from the
			// array position, so the length fixes eight slots per day.
			slotIndices = new int[8];
			slotIndices[0] = 0; // between 00:00 and 03:00
			slotIndices[1] = 1; // between 03:00 and 06:00
			slotIndices[2] = 2; // between 06:00 and 09:00
			slotIndices[3] = 3; // between 09:00 and 12:00
			slotIndices[4] = 4; // between 12:00 and 15:00
			slotIndices[5] = 5; // between 15:00 and 18:00
			slotIndices[6] = 6; // between 18:00 and 21:00
			slotIndices[7] = 7; // between 21:00 and 00:00
		}
		
		private final String range;
		private final int slot;
		@Deprecated
		private final long startMillis;
		@Deprecated
		private final long endMillis;
		private final Date day;
		private final Date start;
		private final Date end;
		
		private Vector<ContentItem> programs = new Vector<ContentItem>();
		
		PrimeTime(String range, int slot, long startMillis, long endMillis, Date day, Date start, Date end) {
			super();
			
			this.range = range;
			this.slot = slot;
			this.startMillis = startMillis;
			this.endMillis = endMillis;
			this.day = day;
			this.start = start;
			this.end = end;
		}
		
		@Override
		public String toString() {
			return "PrimeTime@day="+day+", range="+range;
		}
		
		public void addProgram(Program program) {
			programs.add(program);
		}
		
		/**
		 * Appends placeholders until the list reaches size and does nothing when it is already at
		 * or above it, e.g. one program with size 3 gets two placeholders.
		 */
		public void padTo(int size) {
			if (programs.size() < size) {
				while (true) {
					programs.add(new PlaceholderProgramItem());
					if (programs.size()==size) {
						// we reached our goal
						break;
					}
				}
			}
		}
		
		public void prependTitle(String title) {
			// Empty slots get no title, so a slot empty on every channel stays empty.
			if (programs.size()>0) {
				programs.insertElementAt(new TitledProgramItem(title), 0);
			}
		}
		
		public int getProgramCount() {
			return programs.size();
		}
	}
	
	/**
	 * Class used to collate the "Prime Times" for a given collection of ContentItems and
	 * timeframe. 
	 */
	private static class Timetable {
		
		private Vector<Date> days;
		
		private final Vector<ChannelSchedule> schedules;
		
		Timetable(Vector<ChannelSchedule> schedules, Vector<Date> days) {
			super();
			// The vector is copied but its Date elements are shared, which keeps findPrimeTime's
			// equality match working.
			this.days = new Vector<Date>();
			
			this.schedules = schedules;
			
			this.days.addAll(days);
		}
		
		/**
		 * Matches channels by numeric id, and the first match wins; returns null if no schedule
		 * has that id.
		 */
		public Vector<PrimeTime> primeTimesFor(ContentItem channel) {
			Vector<PrimeTime> result = null;
			for (ChannelSchedule schedule : schedules) {
				if (schedule.channel.getNumericId()==channel.getNumericId()) {
					result = schedule.primeTimes;
					break;
				}
			}
			return result;
		}
		
		/**
		 * For each day and slot, every channel's list is padded to the largest count any channel
		 * has there, e.g. counts 3, 1, 0 become 3, 3, 3. Every schedule comes from the same days
		 * vector, so findPrimeTime finds a slot for each channel.
		 */
		public void padSlots() {
			int max = 0;
			int slotIndex = 0;
			Vector<Date> reference = this.days;
			PrimeTime slot = null;
			for (Date day : reference) {
				for (int i = 0; i < PrimeTime.slotIndices.length; i++) {
					slotIndex = PrimeTime.slotIndices[i];
					
					// 1st pass: find out number of items
					max = maxCountAt(slotIndex, day);
					
					// 2nd pass: pad PrimeTime instances to match max
					if (max>0) {
						for (ChannelSchedule schedule : schedules) {
							slot = schedule.findPrimeTime(slotIndex, day);
							if (slot.getProgramCount()<max) {
								slot.padTo(max);
							}
						}
					}
				}
			}
		}
		
		/**
		 * In each channel, every non-empty slot after its first non-empty one gets a title item.
		 * The first channel's title is weekday plus range and the others get an empty title.
		 * Example counts 0, 2, 2: the first two slots stay untitled and the third becomes 3 items.
		 * Padding has already equalized the counts, so all channels insert titles in the same
		 * slots.
		 */
		public void labelPrimeTimeLines() {
			boolean first = true;
			boolean labeled = false;
			for (ChannelSchedule schedule : schedules) {
				labeled = false;
				for (PrimeTime primeTime : schedule.primeTimes) {
					if (labeled) {
						String day = first ? dayFormat.format(primeTime.day) + " " + primeTime.range : "";
						primeTime.prependTitle(day);
					}
					labeled = primeTime.getProgramCount()>0 ? true : labeled;
				}
				// Clears first after the first schedule, so only that channel carries weekday
				// labels.
				first = first ? false : first;
			}
		}
		
		private int maxCountAt(int slotIndex, Date day) {
			int max = 0;
			int count = 0;
			for (ChannelSchedule schedule : schedules) {
				PrimeTime slot = schedule.findPrimeTime(slotIndex, day);
				count = slot.getProgramCount();
				max = count > max ? count : max;
			}
			return max;
		}
	}
	
	/**
	 * collectPrograms runs off the main thread, while onPostExecute and onCancelled deliver on the
	 * main thread.
	 */
	private static class CollectTask extends AsyncTask<EpgPageData, Object, Vector<ContentItem>> {
		
		/**
		 * Held weakly so a pending task does not keep the listener alive; if it has been cleared,
		 * the result is logged and dropped.
		 */
		private final WeakReference<CollectListener> listenerRef;
		
		public CollectTask(CollectListener listener) {
			super();
			listenerRef = new WeakReference<CollectListener>(listener);
		}

		@Override
		protected Vector<ContentItem> doInBackground(EpgPageData... params) {
			return collectPrograms(params);
		}
		
		@Override
		protected void onCancelled(Vector<ContentItem> result) {
			deliverCancelled(result);
		}
		
		@Override
		protected void onPostExecute(Vector<ContentItem> result) {
			deliverResult(result);
		}
		
		protected Vector<ContentItem> collectPrograms(EpgPageData... params) {
			long t0 = System.currentTimeMillis();
			// Only the first page passed to execute is used.
			EpgPageData pageData = params[0];
			int pageNumber = pageData.pageNumber;
			Log.i("NewsPaperEpgCollector", "doInBackground() - page: "+pageNumber);
			
			Vector<ContentItem> result = new Vector<ContentItem>();
			
			Vector<ContentItem> items = new Vector<ContentItem>();
			items.addAll(pageData.getItems());
			
			int itemsFound = items.size();
			int itemsPerPage = pageData.getItemsPerPage();
			// Example: 3 channels and 5 per page add 2 LivestreamProgramItem fillers, whose slots
			// end up holding only placeholders and empty titles.
			if (itemsFound < itemsPerPage) {
				int diff = itemsPerPage - itemsFound;
				for (int i = 0; i < diff; i++) {
					items.add(new LivestreamProgramItem());
				}
			}
			
			// 1. use channels to generate a timetable of available Prime Time(s)
			Log.i("NewsPaperEpgCollector", "page: "+pageNumber+" - step 1: create Prime Timetable");
			// slot 1 covers only today, and slot 3 covers today plus two more days.
			Timetable timetable = buildTimetableForDays(items, pageData.getSlot() - 1);
			if (isCancelled()) {
				return new Vector<ContentItem>();
			}
			
			// 2. for each PrimeTime of each channel, add the programs it covers
			Log.i("NewsPaperEpgCollector", "page: "+pageNumber+" - step 2: get Programs for each Prime Time slot");
			Vector<PrimeTime> primeTimeLines;
			Vector programs;
			boolean found = false;
			for (ContentItem item : items) {
				Log.i("NewsPaperEpgCollector", "page: "+pageNumber+" ... processing: "+item.getProperty(MetadataKey.TITLE));
				primeTimeLines = timetable.primeTimesFor(item);
				// Only EpgChannel items are asked for programs, so other items keep empty slots.
				if (item instanceof EpgChannel) {
					EpgChannel epgChannel = (EpgChannel)item;
					for (PrimeTime primeTime : primeTimeLines) {
						programs = epgChannel.getProgramsBetween(primeTime.start, primeTime.end);
						Log.i("NewsPaperEpgCollector", "page: "+pageNumber+" ... ... prime time: "+primeTime+" has "+programs.size()+" programs");
						// found turns true once any slot of any channel gets a program, and stays
						// true.
						found = programs.isEmpty() ? found : true;
						for (int i = 0; i < programs.size(); i++) {
							primeTime.addProgram((Program)programs.get(i));
						}
					}
				} else {
					Log.i("NewsPaperEpgCollector", "page: "+pageNumber+" ... ... livestream placeholder!");
				}
			}
			if (isCancelled()) {
				return new Vector<ContentItem>();
			}
			
			// 3. add some placeholder to each PrimeTime so that everyone will have the same number of items
			if (found) {
				Log.i("NewsPaperEpgCollector", "page: "+pageNumber+" - step 3: add placeholders");
				timetable.padSlots();
				if (isCancelled()) {
					return new Vector<ContentItem>();
				}
				
				// 4. configure PrimeTime lines
				Log.i("NewsPaperEpgCollector", "page: "+pageNumber+" - step 4: configure Prime Time Line");
				timetable.labelPrimeTimeLines();
				if (isCancelled()) {
					return new Vector<ContentItem>();
				}
			} else {
				Log.i("NewsPaperEpgCollector", "page: "+pageNumber+" - step 3: didn't find any programs, skipping");
			}
			if (isCancelled()) {
				return new Vector<ContentItem>();
			}
			
			// 5. now we can rearrange it
			if (found) {
				Log.i("NewsPaperEpgCollector", "page: "+pageNumber+" - step 6: rearrange ProgramItems");
				Vector<ChannelSchedule> schedules = timetable.schedules;
				for (ChannelSchedule schedule : schedules) {
					schedule.assemble();
				}
				boolean done = false;
				// Each pass appends the next item of every channel in channel order, e.g.
				// A=[a1,a2] and B=[p,b1] give a1, p, a2, b1. The loop ends after the first pass
				// that finds an empty schedule, and equal list lengths mean that happens once all
				// are drained.
				while (!done) {
					// one pass takes the next program of every channel that still has one
					for (ChannelSchedule schedule : schedules) {
						if (schedule.hasPrograms()) {
							result.add(schedule.pollProgram());
						} else {
							done = true;
						}
					}
				}
			}
			if (isCancelled()) {
				return new Vector<ContentItem>();
			}
			
			Log.i("NewsPaperEpgCollector", "page: "+pageNumber+" - task took: "+(System.currentTimeMillis()-t0)+"ms");
			
			return result;
		}
		
		protected void deliverResult(Vector<ContentItem> result) {
			if (listenerRef.get()!=null) {
				listenerRef.get().onCollectFinished(result);
			} else {
				Log.i("NewsPaperEpgCollector", "onPostExecute() - listener not available, discard results");
			}
		}
		
		/**
		 * onCancelled receives the empty list, but the listener is only told that the task was
		 * cancelled.
		 */
		protected void deliverCancelled(Vector<ContentItem> result) {
			if (listenerRef.get()!=null) {
				listenerRef.get().onCollectCancelled();
			} else {
				Log.i("NewsPaperEpgCollector", "onCancelled() - listener not available, discard results");
			}
		}
		
	}
	
	public interface CollectListener {
		public void onCollectFinished(Vector<ContentItem> data);
		public void onCollectCancelled();
	}
	
}
