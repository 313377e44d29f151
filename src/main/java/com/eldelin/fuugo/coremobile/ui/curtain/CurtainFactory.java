/*
 * Builds a row of tab-like buttons, each paired with the Curtain content it reveals, from an
 * ordered list of requested curtain types. createCurtains walks the requests in order and hands
 * each one to createCurtain, which dispatches on CurtainType to one per-type builder. Every
 * builder except the settings one inflates a shared tab button layout plus a type-specific content
 * layout; settings instead gets an image button and an EmptyCurtain. A spaced flag, false for the
 * entry that is the list's last element, decides whether the button gets a small right margin.
 * Results come back as CurtainItem pairs in the same order as the requests.
 */
package com.eldelin.fuugo.coremobile.ui.curtain;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.playback.model.MediaItem;

import java.util.Vector;

/**
 * Create Curtains looking at {@link CurtainType} of the input parameters.
 */
@Deprecated
public class CurtainFactory {

    /**
     * Structure holding view with the corresponding UI component
     * that should be attached to the layout, and the {@link Curtain} implementation behind it.
     */
    public static class CurtainItem {
        /**
         * Root view that should be attached to a layout.
         */
        public final View view;

        /**
         * The Curtain implementation shown for this item.
         */
        public final Curtain curtain;

        /**
         * Stores both references as given, with no checks, so either may be null; in every builder
         * below the view is the button and the curtain is a separate content view.
         */
        public CurtainItem(View view, Curtain curtain) {
            this.view = view;
            this.curtain = curtain;

        }

        @Override
        public String toString() {
            // Reports only the curtain, not the button view.
            return "CurtainItem@item=" + curtain;
        }
    }

    /**
     * Parameters used when creating a Curtain
     */
    public static class CurtainBuilderParams {
        /**
         * Selects the builder in createCurtain; a type with no branch there, such as SHARE, makes
         * createCurtain throw.
         */
        public final CurtainType type;

        /**
         * May be <code>null</code>.
         */
        public final ContentItem mediaItem;

        /**
         * Leaves mediaItem null, which is fine for every type except WEBVIEW, whose builder reads
         * the title from mediaItem.
         */
        public CurtainBuilderParams(CurtainType type) {
            this.type = type;
            mediaItem = null;
        }

        public CurtainBuilderParams(CurtainType type, ContentItem mediaItem) {
            this.type = type;
            this.mediaItem = mediaItem;
        }

        @Override
        public String toString() {
            // This text ends up in the UnsupportedOperationException message thrown by
            // createCurtain for unhandled types.
            return "CurtainBuilderParams@type=" + type + ", MediaItem=" + mediaItem;
        }
    }

    /**
     * Settings for creating {@link TwitterView} curtains.
     */
    public static class TwitterCurtainParams extends CurtainBuilderParams {
        /**
         * createTwitterCurtain never receives this value, because createCurtain passes only the
         * context and the spaced flag to it.
         */
        public final ModuleController twitterItem;

        public TwitterCurtainParams(ModuleController twitterItem) {
            // Always TWITTER with no media item.
            super(CurtainType.TWITTER, null);
            this.twitterItem = twitterItem;
        }
    }

    /**
     * @param context
     * @return an empty collection if an empty collection is passed.
     */
    public static Vector<CurtainItem> createCurtains(
            Context context, Vector<CurtainBuilderParams> collection) {

        // A new Vector per call; an empty input skips the loop and returns it empty, so
        // lastElement, which throws on an empty Vector, is never reached.
        Vector<CurtainItem> items = new Vector<CurtainItem>();

        for (CurtainBuilderParams curtainItemType : collection) {
            // knows the end (last index)
            boolean spaced = true;
            // Compares by reference against the final element, so for [A, B, C] only C is built
            // unspaced; if the same params instance also appears earlier in the list, those
            // entries are unspaced too.
            if (curtainItemType == collection.lastElement()) {
                spaced = false;
            }
            // An exception from createCurtain, for example for an unhandled type, propagates out
            // and the items built so far are dropped.
            CurtainItem item = createCurtain(context, curtainItemType, spaced);
            items.add(item);
        }

        return items;
    }


