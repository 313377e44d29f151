/*
 * Links a low and a high quality button to quality switching. On bind it highlights whatever
 * quality VideoFactory holds as the default. Each click highlights its own button, stores that
 * quality as VideoFactory's default, and then hands the matching content item to the listener.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import android.view.View;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.player.VideoFactory;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.playback.model.Quality;

@Deprecated
public class QualitySelector {

    /**
     * Holds the listener given to the constructor; each button click reports its selected item to
     * it.
     */
    private final QualityListener selectorView;

    public QualitySelector(QualityListener listener) {
        this.selectorView = listener;
    }

    /**
     * The initial highlight comes from VideoFactory's current default, not from the two items.
     * Each click highlights, then stores the default, then notifies, so the listener already sees
     * the new default.
     */
    public void bindButtons(final View lowButton, final View highButton, final ContentItem lowItem, final ContentItem highItem) {
        // Set selected button and video item
        highlightQuality(lowButton, highButton, VideoFactory.getDefaultQuality());

        // Add listener for low button
        lowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightQuality(lowButton, highButton, Quality.LOW);
                VideoFactory.setDefaultQuality(Quality.LOW);
                selectorView.onItemSelected(lowItem);
            }
        });

        // Add listener for high button
        highButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightQuality(lowButton, highButton, Quality.HIGH);
                VideoFactory.setDefaultQuality(Quality.HIGH);
                selectorView.onItemSelected(highItem);
            }
        });
    }

    /**
     * Only LOW and HIGH change the backgrounds: the chosen button gets the pressed shape and the
     * other gets the normal selector. Any other value leaves both buttons as they were.
     */
    public void highlightQuality(View lowButton, View highButton, Quality newQuality) {
        if (newQuality == Quality.LOW) {
            lowButton.setBackgroundResource(AppResources.AppDrawableRes.shape_button_iconized_pressed);
            highButton.setBackgroundResource(AppResources.AppDrawableRes.selector_button_iconized);
        } else if (newQuality == Quality.HIGH) {
            lowButton.setBackgroundResource(AppResources.AppDrawableRes.selector_button_iconized);
            highButton.setBackgroundResource(AppResources.AppDrawableRes.shape_button_iconized_pressed);
        }
    }

    public interface QualityListener {
        void onItemSelected(ContentItem selectedItem);
    }
}
