/*
 * Shows the store's products on a paged screen and carries each purchase from the billing flow
 * through server verification to a refreshed account. Loading runs as a chain: billing setup, then
 * a subscription inventory query, then an in-app inventory query that appends to the same badge
 * list and hands it to the pager adapter. A purchase launches the billing flow, and its result is
 * verified by an HTTP GET that is retried on transport failure. A verified response
 * re-authenticates the user, consumes non-subscription items and updates the buy button. The
 * purchaseInProgress and boughtSomething flags are shared across these callbacks and decide
 * whether back is allowed and which result code the caller receives.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.core.billing.IabHelper;
import com.eldelin.fuugo.core.billing.IabResult;
import com.eldelin.fuugo.core.billing.Inventory;
import com.eldelin.fuugo.core.billing.Purchase;
import com.eldelin.fuugo.core.billing.SkuDetails;
import com.eldelin.fuugo.core.subscription.CsmClient;
import com.eldelin.fuugo.core.subscription.LoginKey;
import com.eldelin.fuugo.core.subscription.ProductData;
import com.eldelin.fuugo.core.subscription.SubscriptionProvider;
import com.eldelin.fuugo.core.ui.dialogs.DialogActionListener;
import com.eldelin.fuugo.core.ui.dialogs.ErrorDialogFragment;
import com.eldelin.fuugo.core.ui.dialogs.SimpleDialogFragment;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.coremobile.transition.DepthPageTransformer;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.TextHelper;
import com.eldelin.fuugo.utils.http.HttpGetQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends ActionBarActivity {

    private static final String LOGTAG = "ShopActivity";

    /**
     * Holds the most recently shown verifying dialog; onSynchronized, onSynchronizationFailed and
     * onDestroy dismiss it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Set when a purchase flow or verification starts and cleared on purchase failure, after
     * onSynchronized, or when an error dialog is shown; while true, onBackPressed does nothing.
     */
    private boolean purchaseInProgress = false;
    /**
     * Set only by a successful recreateUser and never cleared, so one verified purchase makes the
     * activity return RESULT_OK.
     */
    private boolean boughtSomething = false;
    /**
     * Created with the activity, so posted dialog work runs on the thread that built the activity.
     */
    private Handler handler = new Handler();
    /**
     * True between onStart and onStop; billing setup and inventory callbacks that arrive outside
     * that window are ignored.
     */
    private boolean started = false;

    private ProductPagerAdapter adapter;
    private ViewPager pager;
    private View emptyView;

    private IabHelper billingHelper;
    /**
     * The in-app query's result, kept even when that query failed or the activity was unusable;
     * used only to consume an already-owned item before buying it again.
     */
    private Inventory inventory = null;
    /**
     * Purchases gathered from both inventory queries; onVerifyClick searches it for the first
     * purchase whose SKU matches.
     */
    private Vector<Purchase> purchases = new Vector<Purchase>();

    /**
     * Shared by every verification in this activity instance: each retry logs the value and then
     * increments it, and retries stop once it passes 10, so a run that starts at 1 makes the first
     * request plus 10 retries.
     */
    private int retryCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOGTAG, "onCreate() - " + this);

        setContentView(R.layout.activity_shop);
        setupActionBar();

        // Adding FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN together hide the status
        // bar for this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        pager = (ViewPager)findViewById(R.id.pager);
        emptyView = findViewById(R.id.empty_view);

        // The adapter starts empty, so the pager shows no pages until loadAllInappPurchases calls
        // addBadges.
        adapter = new ProductPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setPageTransformer(true, new DepthPageTransformer());

        // The billing helper is created only for a non-empty key; without it the load chain never
        // starts and only the configuration error dialog appears.
        String key = getIntent().getStringExtra("com.eldelin.fuugo.core.extras.id.public.key");
        if (!key.isEmpty()) {
            billingHelper = new IabHelper(this, key);
            // Setup is asynchronous; a successful result starts loadAllSubscriptions, and nothing
            // later retries a setup whose callback was rejected.
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onSetupFinished(IabResult result) {
                    // If the activity was stopped, finishing or destroyed when setup returns, the
                    // result is only logged, and the store stays empty.
                    if (isActivityUsable()  &&  started) {
                        if (result.isSuccess()) {
                            Log.i(LOGTAG, "... IAB setup successful");
                            loadAllSubscriptions();
                        } else {
                            Log.e(LOGTAG, "... - ERROR - IAB setup failed!");
                            showErrorWithDetails(getString(R.string.google_play_unavailable),
                                                 getString(R.string.google_play_unavailable_help),
                                                 result.getMessage());
                        }
                    } else {
                        Log.w(LOGTAG, "... - WARNING - IAB startSetup() callback rejected!");
                    }
                }
            });
        } else {
            // With no helper, onActivityResult skips all handling and, below API 17,
            // isActivityUsable always returns false.
            showErrorMessage(getString(R.string.google_play_unavailable),
                             getString(R.string.google_play_configuration_problem));
        }
    }

    @Override
    public void onStart() {
        started = true;
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.banner);
        actionBar.setTitle(getString(R.string.shop));
    }

    /**
     * First stage of loading: only auto-renewable subscription SKUs are queried, and their badges
     * are passed on to loadAllInappPurchases, which appends in-app products before anything is
     * shown.
     */
    private void loadAllSubscriptions() {
        @SuppressWarnings("unchecked")
        final List<ProductData> allProducts = (List<ProductData>)getIntent().getSerializableExtra("com.eldelin.fuugo.core.extras.id.product.data");
        Vector<String> types = new Vector<String>();
        types.add("type_auto_renewable_subscription");
        final Vector<String> skus = filterProducts(allProducts, types);

        Log.i(LOGTAG, "loadAllSubscriptions() - " + skus);
        // Badges are built only from SKUs that came back with details, so details must be
        // requested in the same query.
        billingHelper.queryInventoryAsyncSubscriptions(true, skus,
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    Log.i(LOGTAG, "onQueryInventoryFinished()");
                    if (isActivityUsable()  &&  started) {
                        if (result.isSuccess()) {
                            // remember purchases
                            purchases.addAll(inv.getAllPurchases());
                            // load subscriptions
                            Vector<ProductBadgeData> products = new Vector<ProductBadgeData>();
                            // Badge order follows the filtered product order, and that order
                            // decides which page and slot each product gets.
                            for(String sku : skus) {
                                SkuDetails details = inv.getSkuDetails(sku);
                                if (details != null)
                                    products.add(new ProductBadgeData(details, findProductData(allProducts, sku)));
                                else {
                                    Log.i(LOGTAG, "... - WARNING - unable to get details for sku: " + sku);
                                    Log.i(LOGTAG, "... ... message: " + result.getMessage());
                                }
                            }
                            // A failure in this stage shows an error and skips the in-app stage,
                            // so no badges are added at all.
                            loadAllInappPurchases(products);
                        } else {
                            Log.e(LOGTAG, "... - ERROR - Failed to query inventory: " + result);
                            showErrorWithDetails(getString(R.string.google_play_configuration_problem),
                                                 getString(R.string.google_play_failed_to_query_inventory),
                                                 result.getMessage());
                        }
                    }
                }
            }
        );
    }

    /**
     * Second stage of loading: queries consumable and non-renewing SKUs, appends their badges
     * after the subscription badges already in products, and publishes the combined list to the
     * pager.
     */
    private void loadAllInappPurchases(final Vector<ProductBadgeData> products) {
        @SuppressWarnings("unchecked")
        final List<ProductData> allProducts = (List<ProductData>)getIntent().getSerializableExtra("com.eldelin.fuugo.core.extras.id.product.data");
        Vector<String> types = new Vector<String>();
        types.add("type_consumable");
        types.add("type_non_renewing_subscription");
        final Vector<String> skus = filterProducts(allProducts, types);
        
        Log.i(LOGTAG, "loadAllInappPurchases() - " + skus);
        billingHelper.queryInventoryAsync(true, skus,
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    Log.i(LOGTAG, "onQueryInventoryFinished()");
                    // Stored before the usability check so a later "already owned" purchase error
                    // can still find the existing purchase.
                    inventory = inv;
                    if (isActivityUsable()  &&  started) {
                        if (result.isSuccess()) {
                            // remember purchases
                            purchases.addAll(inv.getAllPurchases());
                            // load in-app products
                            for(String sku : skus) {
                                SkuDetails details = inv.getSkuDetails(sku);
                                if (details != null)
                                    products.add(new ProductBadgeData(details, findProductData(allProducts, sku)));
                                else {
                                    Log.i(LOGTAG, "... - WARNING - unable to get details for sku: " + sku);
                                    Log.i(LOGTAG, "... ... message: " + result.getMessage());
                                }
                            }
                            // add the pager adapter here
                            emptyView.setVisibility(View.GONE);
                            // The pager grows to ceil(n / 3) pages; for example, 2 subscriptions
                            // plus 5 in-app products give 7 badges on 3 pages.
                            adapter.addBadges(products);
                        } else {
                            Log.e(LOGTAG, "... - ERROR - Failed to query inventory: " + result);
                            showErrorWithDetails(getString(R.string.google_play_configuration_problem),
                                                 getString(R.string.google_play_failed_to_query_inventory),
                                                 result.getMessage());
                        }
                    }
                }
            }
        );
    }

    /**
     * Keeps the SKU of each product whose type is listed, skipping later duplicates, in input
     * order. For types [consumable] and products A(consumable), B(auto-renewable), A(consumable),
     * the result is [A], and B and the second A are logged as filtered out.
     */
    private static Vector<String> filterProducts(List<ProductData> products, Vector<String> validTypes) {
        // filter
        Vector<String> skus = new Vector<String>();
        for(ProductData product : products) {
            if (validTypes.contains(product.getType())  && !skus.contains(product.getSku()))
                skus.add(product.getSku());
            else {
                Log.w(LOGTAG, "filterProducts() - WARNING - filtered out: " + product);
            }
        }
        return skus;
    }

    /**
     * Linear search that returns the first product with an equal SKU, or null when none matches.
     */
    private static ProductData findProductData(List<ProductData> products, String sku) {
        for(ProductData product : products) {
            if (product.getSku().equals(sku))
                return product;
        }
        return null;
    }

    /**
     * The button's tag is the SKU set by ProductFragment; the product type picks the subscription
     * flow or the in-app flow.
     */
    public void onBuyNowClick(final View button) {
        Log.i(LOGTAG, "onBuyNowClick() - " + button.getTag());
        String sku = (String)button.getTag();
        // The type comes from the badge's product data, which updateProductButton may have
        // replaced with the provider's refreshed copy.
        ProductData product = adapter.getProductDataBySku(sku);
        String type = product.getType();
        if (type.equals("type_auto_renewable_subscription"))
            subscribe(sku);
        else if (type.equals("type_consumable")  ||  type.equals("type_non_renewing_subscription"))
            purchase(sku);
        else
            Log.e(LOGTAG, "... - ERROR - unhandled product type: " + type);
    }

    /**
     * The tag is the details URL, set only on badges whose URL is non-empty; it is passed to the
     * web view under the "url" extra.
     */
    public void onDetailsClick(final View button) {
        Log.i(LOGTAG, "onDetailsClick() - " + button.getTag());
        Intent intent = new Intent(this, SimpleWebViewActivity.class);
        intent.putExtra("url", (String)button.getTag());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Re-runs server verification for the first stored purchase with the tapped SKU; the verify
     * button is shown only when the verify-test config flag is on, and nothing happens if no
     * stored purchase matches.
     */
    public void onVerifyClick(final View button) {
        Log.i(LOGTAG, "onVerifyClick() - " + button.getTag());
        String sku = (String)button.getTag();
        for(Purchase purchase : purchases) {
            if (purchase.getSku().compareTo(sku) == 0) {
                Log.i(LOGTAG, "... Purchase: " + purchase);
                synchronizePurchase(purchase);
                break;
            }
        }
    }

    /**
     * Request code given to both purchase flows; onActivityResult passes results to the billing
     * helper, which compares the code.
     */
    private final static int RC_REQUEST = 10001;

    /**
     * The flag is set before launching so back presses are ignored while the external purchase
     * screen runs and its result is pending.
     */
    private void subscribe(String sku) {
        Log.i(LOGTAG, "subscribe() - " + sku);
        purchaseInProgress = true;
        billingHelper.launchSubscriptionPurchaseFlow(this, sku, RC_REQUEST,
                                                     createPurchaseFinishedListener(sku),
                                                     developerPayload());
    }

    private void purchase(String sku) {
        Log.i(LOGTAG, "purchase() - " + sku);
        purchaseInProgress = true;
        billingHelper.launchPurchaseFlow(this, sku, RC_REQUEST,
                                         createPurchaseFinishedListener(sku),
                                         developerPayload());
    }

    /**
     * Builds the callback shared by both purchase flows: success goes straight to server
     * verification, while failure clears purchaseInProgress and reacts by response code; the SKU
     * is captured for the already-owned case.
     */
    private IabHelper.OnIabPurchaseFinishedListener createPurchaseFinishedListener(final String sku) {
        return new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.i(LOGTAG, "onIabPurchaseFinished() - " + result + ", " + purchase);
                if (result.isSuccess()) {
                    synchronizePurchase(purchase);
                } else {
                    Log.e(LOGTAG, "... - ERROR -  failed: " + result.getMessage());
                    purchaseInProgress = false;
                    emptyView.setVisibility(View.GONE);
                    switch (result.getResponse()) {
                        case -1005:     // cancelled by the user
                            break;
                        case 7:         // item already owned
                            // Without a loaded in-app inventory, the already-owned error is only
                            // logged and no dialog appears.
                            if (inventory != null) {
                                Log.i(LOGTAG, "... consuming " + sku + " before re-purchase");
                                // Consumes the owned purchase, then restarts through purchase(),
                                // so the retry always uses the in-app flow even if a subscription
                                // was tapped.
                                billingHelper.consumeAsync(inventory.getPurchase(sku),
                                    new IabHelper.OnConsumeFinishedListener() {
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                            Log.i(LOGTAG, "onConsumeFinished() - " + purchase);
                                            // The local record is erased whether or not the
                                            // consume succeeded.
                                            inventory.erasePurchase(sku);
                                            if (result.isSuccess())
                                                purchase(sku);
                                            else {
                                                showSimpleDialog(R.string.google_play_unavailable, R.string.activation_network_error);
                                            }
                                        }
                                    }
                                );
                            }
                            break;
                        default:
                            showErrorWithDetails(getString(R.string.google_play_configuration_problem),
                                                 getString(R.string.google_play_failed_to_purchase),
                                                 result.getMessage());
                            break;
                    }
                }
            }
        };
    }

    private String developerPayload() {
        String payload = "";
        payload += ((MobileApplication)getApplication()).getAuthMode().getProvider().getSubscriberId();
        payload += "@";
        payload += getPackageName();

        return payload;
    }

    /**
     * Raises purchaseInProgress, shows a non-cancelable progress dialog and sends the purchase to
     * the verification server. A parseable non-error reply goes to onSynchronized, an error reply
     * to onSynchronizationFailed, and a transport failure starts the retry chain.
     */
    private void synchronizePurchase(final Purchase purchase) {
        Log.i(LOGTAG, "synchronize() - " + purchase);
        purchaseInProgress = true;
        showProgressDialogById(R.string.please_wait, R.string.verifying);

        MobileApplication mobileApplication = ((MobileApplication)getApplication());
        SubscriptionProvider subscriptionProvider = mobileApplication.getAuthMode().getProvider();
        // The provider's authentication id fills the auth_id query parameter.
        final String url = buildVerificationUrl(mobileApplication.getAuthMode().getLoginKey(), purchase,
                                                subscriptionProvider.getAuthenticationId());
        Log.i(LOGTAG, "... url: " + url);

        new HttpGetQuery(url).start(new HttpQuery.HttpQueryListener() {
            @Override
            public void onQueryFinished(HttpQuery query, boolean success) {
                // If the activity is no longer usable when the reply arrives, the reply is dropped
                // and no state changes.
                if (isActivityUsable()) {
                    if (success) {
                        String response = query.getResponse();
                        if (validateResponse(response))
                            onSynchronized(purchase, response);
                        else
                            onSynchronizationFailed(buildServerError(response));
                    } else {
                        retryVerification(url, purchase);
                    }
                }
            }
        });
    }

    /**
     * Builds the GET URL in a fixed order: base?package=&sku=&payload=&token=&auth_id=, then any
     * extra pairs, then &type=&order_id=&v=&json=true. Each value is appended exactly as returned
     * by its getter.
     */
    private String buildVerificationUrl(LoginKey loginKey, Purchase purchase, String subscriberId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(loginKey.getBaseUrl());
        buffer.append("?package=");
        buffer.append(getPackageName());

        buffer.append("&sku=");
        buffer.append(purchase.getSku());

        buffer.append("&payload=");
        buffer.append(purchase.getPayload());

        buffer.append("&token=");
        buffer.append(purchase.getToken());

        buffer.append("&auth_id=");
        buffer.append(subscriberId);

        appendExtraParams(((MobileApplication)getApplication()).getVideoFrontEndAuthIds(), buffer);

        // Needs a badge for the purchased SKU, because the product type is read from it.
        ProductData data = adapter.getProductDataBySku(purchase.getSku());
        buffer.append("&type=").append(data.getType());

        buffer.append("&order_id=").append(purchase.getOrderId());
        buffer.append("&v=").append(CsmClient.getApiVersion());
        buffer.append("&json=").append(true);
        return buffer.toString();
    }

    /**
     * Appends each pair as &first=second in vector order; an empty vector appends nothing.
     */
    private static void appendExtraParams(Vector<Pair<String, String>> extraParams, StringBuffer buffer) {
        for(Pair<String, String> param : extraParams) {
            buffer.append('&');
            buffer.append(param.first);
            buffer.append('=');
            buffer.append(param.second);
        }
    }

    /**
     * Repeats the same GET with no delay; it has the same outcomes as synchronizePurchase, except
     * that it gives up once retryCount exceeds 10.
     */
    private void retryVerification(final String url, final Purchase purchase) {
        Log.i(LOGTAG, "retryUpdateUserInfo() - retry: " + retryCount + "/10");
        retryCount++;

        new HttpGetQuery(url).start(new HttpQuery.HttpQueryListener() {
            @Override
            public void onQueryFinished(HttpQuery query, boolean success) {
                if (isActivityUsable()) {
                    if (success) {
                        String response = query.getResponse();
                        if (validateResponse(response))
                            onSynchronized(purchase, response);
                        else
                            onSynchronizationFailed(buildServerError(response));
                    } else {
                        if (retryCount <= 10)
                            retryVerification(url, purchase);
                        else {
                            Log.w(LOGTAG, "onFinished() - ERROR - give up: " + query.describe());
                            // The query's message is handed to buildServerError; if it is not
                            // JSON, the catch branch places the raw message in the error.
                            onSynchronizationFailed(buildServerError(query.getMessage()));
                        }
                    }
                }
            }
        });
    }

    /**
     * A reply counts as success only if it parses as a JSON object, has no "status" whose text
     * contains "error", and has no "error" key. For example, {"status":"ok"} passes, while
     * {"status":"server_error"}, {"error":1} and non-JSON text fail.
     */
    private boolean validateResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("status")  &&  json.getString("status").contains("error")) {
                Log.e(LOGTAG, "validateResponse() - ERROR - operation failed: " + json.toString());
            } else if (json.has("error")) {
                Log.e(LOGTAG, "validateResponse() - ERROR - operation failed: " + json.toString());
            } else
                return true;            // SUCCESS
        } catch (JSONException e) {
            Log.e(LOGTAG, "validateResponse() - ERROR - malformed json: " + response);
            e.printStackTrace();
        }
        return false;           // FAILURE
    }

    /**
     * A JSON reply with a "description" becomes error 3003 with that description. Unparseable
     * text, or JSON without "description" (getString throws JSONException), becomes error 3004
     * carrying the whole response.
     */
    private Error buildServerError(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String description = json.getString("description");
            return new Error("Failed to verify purchase",
                             "Server failure", description,
                             3003);
        } catch (JSONException e) {
            return new Error("Failed to verify purchase",
                             "Server failure", response,
                             3004);
        }
    }

    /**
     * The server reply is used to re-authenticate the user. Only if that succeeds are
     * non-subscription purchases consumed and the button refreshed. A failed re-authentication is
     * only logged, but purchaseInProgress is still cleared.
     */
    private void onSynchronized(Purchase purchase, String response) {
        Log.i(LOGTAG, "onSynchronized()");
        dismissProgressDialog();
        if (recreateUser(response)) {
            ProductBadgeData product = adapter.findBadgeBySku(purchase.getSku());
            // Assumes the SKU has a badge. findBadgeBySku returns null for an unknown SKU, and
            // this line would throw. In-app products are consumed so they can be bought again;
            // a subscription stays owned.
            if (!product.productData.getType().equals("type_auto_renewable_subscription"))
                consume(purchase);
            updateProductButton(purchase.getSku());
        }
        purchaseInProgress = false;
    }

    /**
     * Hands the verification reply to the provider's authenticate; success marks that something
     * was bought, which later yields RESULT_OK.
     */
    private boolean recreateUser(String userData) {
        if (((MobileApplication)getApplication()).getAuthMode().getProvider().authenticate(this, userData)) {
            Log.i(LOGTAG, "recreateUser() - success, subscriptions are now updated!");
            boughtSomething = true;
            return true;
        } else {
            Log.e(LOGTAG, "recreateUser() - ERROR - failed: " + userData);
            return false;
        }
    }

    /**
     * Consumes the purchase so the item can be bought again; the outcome is only logged.
     */
    private void consume(Purchase purchase) {
        Log.i(LOGTAG, "consume()");
        billingHelper.consumeAsync(purchase,
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.i(LOGTAG, "onConsumeFinished() - " + purchase);
                }
            }
        );
    }

    /**
     * Refreshes a badge from the provider's updated product list. Both the stored badge data and
     * the visible button change only when a view tagged with the SKU is currently attached inside
     * the pager. The stored badge lets pages built later show the same state.
     */
    private void updateProductButton(final String sku) {
        final Button button = (Button)pager.findViewWithTag(sku);
        if (button != null) {
            ProductData data = getProductData(sku);
            if (data != null) {
                adapter.findBadgeBySku(sku).setProductData(data);
                boolean purchased = data.isPurchased();
                button.setEnabled(!purchased);
                if (purchased)
                    button.setText(getString(R.string.purchased));
                else
                    button.setText(getString(R.string.buy_now));

                // The buy button's parent badge layout is expected to contain the purchase_info
                // text view.
                ViewGroup group = (ViewGroup)button.getParent();
                TextView textView = (TextView)group.findViewById(R.id.purchase_info);
                textView.setVisibility(View.VISIBLE);
                textView.setText(formatSubscriptionInfo(this, data.getExpiryMillis()));
            }
        }
    }

    /**
     * Reads the provider's product list, which recreateUser has just refreshed, rather than the
     * intent's list; returns null and logs when the SKU is absent.
     */
    private ProductData getProductData(String sku) {
        for(ProductData product : ((MobileApplication)getApplication()).getAuthMode().getProvider().getProducts()) {
            if (product.getSku().equals(sku))
                return product;
        }
        Log.e(LOGTAG, "getProductData() - ERROR - unable to find ProductData for: " + sku);
        return null;
    }

    /**
     * Builds a two-line label: the "subscribed" string and a newline, then the "expires" format
     * string with the formatted expiry date.
     */
    private static String formatSubscriptionInfo(Context context, long expiryTime) {
        String info = "";
        Date expiryDate = new Date(expiryTime);

        String subscriptionDateMsg = context.getResources().getString(R.string.subscribed) + "\n";
        info += subscriptionDateMsg;

        String expiresMsg = String.format(context.getResources().getString(R.string.expires), TextHelper.formatDate(expiryDate));
        info += expiresMsg;
        return info;
    }

    /**
     * showErrorDialog clears purchaseInProgress when it runs, so back works again after a failure.
     */
    private void onSynchronizationFailed(Error error) {
        Log.i(LOGTAG, "onSynchronizationFailed()");
        dismissProgressDialog();
        showErrorDialog(error);
    }

    /**
     * The billing helper sees the result first; super gets it only when the helper does not handle
     * it, and nothing runs when no helper exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOGTAG, "onActivityResult() - " + requestCode + "," + resultCode + "," + data);
        if (billingHelper != null) {
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * From API 17 the activity's destroyed state is checked directly; before that, a null
     * billingHelper stands in for it because onDestroy clears that field.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isActivityUsable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
               ? !isFinishing() && !isDestroyed()
               : !isFinishing() && billingHelper != null;
    }

    /**
     * Disposing and nulling the helper also makes isActivityUsable return false below API 17, so
     * late callbacks are ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (billingHelper != null)
            billingHelper.dispose();
        billingHelper = null;

        dismissProgressDialog();
    }

    private void showProgressDialogById(int titleId, int textId) {
        showProgressDialog(getResources().getString(titleId), getResources().getString(textId));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showProgressDialog(String header, String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        else
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(header);
        progressDialog.setMessage(body);
        progressDialog.show();
    }

    /**
     * Does not call super: leaving is done by finish() in the return methods, and only when no
     * purchase or verification is running.
     */
    @Override
    public void onBackPressed() {
        // never leave when purchase is in progress
        if (!purchaseInProgress) {
            if (boughtSomething)
                returnPurchasedResult();
            else
                returnWithoutPurchase();
        } else
            Log.i(LOGTAG, "onBackPressed() - something important is going on. Don't go anywhere.");
    }

    /**
     * Copies the round-trip parcelable extra, if present, so the caller gets back the value it
     * passed in.
     */
    private void returnPurchasedResult() {
        Log.i(LOGTAG, "onUserBoughtSomething()");
        Intent intent = new Intent();
        if(getIntent().hasExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"))
            intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip",
                            (Parcelable)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void returnWithoutPurchase() {
        Log.i(LOGTAG, "onUserDidNotBuyAnything()");
        Intent intent = new Intent();
        if (getIntent().hasExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"))
            intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip",
                            (Parcelable)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"));
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Dismisses but keeps the reference, so a later call dismisses the same dialog again.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Posted so the dialog work runs on the handler's thread after the current callback returns.
     * The error fragment is added under a fixed tag, and accepting or rejecting removes it by that
     * tag.
     */
    private void showErrorDialog(final Error error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchaseInProgress = false;
                emptyView.setVisibility(View.GONE);

                ErrorDialogFragment dialog = ErrorDialogFragment.newInstanceFromError(error, false);
                dialog.setListener(new DialogActionListener() {
                    @Override
                    public void onReject() {
                        Log.i(LOGTAG, "onReject()");
                        removeDialog("com.eldelin.fuugo.core.tag.error.dialog");
                    }
                    @Override
                    public void onAccept() {
                        Log.i(LOGTAG, "onAccept()");
                        removeDialog("com.eldelin.fuugo.core.tag.error.dialog");
                    }
                });
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(dialog, "com.eldelin.fuugo.core.tag.error.dialog");
                transaction.commit();
            }
        });
    }

    /**
     * Uses commitAllowingStateLoss so the removal still goes through after the activity has saved
     * its state.
     */
    private void removeDialog(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment dialog = fragmentManager.findFragmentByTag(tag);
        fragmentTransaction.remove((ErrorDialogFragment)dialog);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showErrorMessage(String header, String info) {
        showErrorDialog(new Error(header, info, 3005));
    }

    private void showErrorWithDetails(String header, String info, String details) {
        showErrorDialog(new Error(header, info, details, 3006));
    }

    /**
     * Posted like showErrorDialog, but this dialog has no listener and keeps purchaseInProgress
     * unchanged.
     */
    private void showSimpleDialog(final int headerId, final int bodyId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.GONE);
                SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder()
                    .setHeader(getResources().getString(headerId))
                    .setBody(getResources().getString(bodyId))
                    .setSize(0)
                    .build();
                dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
            }
        });
    }

    /**
     * Renders one page of up to three product badges in a horizontal row. The badges come from
     * newInstance, not from arguments, so onSaveInstanceState saves them and onCreateView restores
     * them after the system recreates the fragment with an empty list.
     */
    public static class ProductFragment extends Fragment {
        private Vector<ProductBadgeData> data = new Vector<ProductBadgeData>();

        static ProductFragment newInstance(Vector<ProductBadgeData> badges) {
            ProductFragment fragment = new ProductFragment();
            // Keeps the vector it is given; the adapter builds a fresh vector for each page.
            fragment.data = badges;
            return fragment;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            Log.i("ProductFragment", "onSaveInstanceState() - " + data);
            // Copied into an ArrayList because putParcelableArrayList accepts only that type;
            // ProductBadgeData is Parcelable for this.
            outState.putParcelableArrayList("data", new ArrayList<ProductBadgeData>(data));
        }

        @Override
        public String toString() {
            return "ProductFragment@data=" + data;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            Log.i("ProductFragment", "onCreateView()");

            // restore data
            if (savedInstanceState != null  &&  savedInstanceState.containsKey("data")  &&  data.isEmpty()) {
                data = new Vector<ProductBadgeData>(savedInstanceState.<ProductBadgeData>getParcelableArrayList("data"));
                Log.i("ProductFragment", "... data restored: " + data);
            }

            // render list dynamically
            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_product, container, false);

            // On a 1080 px wide screen this gives box width 270, height ceil(270 × 1.46875) = 397,
            // outer margin ceil(67.5) = 68 and inner margin 34.
            int boxWidth = percentOfScreenWidth(0.25);
            int boxHeight = scaleForDensity(boxWidth);
            int marginOuter = percentOfScreenWidth(0.0625);
            int marginInner = marginOuter / 2;

            boolean showVerifyButton = getResources().getBoolean(R.bool.cfg_iab_verify_test_enabled);

            for(ProductBadgeData badge : data) {
                // Inflated without a parent, so its layout parameters are set explicitly below
                // before it is added to the row.
                ViewGroup view = (ViewGroup)inflater.inflate(R.layout.adapter_product_badge, null);
                TextView title = (TextView)view.findViewById(R.id.sku_title);
                TextView dscpt = (TextView)view.findViewById(R.id.sku_description);
                TextView price = (TextView)view.findViewById(R.id.sku_price);
                TextView info = (TextView)view.findViewById(R.id.purchase_info);
                Button verify = (Button)view.findViewById(R.id.verifyButton);
                Button details = (Button)view.findViewById(R.id.detailsButton);
                Button buy = (Button)view.findViewById(R.id.buyNowButton);

                ImageView header = (ImageView)view.findViewById(R.id.product_image);

                title.setText(badge.title);
                dscpt.setText(badge.description);
                price.setText(badge.price);
                // The SKU tag links the button to onBuyNowClick and lets updateProductButton find
                // it with findViewWithTag.
                buy.setTag(badge.sku);

                if (showVerifyButton) {
                    verify.setTag(badge.sku);
                    verify.setVisibility(View.VISIBLE);
                }

                // A purchased product shows a disabled "purchased" button and an expiry line;
                // otherwise the button reads "buy now".
                boolean purchased = badge.productData.isPurchased();
                buy.setEnabled(!purchased);
                if (purchased) {
                    info.setVisibility(View.VISIBLE);
                    info.setText(formatSubscriptionInfo(getActivity(), badge.productData.getExpiryMillis()));
                    buy.setText(getString(R.string.purchased));
                } else
                    buy.setText(getString(R.string.buy_now));

                // link to a webpage
                if (!badge.productData.getDetailsUrl().isEmpty()) {
                    details.setVisibility(View.VISIBLE);
                    details.setTag(badge.productData.getDetailsUrl());
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(boxWidth, boxHeight);
                // Compared by identity, so the first badge gets the outer left margin and the last
                // the outer right margin. A single badge counts as first and so gets an inner
                // right margin.
                if (badge == data.firstElement()) {
                    params.leftMargin = marginOuter;
                    params.rightMargin = marginInner;
                } else if (badge == data.lastElement()) {
                    params.leftMargin = marginInner;
                    params.rightMargin = marginOuter;
                } else {
                    params.leftMargin = marginInner;
                    params.rightMargin = marginInner;
                }
                params.gravity = Gravity.CENTER_VERTICAL;
                view.setLayoutParams(params);
                root.addView(view);

                String productImageUrl = badge.productData.getImageUrl();
                // Loads the product image only when a URL exists, bypassing the memory cache and
                // falling back to the default background if loading fails.
                if (!productImageUrl.isEmpty()) {
                    Picasso.with(getActivity())
                           .load(productImageUrl)
                           .skipMemoryCache()
                           .error(R.drawable.default_background)
                           .into(header);
                }
            }

            return root;
        }

        /**
         * Rounds up, so any fraction of a pixel adds a whole pixel.
         */
        private int percentOfScreenWidth(double fraction) {
            return (int)Math.ceil(ScreenMetrics.getInstance().screenWidth * fraction);
        }

        // badge height derived from its width
        private int scaleForDensity(int value) {
            // For example, a 270 px width gives ceil(396.5625) = 397 px.
            return (int)Math.ceil(value * 1.46875);
        }
    }

    /**
     * Splits the combined badge list into pages of three. FragmentStatePagerAdapter creates each
     * page fragment through getItem.
     */
    private static class ProductPagerAdapter extends FragmentStatePagerAdapter {

        private static final int PAGE_SIZE = 3;
        private Vector<ProductBadgeData> badges = new Vector<ProductBadgeData>();

        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Appends and notifies the pager so that getCount is recomputed and pages are created.
         */
        public void addBadges(Vector<ProductBadgeData> more) {
            badges.addAll(more);
            notifyDataSetChanged();
        }

        public ProductBadgeData findBadgeBySku(String sku) {
            for(ProductBadgeData badge : badges) {
                if (badge.sku.equals(sku))
                    return badge;
            }
            return null;
        }

        /**
         * Rounds up: n = 7 gives 3 pages, n = 3 gives 1 and n = 0 gives 0.
         */
        private static int pageCount(int pageSize, int n) {
            return (int)Math.ceil((double)n / pageSize);
        }

        @Override
        public int getCount() {
            return pageCount(PAGE_SIZE, badges.size());
        }

        @Override
        public Fragment getItem(int position) {
            return ProductFragment.newInstance(getPageBadges(position));
        }

        /**
         * Selects badges with index in [page × 3, page × 3 + 3); for 7 badges, page 2 covers 6 to
         * 8 and gets only the badge at index 6.
         */
        private Vector<ProductBadgeData> getPageBadges(int page) {
            Vector<ProductBadgeData> data = new Vector<ProductBadgeData>();
            int from = page * PAGE_SIZE;
            int until = from + PAGE_SIZE;
            for(ProductBadgeData badge : badges) {
                int index = badges.indexOf(badge);
                if (index >= from  &&  index < until)
                    data.add(badge);
            }
            return data;
        }

        /**
         * Returns the first badge's product data whose SKU compares equal, or null with a warning
         * for an unknown SKU.
         */
        private ProductData getProductDataBySku(String sku) {
            for(ProductBadgeData badge : badges) {
                if (badge.sku.compareTo(sku) == 0)
                    return badge.productData;
            }
            Log.w(LOGTAG, "getProductData() - unknown sku: " + sku);
            return null;
        }
    }

    /**
     * One product card: store title, price and description from SkuDetails, plus the app's own
     * ProductData. It is Parcelable so ProductFragment can save its page in a Bundle.
     */
    private static class ProductBadgeData implements Parcelable {
        private String sku;
        private String title;
        private String price;
        private String description;
        private ProductData productData;

        public ProductBadgeData() {
        }

        public ProductBadgeData(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Fields must be read in the same order writeToParcel writes them, or values shift into
         * the wrong fields.
         */
        private void readFromParcel(Parcel in) {
            sku = in.readString();
            title = in.readString();
            price = in.readString();
            description = in.readString();
            // ProductData's class loader is given so the nested parcelable can be rebuilt outside
            // the default loader.
            productData = in.readParcelable(ProductData.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sku);
            dest.writeString(title);
            dest.writeString(price);
            dest.writeString(description);
            dest.writeParcelable(productData, flags);
        }

        /**
         * The SKU comes from the store's product id, which findBadgeBySku and getProductDataBySku
         * match against button tags.
         */
        public ProductBadgeData(SkuDetails details, ProductData productData) {
            this.sku = details.getProductId();
            this.title = details.getTitle();
            this.price = details.getPrice();
            this.description = details.getDescription();
            this.productData = productData;
        }

        @Override
        public String toString() {
            return "ProductBadgeData@sku=" + sku;
        }

        /**
         * Called by updateProductButton so pages built later show the refreshed purchase state.
         */
        void setProductData(ProductData data) {
            productData = data;
        }

        /**
         * The Parcelable runtime uses this static creator to rebuild badges from saved instance
         * state.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public ProductBadgeData createFromParcel(Parcel in) {
                return new ProductBadgeData(in);
            }

            public ProductBadgeData[] newArray(int size) {
                return new ProductBadgeData[size];
            }
        };
    }
}