    private static CurtainItem createCurtain(
            Context context, CurtainBuilderParams params, boolean spaced) {

        CurtainItem item = null;

        // Each branch calls exactly one builder; the WEBVIEW branch reads the item's TITLE for the
        // button text, so WEBVIEW params need a non-null mediaItem.
        if (params.type == CurtainType.VIDEO_INFO) {
            item = createVideoInfoCurtain(context, spaced);
        } else if (params.type == CurtainType.MINI_EPG) {
            item = createMiniEpgCurtain(context, spaced);
        } else if (params.type == CurtainType.SETTINGS) {
            item = createSettingsCurtain(context, spaced);
        } else if (params.type == CurtainType.WEBVIEW) {
            item = createWebCurtain(context, spaced,
                    params.mediaItem.getProperty(ContentItem.MetadataKey.TITLE));
        } else if (params.type == CurtainType.TWITTER) {
            item = createTwitterCurtain(context, spaced);
        } else if (params.type == CurtainType.DEBUG) {
            item = createDebugCurtain(context, spaced);
        }else {
            // Reached for SHARE and for a null type, since none of the reference comparisons above
            // match either.
            throw new UnsupportedOperationException(
                    "Unsupported CurtainItem: " + params);
        }

        return item;
    }

    /**
     * The tab button gets wrap-content width with weight 1, so the row's spare width is split
     * among the weighted buttons; the content view fills its parent.
     */
    private static CurtainItem createVideoInfoCurtain(Context context, boolean spaced) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        // no space in the end.
        if (spaced) {
            // The gap is applied as the button's right margin, so it sits between this button and
            // the next one in the row.
            int spacerSize = context.getResources().getDimensionPixelSize(
                    AppResources.DimenIds.spacer_small);
            params.setMargins(0, 0, spacerSize, 0);
        }

        // Inflated with a null parent, so the XML root's layout params are not applied; they are
        // set explicitly on the next line.
        Button button = (Button) inflater.inflate(
                AppResources.AppLayoutRes.button_tab_normal, null);
        button.setLayoutParams(params);
        button.setText(context.getResources().getString(
                AppResources.AppStringRes.message_info));


