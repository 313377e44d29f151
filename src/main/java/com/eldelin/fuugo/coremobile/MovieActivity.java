/*
 * Shows one movie's detail page and starts its playback. onCreate binds the views, sizes the
 * poster after layout, and sets up the action bar and the optional share buttons. When the home
 * screen is ready, a DataAddressResolver is built over the application's pages. When playback is
 * ready, that resolver is asked for the data address from the intent, and its callback
 * showLoadedItem stores the item and fills the views. The stored movieInfo gates the watch-now and
 * share handlers, which do nothing until an item has loaded. resolveContent needs contentLoader,
 * so onHomeScreenReady has to have run before onPlaybackReady.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.ui.metrics.MetricFactory;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.DataAddressResolver;
import com.eldelin.fuugo.core.utils.ShareText;
import com.eldelin.fuugo.utils.TextHelper;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * Silences the lint warning for an activity that is not declared in the manifest.
 */
@SuppressLint("Registered")
public class MovieActivity extends CastPlayerActivity implements DataAddressResolver.Callback
{
    private TextView titleView;
    private ImageView posterView;
    private TextView durationView;
    private TextView yearView;
    private TextView priceView;
    private TextView descriptionView;

    /**
     * Stays null until showLoadedItem runs, and every click handler checks it before acting.
     */
    private ContentItem movieInfo;
    /**
     * Assigned only in onHomeScreenReady.
     */
    private DataAddressResolver contentLoader = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        verifyDataAddressIntent();

        setContentView(AppResources.AppLayoutRes.activity_movie);

        titleView = (TextView) findViewById(AppResources.AppIdRes.movie_title);
        posterView = (ImageView) findViewById(AppResources.AppIdRes.movie_poster);
        durationView = (TextView) findViewById(AppResources.AppIdRes.movie_duration);
        yearView = (TextView) findViewById(AppResources.AppIdRes.movie_year);
        priceView = (TextView) findViewById(AppResources.AppIdRes.movie_price);
        descriptionView = (TextView) findViewById(AppResources.AppIdRes.movie_description);

        // Before the first layout pass the measured height is 0, so the poster width can only be
        // derived inside a global-layout callback.
        ViewTreeObserver vto = posterView.getViewTreeObserver();
        if (vto.isAlive())
        {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                @TargetApi(16)
                public void onGlobalLayout()
                {
                    // The listener is removed on its first call, so the width is computed once;
                    // API 16 renamed the removal method, which is why there are two branches.
                    if (Build.VERSION.SDK_INT >= 16)
                    {
                        posterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else
                    {
                        posterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    int height = posterView.getMeasuredHeight();
                    // Only the height comes from layout; the width is computed from it with the
                    // ratio arguments 2 and 3, and both replace the poster's layout params.
                    int width = MetricFactory.scaleToRatio(2, 3, height);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    posterView.setLayoutParams(params);
                }
            });
        }

        // The share buttons are made visible only when the sharing config flag is set.
        if (getResources().getBoolean(AppResources.AppBoolRes.cfg_sharing_enabled))
        {
            showSharingControls();
        }

        // toolbar
        initializeActivityHeader();

        // Only when connected is the resolver created here; onStart then relies on it being
        // present.
        if (isConnected())
        {
            onHomeScreenReady();
        }

