/*
 * Binds VodContent product tiles on top of MediaItemAdapter, adding date, price, location and a
 * state label to the texts, highlight and image loading reused from the parent. For a locked item
 * under a paywall, the state label depends on the login provider. When the provider is ready and
 * logged in, the application's authorizer reports a subscription status asynchronously and the
 * label is set in that callback; otherwise a purchase label is chosen from the product's flags.
 * Other item types have the state and price texts hidden.
 */
package com.eldelin.fuugo.coremobile.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.VodContent;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.subscription.WallConfig;
import com.eldelin.fuugo.core.ui.metrics.BoxMetric;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.ui.MediaItemLayouts;
import com.eldelin.fuugo.utils.TextHelper;

/**
 * Handles presentation of {@link ContentItem}s using a {@link Metric}
 *
 */
public class ProductAdapter extends MediaItemAdapter {

    private MobileApplication app;

    /**
     * Adds four product text views to the base holder; progress and typeHint are never looked up
     * for these rows.
     */
    private static class ProductViewHolder extends MediaItemAdapter.MediaItemViewHolder {

        TextView stateText;
        TextView dateText;
        TextView priceText;
        TextView locationText;
    }

    public ProductAdapter(Context context) {
        super(context);
        // The cast throws ClassCastException unless the application is a MobileApplication; app
        // supplies the wall configuration and the authorizer.
        app = (MobileApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, final View convertViewOld, final ViewGroup parent) {
        // Products never go through the base bindMediaItemView, so logical numbers, progress bars
        // and type hints are not shown here.
        return getProductItemView(position, convertViewOld, parent);
    }

    protected View getProductItemView(final int position, final View convertViewOld, final ViewGroup parent) {
        ProductViewHolder holder;
        final View convertView;
        // A final copy of the holder lets the anonymous subscription listener reach it.
        final ProductViewHolder viewHolder;
        if (convertViewOld == null) {

            convertView = MediaItemLayouts.inflateItemFromContext(context, config);

            holder = new ProductViewHolder();

            holder.root = convertView;
            holder.primaryText = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_primary_text);
            holder.secondaryText = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_secondary_text);
            holder.tertiaryText = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_tertiary_text);
            holder.image = (ImageView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_imageview);

            holder.dateText = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_date_text);
            holder.priceText = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_price_text);
            holder.locationText = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_location_text);
            holder.stateText = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_state_text);

            if (config instanceof BoxMetric) {
                holder.boxBackground = (ImageView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_boxbackground);
            }

            // Set once at inflation; paint flags stay on the view, so recycled rows keep the
            // underline.
            holder.stateText.setPaintFlags(holder.stateText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            convertView.setTag(holder);

        } else {
            convertView = convertViewOld;
            // Assumes a recycled row came from this method and so carries a ProductViewHolder tag.
            holder = (ProductViewHolder) convertView.getTag();
        }

        // Applied on every bind, unlike the base adapter, which applies it only at inflation.
        if (backgroundResource != 0) {
            convertView.setBackgroundResource(backgroundResource);
        }

        final ContentItem mediaItem = items.elementAt(position);

        viewHolder = holder;

        updateHighlight(mediaItem, viewHolder);

        setTextOrHide(viewHolder.primaryText, mediaItem.getProperty(ContentItem.MetadataKey.TITLE), config.isBorderVisible());
        setTextOrHide(viewHolder.secondaryText, "", config.isTextVisible());
        setTextOrHide(viewHolder.tertiaryText, mediaItem.getProperty(ContentItem.MetadataKey.DESCRIPTION), config.isWrapText());

        if (mediaItem instanceof VodContent) {
            VodContent product = (VodContent) mediaItem;

            WallConfig wallConfig = app.getAuthMode();

            // Only locked items under a paywall get a state label computed here.
            if ((wallConfig.getWallType() == WallConfig.WallType.PAYWALL) && mediaItem.isLocked()) {

                if (wallConfig.getProvider().isReady()) {
                    if (wallConfig.getProvider().isLoggedIn()) {
                        // The status arrives through this callback; SUBSCRIBED and
                        // AGE_VERIFICATION_REQUIRED both count as having access, and any other
                        // status falls back to the purchase label.
                        app.getAuthorizerInstance().authorize(mediaItem, new SubscriptionListener() {

                            @Override
                            public void onStatusChanged(final SubscriptionStatus status) {

                                Log.i("ProductAdapter", "onAuthorized() - " + status);

                                if ((status == SubscriptionStatus.SUBSCRIBED) || (status == SubscriptionStatus.AGE_VERIFICATION_REQUIRED)) {

                                    // With access, a downloaded or liked product shows the
                                    // watch-now text, a pinned one hides the label, and any other
                                    // shows the ticket text.
                                    if (product.isDownloaded() || product.isLiked()) {
                                        setTextOrHide(viewHolder.stateText, context.getString(AppResources.AppStringRes.watch_now), true);
                                    } else if (product.isPinned()) {
                                        setTextOrHide(viewHolder.stateText, "", false);
                                    } else {
                                        setTextOrHide(viewHolder.stateText, context.getString(AppResources.AppStringRes.you_have_a_ticket), true);
                                    }

                                } else {
                                    updatePurchaseLabel(context, config, viewHolder, product);
                                }
                            }
                        });
                    } else {
                        // When logged out, or when the provider is not yet ready, the purchase
                        // label is shown without asking the authorizer.
                        updatePurchaseLabel(context, config, holder, product);
                    }
                } else {
                    updatePurchaseLabel(context, config, holder, product);
                }
            }

            // The expiry date is always shown, in the long date-time format.
            String date = TextHelper.formatDateTimeLong(product.getExpiryDate());
            setTextOrHide(holder.dateText, date, true);

            String price = mediaItem.getProperty(ContentItem.MetadataKey.PRICE);
            setTextOrHide(holder.priceText, price, true);

            String location = mediaItem.getProperty(ContentItem.MetadataKey.LOCATION);
            // Passing false hides the location view whatever its value.
            setTextOrHide(holder.locationText, location, false);

        } else {
            // For other item types only the state and price texts are hidden here.
            setTextOrHide(holder.stateText, "", false);
            setTextOrHide(holder.priceText, "", false);
        }

        // Placeholder first, so a recycled tile does not show the previous picture; bindItemImage
        // then either loads the picture or opens the section.
        holder.image.setImageResource(AppResources.AppDrawableRes.default_background);

        bindItemImage(mediaItem, holder);

        return convertView;
    }

    /**
     * Hidden entirely for the LARGE_PROMO_PRODUCT_L15 layout. The checks run in order: a disliked
     * product reads as purchasable in future even if playable, a playable one as buy now, and
     * anything else as purchase period ended.
     */
    private static void updatePurchaseLabel(final Context context, final Metric config, final ProductViewHolder viewHolder, final VodContent product) {
        final boolean visible = config.layoutType != Section.TileStyle.LARGE_PROMO_PRODUCT_L15;
        final String text;

        if (product.isDisliked()) {
            text = context.getString(AppResources.AppStringRes.purchasable_in_future);
        } else if (product.isPlayable()) {
            text = context.getString(AppResources.AppStringRes.buy_now);
        } else {
            text = context.getString(AppResources.AppStringRes.purchase_period_has_ended);
        }

        setTextOrHide(viewHolder.stateText, text, visible);
    }
}
