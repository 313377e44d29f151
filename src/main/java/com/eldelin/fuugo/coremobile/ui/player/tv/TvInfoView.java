/*
 * Fills a header, a sub-header and an image with details of the item being played, taking
 * different paths for EPG channels and for other content. setInfo keeps the item for refresh and
 * sends an EpgChannel to loadData. loadData either asks the MediaItemLoader to open the channel
 * and waits for onSectionSelected, or shows the channel straight away; any other item goes
 * directly to setVodInfo. For a channel, the sub-header shows the current program title found by
 * ScheduleUtils, and the header puts the logical channel number in front when one is present.
 * onMeasure widens the image to match an aspect ratio supplied through setBitmapAspectRatio.
 */
package com.eldelin.fuugo.coremobile.ui.player.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.utils.Size;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Presents channel or VOD info to the user during playback.
 * Loads any additional data required.
 */
@Deprecated
public class TvInfoView extends LinearLayout implements SectionSelectionListener
{

    private TextView headerText;
    private TextView subHeaderText;
    private ImageView imageView;
    /**
     * Loader shared across calls; this view registers itself as a listener only for the span of
     * one open.
     */
    private SectionController loader = new MediaItemLoader();
    /**
     * Last item passed to setInfo, replayed by refresh().
     */
    private ContentItem info;

    /**
     * Width-to-height ratio for the image; while it is null, the image keeps its layout width.
     */
    private Size aspectRatio;

    public TvInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Child views are looked up here, so setInfo and onMeasure depend on inflation having
        // finished.
        headerText = (TextView) findViewById(AppResources.AppIdRes.video_info_header);
        subHeaderText = (TextView) findViewById(AppResources.AppIdRes.video_info_sub_header_1);
        imageView = (ImageView) findViewById(AppResources.AppIdRes.video_info_image);
    }


    public void setInfo(ContentItem info)
    {
        this.info = info;
        if (info instanceof EpgChannel)
        {
            loadData((EpgChannel) info);
        }
        else
        {
            setVodInfo(info);
        }
    }


    public void setBitmapAspectRatio(Size size)
    {
        Log.i("TvInfoView", "setBitmapAspectRatio() - " + size);
        this.aspectRatio = size;
    }


    private void loadData(EpgChannel item)
    {
        Log.i("TvInfoView", "loadData() - " + item);

        // Marks the channel expanded before loading; setLiveInfo sets it back to false.
        item.setExpanded(true);

        // Focusable channels are loaded through the loader and shown later in onSectionSelected,
        // and nothing is shown if canOpen refuses. Non-focusable channels are shown at once from
        // the children they already hold.
        if (item.isFocusable())
        {
            if (loader.canOpen(item))
            {
                loader.addListener(this);
                loader.openSection(item);
            }
        }
        else
        {
            setLiveInfo(item);
        }
    }

    @Override
    public void onSectionSelected(SectionSelectionListener selectionListener, ContentItem data, boolean contentChanged)
    {
        Log.i("TvInfoView", "onLoaded() - " + data);

        // The listener is removed once the result arrives, so later opens by the shared loader do
        // not call back into this view.
        loader.reload();
        loader.removeListener(this);

        // The loaded item is cast back to EpgChannel, so the loader must deliver one.
        setLiveInfo((EpgChannel) data);
    }


    private void setLiveInfo(EpgChannel data)
    {
        data.setExpanded(false);
        // Cleared first, so a channel with no EPG or no current program does not keep the previous
        // program title.
        subHeaderText.setText("");

        Vector<ContentItem> records = data.getChildren();
        // It's possible to get no records if the channel doesn't have an EPG
        if (records.size() > 0)
        {
            Log.i("TvInfoView", "setLiveInfo() - Programs: " + records.size());

            // Find the current Program
            int index = ScheduleUtils.indexOfCurrent(records);
            // A negative index leaves the sub-header empty and only logs a warning.
            if (index > -1)
            {
                ContentItem currentItem = records.get(index);
                String title = currentItem.getProperty(ContentItem.MetadataKey.TITLE);
                subHeaderText.setText(title);
            }
            else
            {
                Log.w("TvInfoView", "setLiveInfo() - WARNING - couldn't find current Program");
            }
        }
        else
        {
            Log.i("TvInfoView", "setLiveInfo() - no Programs");
        }

        String number = data.getProperty(ContentItem.MetadataKey.LOGICAL_NUMBER);
        // With number "5" and title "News" the header reads "5. News"; an empty number shows the
        // title alone.
        String header = number.isEmpty() ? data.getProperty(ContentItem.MetadataKey.TITLE) :
                number + ". " + data.getProperty(ContentItem.MetadataKey.TITLE);
        headerText.setText(header);
        // Loads the channel icon without reading Picasso's memory cache, and falls back to the
        // default background drawable on failure.
        Picasso.with(getContext())
                .load(data.getImageUrl2(ContentItem.ImageType.ICON))
                .skipMemoryCache()
                .error(AppResources.AppDrawableRes.default_background)
                .into(imageView);

    }


    private void setVodInfo(ContentItem data)
    {
        headerText.setText(data.getProperty(ContentItem.MetadataKey.TITLE));
        subHeaderText.setText("");
        // Non-channel items use the thumbnail image instead of the icon and get no sub-header.
        Picasso.with(getContext())
                .load(data.getImageUrl2(ContentItem.ImageType.THUMBNAIL))
                .skipMemoryCache()
                .error(AppResources.AppDrawableRes.default_background)
                .into(imageView);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Claims the full size given by both specs, whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        if (aspectRatio != null)
        {
            // For example, a 16 by 9 ratio with an image height of 90 gives a width of (16 / 9) *
            // 90 = 160.
            double rm_aspect = (double) aspectRatio.width / aspectRatio.height;
            int imageHeight = imageView.getMeasuredHeight();
            int imageWidth = (int) (rm_aspect * imageHeight);
            imageView.getLayoutParams().width = imageWidth;
        }
        // The second measure pass lets the image's new layout width take effect within this
        // layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // be sure to call this again after setting the
        // width!
    }

    public void refresh()
    {
        // Before any setInfo call this does nothing.
        if (info != null)
        {
            setInfo(info);
        }
    }
}
