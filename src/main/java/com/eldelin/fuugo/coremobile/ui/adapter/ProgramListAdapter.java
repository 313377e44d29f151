/*
 * Binds a mixed list of section titles and programs to rows, using a separator layout for
 * TitledProgramItem entries and a program layout for Program entries, and reuses the holder cached
 * on each recycled view. Selected programs get a highlight and a progress bar only while
 * refreshing is enabled. In that mode start2 reposts a redraw on the handler every minute until
 * stop3 removes its callbacks, so the bar advances. A play icon on the time line marks programs
 * that began within the buffer window read from the channel given to setExternalListener, when the
 * shared static play icon switch is on.
 */
package com.eldelin.fuugo.coremobile.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.epg2.TitledProgramItem;
import com.eldelin.fuugo.utils.TextHelper;

import java.util.Calendar;
import java.util.Vector;

/**
 * An adapter for showing a list of programs or program titles. Also shows a progress bar
 * for the selected program while refreshing is enabled.
 *
 */
public class ProgramListAdapter extends MediaItemAdapter {

    /**
     * Gates both the once-a-minute redraw in start2 and the selected-row highlight in
     * getProgramView; it must be set before start2 for the redraw to be scheduled.
     */
    private boolean refreshEnabled = false;
    /**
     * Checked with contains, so by equals, against each bound Program; a row is highlighted only
     * if its program is in here and refreshEnabled is true.
     */
    private Vector<ContentItem> selectedItems = new Vector<ContentItem>();
    private Handler refreshHandler = new Handler();
    private boolean showDescription = true;
    private EpgChannel settings = null;
    /**
     * Width in milliseconds of the window before now in which a started program gets the play
     * icon; 0 until setExternalListener reads it, and 0 turns the icon logic off.
     */
    private int bufferSize = 0;

    /**
     * Static, so it switches the play icon for every instance of this adapter at once.
     */
    public static void setPlayIconEnabled(boolean enabled){
        ProgramListAdapter.playIconEnabled = enabled;
    }
    private static boolean playIconEnabled = false;

    public ProgramListAdapter(Context context) {
        super(context);
    }

    public void setRefreshEnabled(boolean refreshEnabled){
        this.refreshEnabled = refreshEnabled;
    }

    /**
     * Requires a non-null channel; only its buffer size property is read here, defaulting to 0
     * when the property is absent.
     */
    public void setExternalListener(EpgChannel setting){
        this.settings = setting;
        bufferSize = this.settings.getIntProperty(ContentItem.MetadataKey.NDVR_BUFFER_SIZE,0);
    }
    public void setSelectedItem(Program program){
        selectedItems.clear();
        selectedItems.add(program);
    }

    /**
     * Keeps the caller's vector rather than a copy, so a later setSelectedItem clears and refills
     * that same vector.
     */
    public void setSelectedItems(Vector<ContentItem> items){
        this.selectedItems = items;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    @Override
    public void start2() {
        super.start2();
        // Checked only here, so enabling refresh after start2 has run does not begin the redraws.
        if(refreshEnabled)
            scheduleRefresh();
    }

    // Redraws the list once a minute until stopped
    private void scheduleRefresh(){
        refreshHandler.postDelayed(new Runnable() {

            public void run() {
                // Redrawing rebinds every visible row, which recomputes progress from the current
                // time and re-evaluates the play icon window.
                ProgramListAdapter.this.notifyDataSetChanged();
                // Reposts itself each time, so the chain keeps running until stop3 clears the
                // handler.
                scheduleRefresh();
            }
        }, (long)60e3);
    }
    @Override
    public void stop3(){
        super.stop3();
        // Passing null removes every pending callback and message on this handler, which ends the
        // refresh chain.
        refreshHandler.removeCallbacksAndMessages(null);
    }

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ContentItem item = items.get(position);
		// Type 0 is the separator layout and 1 the program layout, within the count of 2 above, so
		// a recycled view handed to getView always matches the row's kind.
		return item instanceof TitledProgramItem ? 0 : 1; 
	}
	
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Pick an item view based on type
        ContentItem item = items.get(position);
        if (item instanceof TitledProgramItem) {
            view = getSeparatorView(convertView, item);
        }else if (item instanceof Program) {
            view = getProgramView(convertView, (Program)item);
        }else {
        	view = null;
		}

