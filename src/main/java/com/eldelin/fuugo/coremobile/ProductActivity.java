/*
 * Shows the details of one catalogue item named by the intent's data address, and picks which
 * action buttons to show from the wall configuration, the login state and the subscription status.
 * onCreate binds the views and, when connected, runs onHomeScreenReady to build the
 * DataAddressResolver. Each onStart then runs onPlaybackReady, which asks that resolver to resolve
 * the address. The resolver answers through showLoadedItem, which stores the item in the shared
 * product field, fills in the text and poster, and for VodContent goes on to the button logic. The
 * poster code and the share handlers also read that product field.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.VodContent;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.subscription.CsmClient;
import com.eldelin.fuugo.core.subscription.WallConfig;
import com.eldelin.fuugo.core.ui.metrics.MetricFactory;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.DataAddressResolver;
import com.eldelin.fuugo.core.utils.ShareText;
import com.eldelin.fuugo.utils.TextHelper;
import com.squareup.picasso.Picasso;

public class ProductActivity extends com.eldelin.fuugo.coremobile.CastPlayerActivity implements DataAddressResolver.Callback {

    private static final String TAG = "ProductActivity";

    private Button watchButton;
    private Button registerButton;
    private Button loginButton;
    private Button buyButton;
    private Button unknownAgeButton;
    private Button accessRestrictedButton;
    private DataAddressResolver productLoader = null;
    private ImageView posterView;
    private boolean posterSized = false;
    private TextView locationText;
    private TextView onAirText;
    private TextView priceText;
    private TextView descriptionText;
    private TextView titleView;
    private ContentItem product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        verifyDataAddressIntent();

        setContentView(R.layout.activity_product);

        titleView = (TextView)findViewById(R.id.movie_title);
        posterView = (ImageView) findViewById(R.id.movie_poster);
        locationText = (TextView)findViewById(R.id.product_location_text);
        onAirText = (TextView)findViewById(R.id.product_onair_text);
        priceText = (TextView)findViewById(R.id.movie_price);
        descriptionText = (TextView)findViewById(R.id.movie_description);

        registerButton = (Button) findViewById(R.id.button_register_now);
        loginButton = (Button) findViewById(R.id.button_login_now);
        buyButton = (Button) findViewById(R.id.button_buy_now);
        watchButton = (Button) findViewById(R.id.button_watch_now);
        unknownAgeButton = (Button) findViewById(R.id.button_unknown_age);
        accessRestrictedButton = (Button) findViewById(R.id.button_access_restricted);

        // The share buttons are made visible only when the cfg_sharing_enabled resource is true;
        // their click handlers also ignore taps until a product has loaded.
        if (getResources().getBoolean(R.bool.cfg_sharing_enabled)) {
            showShareButtons();
        }

        setupActionBar();

        // productLoader is created only inside onHomeScreenReady, so the resolveContent call in
        // onPlaybackReady relies on this step having run first.
        if(isConnected()) onHomeScreenReady();

        showExitDialog2();
    }

    private void showShareButtons() {
        findViewById(R.id.button_twitter).setVisibility(View.VISIBLE);
        findViewById(R.id.button_facebook).setVisibility(View.VISIBLE);
        findViewById(R.id.button_share_chooser).setVisibility(View.VISIBLE);
    }

    private void setupActionBar(){
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

        final String headerTitle = getIntent().getStringExtra("com.eldelin.fuugo.core.extras.id.header.text");

        // A missing header extra gives an empty action bar title instead of null.
        setActionBarTitle((headerTitle != null) ? "" + headerTitle : "");

        // Hide both the app icon and the logo
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
    }

	@Override
	protected void onHomeScreenReady() {
		super.onHomeScreenReady();
		productLoader = new DataAddressResolver();
		productLoader.setCallback(this);

        try {
			productLoader.setPages(getMobileApplication().getPages());
		} catch (HomeScreenListener.LoadException e1) {
            e1.printStackTrace();
			showForceExitDialog2(new com.eldelin.fuugo.utils.Error(getResources().getString(
                    R.string.failed_to_load_data), 3025));
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.menu_player, menu);
        setupMenuItems(menu);
        return true;
    }



	@Override
	public void onStart() {
		super.onStart();
        if (isConnected()) {
            onPlaybackReady();
        }
	}

	@Override
	protected void onPlaybackReady() {
		super.onPlaybackReady();

		// Any failure while reading or resolving the address is only logged, so the views keep
		// whatever they showed before.
		try {
			DataAddress da = getDataAddressFromIntent();
			productLoader.resolveContent(da);
        } catch(Exception e) {
            Log.w(TAG, "doStart() -  WARNING - unable to resolve content: " + getIntent() + ", " + getIntent().getExtras());
            e.printStackTrace();
        }

	}

	/**
	 * Setup the poster image, resizing it to fit the dynamic height
	 */
	private void setupPoster() {

		// On the first call the poster's measured height is not known yet, so sizing waits for the
		// next global layout pass. The width comes from MetricFactory.scaleToRatio with the
		// arguments 2, 3 and that height.
		if (!posterSized) {
			ViewTreeObserver vto = posterView.getViewTreeObserver();
			// When the observer is no longer alive, no listener is added, so this call sets no
			// poster and leaves posterSized false.
			if(vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			        @Override
			        public void onGlobalLayout() {
			 
			        	// The listener removes itself first so it runs only once. The method name
			        	// differs below API 16, which has only the older
			        	// removeGlobalOnLayoutListener.
			        	if (Build.VERSION.SDK_INT >= 16) {
			        		posterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			        	} else {
			        		posterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        	}

                        final int height = posterView.getMeasuredHeight();
                        final int width = MetricFactory.scaleToRatio(2, 3, height);

                        posterView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

						setPoster();

				        // Once this is set, later loads, such as the reload on each onStart, skip
				        // the layout wait and call setPoster directly.
				        posterSized = true;
			        }
			    });
			}

		} else {
			setPoster();
		}
	}
	
	/**
	 * Apply the poster image
	 */
	private void setPoster() {

		// An empty URL falls back to the default background drawable.
		final String posterUrl = product.getImageUrl2(ContentItem.ImageType.POSTER_LARGE);

        if (posterUrl.length() > 0) {
			Log.i(TAG, "setPoster() - " + posterUrl);

            // Posting to the view delays the load until after layout, so the resize uses the
            // view's final measured size. Failed downloads also show the default background.
            posterView.post(new Runnable() {
                @Override public void run() {
                    Picasso.with(ProductActivity.this)
                            .load(posterUrl)
                            .centerCrop()
                            .resize(posterView.getMeasuredWidth(), posterView.getMeasuredHeight())
                            .skipMemoryCache()
                            .error(R.drawable.default_background)
                            .into(posterView);
                }
            });
		} else {
			posterView.setImageResource(R.drawable.default_background);
		}
        
	}
	
	/**
	 * Launch the registration page
	 */
    public void onRegisterNowButtonClick(View v) {
    	Log.i(TAG, "onRegisterNowButtonClick()");
    	launchRegistrationActivity();
    }

    /**
     * Launch the registration page (even though this is a login button)
     */
    public void onLoginNowButtonClick(View v) {
    	Log.i(TAG, "onLoginNowButtonClick()");
    	launchRegistrationActivity();
    }
	
	/**
	 * Launch the purchase procedure 
	 */
    public void onBuyNowButtonClick(View v) {
        Log.i(TAG, "onBuyNowButtonClick()");
    	
    	// Hands the intent's address to the base class's onPostAuthorization2 as if the status
    	// were SUBSCRIPTION_REQUIRED.
    	final DataAddress activityDa = getDataAddressFromIntent();
    	
    	onPostAuthorization2(SubscriptionStatus.SUBSCRIPTION_REQUIRED, activityDa, 0L);
   
    }

    /**
     * Launch the player
     */
    public void onWatchNowButtonClick(View v) {
        Log.i(TAG, "onWatchNowButtonClick()");
        final DataAddress activityDa = getDataAddressFromIntent();
        // The player gets a restricted config built from the loaded product, so this handler needs
        // showLoadedItem to have run first.
        launchPlayer(ActivityLauncher.createRestrictedConfig(product), activityDa);
    }
    

    public void onUnknownAgeButtonClick(View v) {
    	showUnknownAgeDialog2();
    }
    
    public void onAccessRestrictedButtonClick(View v) {
    	showAccessRestrictedDialog2();
    }

	@Override public void onStop() {
		super.onStop();
        // The null check covers the case where onHomeScreenReady never ran because the activity
        // was not connected.
        if (productLoader != null) {
            productLoader.load();
        }
	}

    @Override public void showItem(ContentItem section) {
    	// not needed
    }

    @Override
    public void showError(String  contentStream) {
        Log.i(TAG, "onDataUnavailable() - " + contentStream);
    }


    @Override public void showLoadedItem(ContentItem item) {
        // The item is stored before showProductDetails, which reads product. Buttons are set only
        // for VodContent; for any other type the error is logged and the buttons keep their
        // current state.
        this.product = item;
        showProductDetails();

		// display the selection
        if (product instanceof VodContent) {
        	checkUserAndSetButtons((VodContent)item);

        } else {
            Log.e(TAG, "onDataAvailable() - ERROR - unexpected data: " + product);
        }
    }
    
    private void showProductDetails() {

    	setupPoster();

        titleView.setText(product.getProperty(ContentItem.MetadataKey.TITLE));
        // The description is parsed as HTML, so markup in the metadata is rendered instead of
        // shown as text.
        descriptionText.setText(Html.fromHtml(product.getProperty(ContentItem.MetadataKey.DESCRIPTION)));

        priceText.setText(product.getProperty(ContentItem.MetadataKey.PRICE));
        locationText.setText(product.getProperty(ContentItem.MetadataKey.LOCATION));

        // Only VodContent fills the on-air line, using its expiry date in the long date-time
        // format; for other types that text is left unchanged.
        if (product instanceof VodContent) {
            final String expireDate = TextHelper.formatDateTimeLong(((VodContent) product).getExpiryDate());
            onAirText.setText(expireDate);
        }
    }

    private void checkUserAndSetButtons(final VodContent content) {

        // ensure there is a valid user
    	final MobileApplication app = (MobileApplication)getApplication();
        final WallConfig wallConfig = app.getAuthMode();

        if (wallConfig.getProvider().isLoggedIn()) {
            if (wallConfig.getProvider().isReady()) {
                Log.i(TAG, "updateUserAndSetButtons()");

                final String userUrl = CsmClient.buildAuthenticatedUrl(app.getAuthMode(), app.getVideoFrontEndAuthIds());

                // ensure the user is created, then set the buttons
                new CsmClient().createUser(ProductActivity.this, app.getAuthMode(), userUrl, new CsmClient.UserCreateCallback() {
                    @Override
                    public void onSuccess() {
                        setButtons(content);
                    }

                    @Override
                    public void onError(com.eldelin.fuugo.utils.Error error) {
                        Log.e(TAG, "onError() - ERROR - " + error);
                    }
                });
            } else {
                setButtons(content);
            }
        } else {
            setButtons(content);
        }
    }

    /**
     * Show the buttons according to the wall type, the user state and the access rights
     */
    private void setButtons(final VodContent content) {
        Log.i(TAG, "setButtons()");

    	// set the interface
    	registerButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
    	buyButton.setVisibility(View.GONE);
        watchButton.setVisibility(View.GONE);

    	final WallConfig wallConfig = getMobileApplication().getAuthMode();


        // Only a paywall shows any of these buttons, and unlocked content shows none.
        if (wallConfig.getWallType() != WallConfig.WallType.PAYWALL) return;

        if (content.isLocked()) {

            // Not logged in leads to the register button, and logged in but not ready leads to the
            // login button. Only a ready, logged-in user reaches the asynchronous authorize call.
            if (wallConfig.getProvider().isLoggedIn()) {

                if (wallConfig.getProvider().isReady()) {

                    // check interface elements for user already subscribed customers
                    getMobileApplication().getAuthorizerInstance().authorize(content, new SubscriptionListener() {
                        @Override
                        public void onStatusChanged(SubscriptionStatus status) {
                            Log.i(TAG, "... status: " + status);
                            // For these statuses the price line reads "you have a ticket". The
                            // watch button appears when the item is liked or new and not pinned; a
                            // pinned item gets the buy button instead. For example, liked true and
                            // pinned false shows watch, while pinned true shows buy whatever the
                            // other flags are.
                            if (status == SubscriptionStatus.SUBSCRIBED
                                    || status == SubscriptionStatus.AGE_VERIFICATION_REQUIRED
                                    || status == SubscriptionStatus.AGE_VERIFICATION_BLOCKED
                                    || status == SubscriptionStatus.APP_UPDATE_REQUIRED
                                    || status == SubscriptionStatus.GEO_BLOCKED) {

                                priceText.setText(getString(R.string.you_have_a_ticket));
                                Log.i(TAG, "... is accessible: " + content.isLiked() + ", recording ready: " + content.isNew());

                                if (((content.isLiked() || content.isNew()) && !content.isPinned())) {
                                    watchButton.setVisibility(View.VISIBLE);
                                } else if (content.isPinned()) {
                                    setBuyButton(content);
                                }

                            } else if (status == SubscriptionStatus.SUBSCRIPTION_REQUIRED) {
                                setBuyButton(content);
                            } else if (status == SubscriptionStatus.AGE_VERIFICATION_UNKNOWN_AGE) {
                                unknownAgeButton.setVisibility(View.VISIBLE);
                            } else if (status == SubscriptionStatus.AGE_VERIFICATION_RESTRICTED) {
                                accessRestrictedButton.setVisibility(View.VISIBLE);
                            } else {
                                setBuyButton(content);
                            }

                        }
                    });
                } else {
                    loginButton.setVisibility(View.VISIBLE);
                }
            } else {
                registerButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setBuyButton(VodContent content) {
        // isDisliked is checked before isPlayable, so the button is enabled only for a playable
        // item that is not disliked. In all three cases the button is made visible with the chosen
        // label.
        final String product;
        if (content.isDisliked()) {
            product = getString(R.string.purchasable_in_future);
            buyButton.setEnabled(false);
        } else if (content.isPlayable()) {
            product = getString(R.string.buy_now);
            buyButton.setEnabled(true);
        } else {
            product = getString(R.string.purchase_period_has_ended);
            buyButton.setEnabled(false);
        }
        buyButton.setText(product);
        buyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSection(Section item) {
        // Not used in this view
    }

    public void onTwitterClick(View v) {
        Log.i(TAG, "onTwitterClick()");
        if (product != null) {
            // Twitter and the share chooser send share text, while Facebook sends a share link;
            // all three use the same default subject.
            shareTwitter(getResources().getString(R.string.sharing_default_subject),
                    ShareText.getShareText(this, product));
        }
    }

    public void onFacebookClick(View v) {
        Log.i(TAG, "onFacebookClick()");
        if (product != null) {
            shareFacebook(getResources().getString(R.string.sharing_default_subject),
                    ShareText.getShareLink(this, product));
        }
    }

    public void onChooserClick(View v) {
        if (product != null) {
            shareText(getResources().getString(R.string.sharing_default_subject),
                    ShareText.getShareText(this, product));
        }
    }
}
