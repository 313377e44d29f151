/*
 * A custom LinearLayout, inflated from XML, that shows a media item's title and description as
 * HTML-formatted text. onFinishInflate looks up the five TextViews once the XML children exist.
 * showInfo then fills them through bindInfo, which shows the title and description when they are
 * non-empty, hides all three sub headers, and clears every text when the item has no info. The
 * other Curtain calls have no effect.
 */
package com.eldelin.fuugo.coremobile.ui.curtain;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.playback.model.MediaInfo2;
import com.eldelin.fuugo.playback.model.MediaItem;

/**
 * Shows metadata information about a {@link MediaItem}.
 */
public class VideoInfoView extends LinearLayout implements Curtain {

    /**
     * Bound in onFinishInflate and null until then, so showInfo has to be called after inflation.
     */
    private TextView header;
    private TextView subHeader1;
    private TextView subHeader2;
    private TextView subHeader3;
    private TextView body;

    //-----------------------------------------------------------------------------

    public VideoInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findViewById works here because inflation has added all the child views by the time this
        // callback runs.
        header = (TextView) findViewById(AppResources.AppIdRes.video_info_header);
        subHeader1 = (TextView) findViewById(AppResources.AppIdRes.video_info_sub_header_1);
        subHeader2 = (TextView) findViewById(AppResources.AppIdRes.video_info_sub_header_2);
        subHeader3 = (TextView) findViewById(AppResources.AppIdRes.video_info_sub_header_3);
        body = (TextView) findViewById(AppResources.AppIdRes.video_info_body);
    }

    @Override
    public void showInfo(MediaItem item) {
        // The item may be null.
        if (item != null) {
            bindInfo(item);
        }
    }

    //-----------------------------------------------------------------------------

    private void bindInfo(MediaItem item) {
        // getInfo may return null, which takes the clearing branch; that branch empties the texts
        // but leaves each view's visibility as the previous bind set it.
        MediaInfo2 info = item.getInfo();

        if (info != null) {
            // header
            String headerText = info.getTitle();
            // An empty title hides the header so it takes no space; non-empty text is parsed as
            // HTML, so tags such as <b> are rendered rather than shown as text.
            if (headerText.length() > 0) {
                header.setText(Html.fromHtml(headerText));
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }

            // sub headers
            subHeader1.setVisibility(View.GONE);
            // The sub headers are never filled from info, so on this path all three are always
            // hidden.
            subHeader2.setVisibility(View.GONE);
            subHeader3.setVisibility(View.GONE);

            // body
            String bodyText = info.getDescription();
            if (bodyText.length() > 0) {
                body.setText(Html.fromHtml(bodyText));
                body.setVisibility(View.VISIBLE);
            } else {
                body.setVisibility(View.GONE);
            }
        } else {

            // clear data.
            header.setText("");
            subHeader1.setText("");
            subHeader2.setText("");
            subHeader3.setText("");
            body.setText("");
        }
    }

    //-----------------------------------------------------------------------------


    @Override
    public void update(ContentItem item) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Always reports persistent and interactive.
     */
    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public void setCurtainEventListener(CurtainEventListener curtainEventListener) {
    }

    @Override
    public void release() {
    }
}