        // The cast requires the video_info_view layout's root element to be a VideoInfoView, whose
        // child TextViews are looked up in its onFinishInflate.
        VideoInfoView curtain = (VideoInfoView) inflater.inflate(
                AppResources.AppLayoutRes.video_info_view, null);
        curtain.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return new CurtainItem(button, curtain);
    }

    /**
     * Same shape as the video-info builder, except that the button shows the program guide title
     * and centres its text.
     */
    private static CurtainItem createMiniEpgCurtain(Context context, boolean spaced) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        // no space in the end.
        if (spaced) {
            int spacerSize = context.getResources().getDimensionPixelSize(
                    AppResources.DimenIds.spacer_small);
            params.setMargins(0, 0, spacerSize, 0);
        }

        Button button = (Button) inflater.inflate(
                AppResources.AppLayoutRes.button_tab_normal, null);
        button.setLayoutParams(params);
        button.setText(context.getResources().getString(
                AppResources.AppStringRes.programguide_title));
        button.setGravity(Gravity.CENTER);


        // The cast requires the epg_mini layout's root element to be a MiniEpgView.
        MiniEpgView curtain = (MiniEpgView) inflater.inflate(
                AppResources.AppLayoutRes.epg_mini, null);
        curtain.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return new CurtainItem(button, curtain);
    }

    /**
     * Unlike the tab builders, the button wraps its content with no weight, so it keeps its
     * natural size and is centred in the row.
     */
    private static CurtainItem createSettingsCurtain(Context context, boolean spaced) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        if (spaced) {
            int spacerSize = context.getResources().getDimensionPixelSize(
                    AppResources.DimenIds.spacer_small);
            params.setMargins(0, 0, spacerSize, 0);
        }

        ImageButton button = (ImageButton) inflater.inflate(
                AppResources.AppLayoutRes.button_settings, null);

        // Padding surrounding the image button.
        int imageButtonPadding = context.getResources().getDimensionPixelSize(
                AppResources.DimenIds.spacer_medium);
        button.setPadding(imageButtonPadding, imageButtonPadding,
                imageButtonPadding, imageButtonPadding);

        // margin between image button and information button.
        int buttonMargin = context.getResources().getDimensionPixelSize(
                AppResources.DimenIds.spacer_small);
        // This call replaces the margins set under spaced, so the settings button ends up with
        // only a left gap of spacer_small, whatever spaced was.
        params.setMargins(buttonMargin, 0, 0, 0);

        button.setLayoutParams(params);

        // The settings button has no curtain content.
        Curtain curtain = new EmptyCurtain(context);

        return new CurtainItem(button, curtain);
    }

    /**
     * curtainTitle is the media item's TITLE and becomes the button label; the content view loads
     * nothing here and only loads a link once it is started and then updated.
     */
    private static CurtainItem createWebCurtain(
            Context context, boolean spaced, String curtainTitle) {

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        // no space in the end.
        if (spaced) {
            int spacerSize = context.getResources().getDimensionPixelSize(
                    AppResources.DimenIds.spacer_small);
            params.setMargins(0, 0, spacerSize, 0);
        }

        Button button = (Button) inflater.inflate(
                AppResources.AppLayoutRes.button_tab_normal, null);
        button.setLayoutParams(params);
        button.setText(curtainTitle);


        WebCurtainView curtain = (WebCurtainView) inflater.inflate(
                AppResources.AppLayoutRes.web_curtain_view, null);
        curtain.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return new CurtainItem(button, curtain);
    }

    /**
     * Same layout rules as the other tab builders; the content comes from the twitter_view layout,
     * whose root must be a TwitterView.
     */
    private static CurtainItem createTwitterCurtain(Context context, boolean spaced) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        // no space in the end.
        if (spaced) {
            int spacerSize = context.getResources().getDimensionPixelSize(
                    AppResources.DimenIds.spacer_small);
            params.setMargins(0, 0, spacerSize, 0);
        }

        Button button = (Button) inflater.inflate(
                AppResources.AppLayoutRes.button_tab_normal, null);
        button.setLayoutParams(params);
        // FIXME hardcoded
        button.setText("Twitter");


        TwitterView curtain = (TwitterView) inflater.inflate(
                AppResources.AppLayoutRes.twitter_view, null);
        curtain.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return new CurtainItem(button, curtain);
    }

    /**
     * Same pattern as the other tab builders, with a fixed Debug label and a DebugView inflated
     * from debug_view.
     */
    private static CurtainItem createDebugCurtain(Context context, boolean spaced) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        // no space in the end.
        if (spaced) {
            int spacerSize = context.getResources().getDimensionPixelSize(
                    AppResources.DimenIds.spacer_small);
            params.setMargins(0, 0, spacerSize, 0);
        }

        Button button = (Button) inflater.inflate(
                AppResources.AppLayoutRes.button_tab_normal, null);
        button.setLayoutParams(params);
        button.setText("Debug");


        DebugView curtain = (DebugView) inflater.inflate(
                AppResources.AppLayoutRes.debug_view, null);
        curtain.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return new CurtainItem(button, curtain);
    }

    //-----------------------------------------------------------------------------

    /**
     * Provides a plain empty view that doesn't do anything at all.
     */
    private static class EmptyCurtain implements Curtain {

        /**
         * A bare View sized to fill its parent and returned by getView; it holds no content.
         */
        private final View view;

        private EmptyCurtain(Context context) {
            // simplest plain view possible.
            view = new View(context);
            view.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            );
        }

        @Override
        public View getView() {
            return view;
        }

        /**
         * The lifecycle, update, listener, showInfo and release methods here all do nothing, so
         * the settings entry accepts the same calls as the other curtains without any effect.
         */
        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }


        @Override
        public void update(ContentItem item) {

        }

        /**
         * Reports neither persistent nor interactive, unlike VideoInfoView, which reports both.
         */
        @Override
        public boolean isPersistent() {
            return false;
        }

        @Override
        public boolean isInteractive() {
            return false;
        }

        @Override
        public void setCurtainEventListener(CurtainEventListener curtainEventListener) {

        }

        @Override
        public void showInfo(MediaItem item) {
            // no info to show

        }

        @Override
        public void release() {
        }
    }

    /**
     * Every constant except SHARE has a matching builder in createCurtain.
     */
    public enum CurtainType {
        /**
         * Displays Metadata.
         */
        VIDEO_INFO,

        /**
         * Mini program guide.
         */
        MINI_EPG,

        /**
         * Settings button.
         */
        SETTINGS,

        /**
         * Web page curtain.
         */
        WEBVIEW,

        /**
         * Twitter curtain.
         */
        TWITTER,

        /**
         * Share curtain.
         */
        SHARE,

        /**
         * Debug info.
         */
        DEBUG,
    }

}
