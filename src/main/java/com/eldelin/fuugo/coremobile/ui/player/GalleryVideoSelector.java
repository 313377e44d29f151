/*
 * A section gallery reused as a player media list. After inflation it dims unselected tiles,
 * applies the video selector background and hides the section title. Visibility and animation
 * calls from the media list interface are passed straight to the view.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.sections.GallerySectionLayout;

@Deprecated
public class GalleryVideoSelector extends GallerySectionLayout implements MediaListView {

    public GalleryVideoSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String toString() {
        return "GalleryVideoSelector@Section=" + getSection();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The integer resource is read as hundredths, so a value of 40 gives an unselected alpha
        // of 0.4f.
        setUnselectedAlpha(getResources().getInteger(AppResources.AppIntegerRes.gallery_unselected_alpha) / 100f);
        setBackgroundResource(AppResources.AppDrawableRes.background_player_control_video_selector);
        setTitleVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden selector gives up its layout space.
            setVisibility(GONE);
        }
    }

    @Override
    public void startAnimation2(Animation animation) {
        startAnimation(animation);
    }
}