        showExitDialog2();
    }

    private void showSharingControls()
    {
        findViewById(AppResources.AppIdRes.button_twitter).setVisibility(View.VISIBLE);
        findViewById(AppResources.AppIdRes.button_facebook).setVisibility(View.VISIBLE);
        findViewById(AppResources.AppIdRes.button_share_chooser).setVisibility(View.VISIBLE);
    }

    private void initializeActivityHeader()
    {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);

        // The title is the upper-cased genre string, followed by "/" and the header extra when one
        // is given, for example "MOVIES/Action".
        String title = getResources().getString(AppResources.AppStringRes.genre_movies).toUpperCase(Locale.getDefault());
        String basename = getIntent().getStringExtra("com.eldelin.fuugo.core.extras.id.header.text");
        if (basename != null)
        {
            title += "/" + basename;
        }
        setActionBarTitle(title);
        ab.setDisplayUseLogoEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(AppResources.AppDrawableRes.icon_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow just finishes this activity instead of navigating to a parent activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onHomeScreenReady()
    {
        super.onHomeScreenReady();

        // Each call creates a new resolver, replacing any earlier one, and registers this activity
        // for its callbacks.
        contentLoader = new DataAddressResolver();
        contentLoader.setCallback(this);
        try
        {
            contentLoader.setPages(getMobileApplication().getPages());
        } catch (HomeScreenListener.LoadException exception)
        {
            exception.printStackTrace();
            // If the pages cannot be loaded, a forced-exit dialog with error 3025 is shown, and
            // contentLoader stays without pages.
            showForceExitDialog2(new com.eldelin.fuugo.utils.Error(getResources().getString(AppResources.AppStringRes.failed_to_load_data), 3025));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (isConnected())
        {
            // Because onStart runs after onCreate, a connected start resolves the content each
            // time the activity becomes visible again.
            onPlaybackReady();
        }
    }

    @Override
    protected void onPlaybackReady()
    {
        super.onPlaybackReady();
        resolveContent();
    }

    private void resolveContent()
    {
        try
        {
            // Any failure, whether a bad intent address or a missing loader, is only logged, so
            // the screen keeps its empty views.
            DataAddress address = getDataAddressFromIntent();
            contentLoader.resolveContent(address);
        } catch (Exception e)
        {
            Log.w("MovieActivity", "resolveContent() -  WARNING - unable to resolve content: " + getIntent() + ", " + getIntent().getExtras());
            e.printStackTrace();
        }
    }

    private void applyPoster(ContentItem item)
    {
        final String imageUrl = item.getImageUrl2(ContentItem.ImageType.POSTER_LARGE);
        // An empty image URL falls back to the default background directly, without calling
        // Picasso.
        if (imageUrl.length() > 0)
        {
            Log.i("MovieActivity", "setPoster() - " + imageUrl);

            // The load is posted to the poster view's queue and skips Picasso's memory cache; a
            // failed download also shows the default background.
            posterView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    //noinspection deprecation
                    Picasso.with(MovieActivity.this)
                            .load(imageUrl)
                            .skipMemoryCache()
                            .error(AppResources.AppDrawableRes.default_background)
                            .into(posterView);
                }
            });
        } else
        {
            posterView.setImageResource(AppResources.AppDrawableRes.default_background);
        }
    }

    public void onWatchNowButtonClick(View view)
    {
        if (movieInfo != null)
        {
            DataAddress address = getDataAddressFromIntent();
            // Playback uses the address from the intent again, together with a restricted config
            // built from the loaded item.
            launchPlayer(ActivityLauncher.createRestrictedConfig(movieInfo), address);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // contentLoader is still null if onHomeScreenReady never ran.
        if (contentLoader != null)
        {
            contentLoader.load();
        }
    }

    /**
     * Ignored here; only showLoadedItem changes the screen.
     */
    @Override
    public void showItem(ContentItem item)
    {
    }

    @Override
    public void showError(String address)
    {

    }

    @Override
    public void showLoadedItem(ContentItem item)
    {
        // The item is stored before the views are filled, which enables the watch-now and share
        // handlers from this point on.
        movieInfo = item;
        applyMetaData(item);
    }

    private void applyMetaData(ContentItem item)
    {
        applyPoster(item);
        titleView.setText(item.getProperty(ContentItem.MetadataKey.TITLE));
        priceView.setText(item.getProperty(ContentItem.MetadataKey.PRICE));
        // DURATION is multiplied by 1000 before formatting, so a value of 5400 passes 5400000 ms
        // to formatMillisHms; a missing duration gives 0.
        final String lengthString = String.format(getResources().getString(AppResources.AppStringRes.info_length), TextHelper.formatMillisHms(item.getIntProperty(ContentItem.MetadataKey.DURATION, 0) * 1000));
        durationView.setText(lengthString);
        // The FIRST_RELEASED property is appended after a space to the localized year label.
        final String yearString = getResources().getString(AppResources.AppStringRes.message_year) + " " + item.getProperty(ContentItem.MetadataKey.FIRST_RELEASED);
        yearView.setText(yearString);
        descriptionView.setText(item.getProperty(ContentItem.MetadataKey.DESCRIPTION));
    }

    @Override
    public void showSection(Section section)
    {
    }

    public void onTwitterClick(View view)
    {
        Log.i("MovieActivity", "onTwitterClick()");
        if (movieInfo != null)
        {
            final String subject = getResources().getString(AppResources.AppStringRes.sharing_default_subject);
            // Twitter receives the share text, while Facebook below receives the share link.
            shareTwitter(subject, ShareText.getShareText(this, movieInfo));
        }
    }

    public void onFacebookClick(View view)
    {
        Log.i("MovieActivity", "onFacebookClick()");
        if (movieInfo != null)
        {
            final String subject = getResources().getString(AppResources.AppStringRes.sharing_default_subject);
            shareFacebook(subject, ShareText.getShareLink(this, movieInfo));
        }
    }

    public void onChooserClick(View view)
    {
        if (movieInfo != null)
        {
            final String subject = getResources().getString(AppResources.AppStringRes.sharing_default_subject);
            // The generic share chooser receives the same subject and text as Twitter.
            shareText(subject, ShareText.getShareText(this, movieInfo));
        }
    }
}