        return view;
    }

    private static class SeparatorViewHolder{
        TextView titleView;
    }
    private View getSeparatorView(View convertView, ContentItem item){
        SeparatorViewHolder holder;
        View view;
        // A null convertView means there is no recycled row; otherwise the view type guarantees
        // its tag is a SeparatorViewHolder.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(AppResources.AppLayoutRes.adapter_separator, null);

            holder = new SeparatorViewHolder();
            holder.titleView = (TextView) view.findViewById(AppResources.AppIdRes.adapter_separator_title);
            view.setTag(holder);
        }else {
            view = convertView;
            holder = (SeparatorViewHolder)view.getTag();
        }
        String title = item.getProperty(ContentItem.MetadataKey.TITLE);
        holder.titleView.setText(title);

        return view;
    }

    private static class ProgramViewHolder{
        View root;
        ProgressBar progressBar;
        TextView titleView;
        TextView timeView;
        TextView descriptionView;
    }
    private View getProgramView(View convertView, Program program){
        ProgramViewHolder holder;
        View view;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(AppResources.AppLayoutRes.adapter_epg, null);

            holder = new ProgramViewHolder();
            holder.root = view;

            holder.titleView = (TextView) view.findViewById(AppResources.AppIdRes.adapter_media_item_primary_text);
            holder.timeView = (TextView) view.findViewById(AppResources.AppIdRes.adapter_media_item_secondary_text);
            holder.descriptionView = (TextView)view.findViewById(AppResources.AppIdRes.adapter_media_item_tertiary_text);
            holder.progressBar = (ProgressBar)view.findViewById(AppResources.AppIdRes.adapter_epg_program_progress);
            view.setTag(holder);
        }else {
            view = convertView;
            holder = (ProgramViewHolder)view.getTag();
        }

        if(refreshEnabled && selectedItems.contains(program)){

            holder.root.setActivated(true);
            holder.progressBar.setVisibility(View.VISIBLE);
            // The bar works in milliseconds: a 90-minute program gets a max of 90 * 60000 =
            // 5,400,000, and its progress is the time elapsed since the program started.
            holder.progressBar.setMax((int)(program.getDurationMinutes() * 60000L));
            holder.progressBar.setProgress(ScheduleUtils.millisSinceStart(program));
        }else {

            holder.root.setActivated(false);
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.titleView.setText(program.getProperty(ContentItem.MetadataKey.TITLE));
        // show the program metadata
        holder.descriptionView.setText(program.getProperty(ContentItem.MetadataKey.DESCRIPTION));

        // Blocked programs keep their row height through INVISIBLE rather than GONE. The
        // placeholder text below keeps the layout size stable. Only they lack start and end times.
        if(!program.isBlocked()){
            // Shows the range as start, a dash, then end, each formatted by TextHelper.formatTime.
            holder.timeView.setText(TextHelper.formatTime(program.getStartTime())
                    + " - " + TextHelper.formatTime(program.getEndTime()));
            holder.titleView.setVisibility(View.VISIBLE);
            holder.timeView.setVisibility(View.VISIBLE);
            if (showDescription) {
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
            // Example: with a buffer of 3,600,000 ms and now at 20:00, a program that started at
            // 19:15 falls within [19:00, 20:00) and gets the icon, while one starting at 20:00 or
            // later, or before 19:00, gets none.
            if(bufferSize>0 && playIconEnabled){
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long  startTime = program.getStartTime().getTime();
                if( startTime>=currentTime-bufferSize && startTime<currentTime){
                    holder.timeView.setCompoundDrawablesWithIntrinsicBounds(AppResources.AppDrawableRes.icon_play,0,0,0);
                }else{
                    holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }else {
            holder.root.setBackgroundColor(Color.TRANSPARENT);  //TODO shall we use a resource color ?
            holder.titleView.setVisibility(View.INVISIBLE);
            holder.timeView.setVisibility(View.INVISIBLE);

            // With descriptions off, the description is GONE in both branches, so blocked and
            // normal rows keep the same height in either mode.
            if (showDescription) {
                holder.descriptionView.setVisibility(View.INVISIBLE);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
            holder.titleView.setText("bogus");
            holder.descriptionView.setText("bogus");
            holder.timeView.setText("bogus");
        }

        return view;
    }

}
