/*
 * Loads banner, native and interstitial ads for two parallel sets of ad units, the A set and the
 * Adx set, each switched on by a SharedPreferences boolean that defaults to off. Each unit id
 * comes from preferences with a string-resource fallback. Every load first checks the network
 * through NetworkChecker; offline or switched off, the target container is emptied and hidden.
 * Interstitials need a fixed order: load stores the ad in a static field through the load
 * callback, prepare builds the show task and retries a failed load, and the post method runs that
 * task on the main looper. Flags and loaded interstitials are static and shared by all instances.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;

public class AdManager {
    SharedPreferences prefs;
    /**
     * aFullLoading is true from a load request until a callback clears it, so loadFullScreen has
     * one request in flight at a time; aFullRetry is set to true only by a failed load in
     * AFullLoadCallback and makes prepareFullScreen and showFullScreen reload. The adx pair plays
     * the same roles for the Adx interstitial.
     */
    public static boolean aFullLoading, aFullRetry, adxFullLoading, adxFullRetry;
    /**
     * One handler and one task per source: the prepare method fills the runnable and the post
     * method schedules it.
     */
    private Handler aHandler, adxHandler;
    private Runnable aRunnable, adxRunnable;
    /**
     * Both start true; a failed native load sets its flag to false and nothing in this class sets
     * it back, so natives of that source that load later are discarded and their container hidden.
     */
    public boolean nativeShown = true, adxNativeShown = true;

    public AdManager(Context context){
        // The preference file named by a string resource holds the on/off switches and unit ids
        // that every load method reads.
        prefs = context.getSharedPreferences(context.getString(R.string.PREF), Context.MODE_PRIVATE);
    }

    /**
     * Width in dp is screen pixels over density, truncated: 1080 px at density 2.625 gives (int)
     * 411.43 = 411, and the SDK returns the anchored adaptive size for that width in the current
     * orientation.
     */
    private AdSize adaptiveBannerSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        int adWidthPixels = displayMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public void loadBanner(final Context context, final RelativeLayout container, AdSize size,
                           boolean isTop) {

        if (NetworkChecker.getInstance(context).isOnline(context)) {
            if (prefs.getBoolean("isABanner", false)) {
                AdView adView = new AdView(context);
                // The stored unit id wins; the resource id is used only when the preference is
                // absent.
                adView.setAdUnitId(prefs.getString("ABanner", context.getResources().getString(R.string.admob_banner_id)));
                AdSize adSize = adaptiveBannerSize(context);
                adView.setAdSize(adSize);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        container.setVisibility(View.GONE);
                        container.setBackgroundColor(Color.TRANSPARENT);
                        container.removeAllViews();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The view is attached only after a successful load, so the container
                        // keeps its previous state until then, and old children are removed so
                        // only one banner remains.
                        container.removeAllViews();
                        container.setBackgroundColor(Color.TRANSPARENT);
                        container.setVisibility(View.VISIBLE);
                        container.addView(adView);
                    }
                });
                adView.loadAd(adRequest);
                // The params take effect when onAdLoaded adds the view to the RelativeLayout:
                // pinned to top or bottom by isTop and centred horizontally.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (isTop) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adView.setLayoutParams(params);
            } else {
                container.setVisibility(View.GONE);
                container.setBackgroundColor(Color.TRANSPARENT);
                container.removeAllViews();
            }
        } else {
            container.setVisibility(View.GONE);
            container.setBackgroundColor(Color.TRANSPARENT);
            container.removeAllViews();
        }
    }

    /**
     * Latest loaded A interstitial, written by AFullLoadCallback and set to null there when a load
     * fails; it stays set after showing until the next load succeeds or fails.
     */
    static InterstitialAd interstitialAd;

    public void loadFullScreen(final Context context) {
        if (NetworkChecker.getInstance(context).isOnline(context)) {
            if (prefs.getBoolean("isAFull", false)) {
                // The flag is set before the asynchronous load, so a second call while one is in
                // flight returns without another request; offline or switched off, aFullLoading is
                // left as it was.
                if (!aFullLoading) {
                    aFullLoading = true;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(context, prefs.getString("AFull", context.getResources().getString(R.string.admob_full_id)),
                            adRequest, new AFullLoadCallback(this, context));
                }
            }
        }
    }

    /**
     * Must run before postAFullShow so aRunnable holds a task for this activity; each call
     * replaces the previous task, and any exception is swallowed.
     */
    public void prepareFullScreen(final Activity activity, final Context context) {
        try {
            aRunnable = new AFullShowTask(this, activity, context);
            // Reload when the previous load failed
            if (aFullRetry) {
                // aFullLoading is cleared first because a true value would make loadFullScreen
                // return without loading.
                aFullLoading = false;
                aFullRetry = false;
                loadFullScreen(context);
            }
        } catch (Exception e) {
        }
    }

    RelativeLayout nativeContainer;
    NativeAdView nativeView;

    /**
     * The container is also saved in nativeContainer, and the listeners read that field, so a
     * later call redirects the results of earlier requests still in flight to the newer container.
     */
    public void loadNative(final Context context, final Activity activity,
                           RelativeLayout container, final boolean smallLayout) {
        this.nativeContainer = container;
        if (NetworkChecker.getInstance(context).isOnline(context)) {
            if (prefs.getBoolean("isAnative", false)) {
                AdLoader.Builder builder = new AdLoader.Builder(context, prefs.getString("ANative", context.getResources().getString(R.string.admob_native_id)));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Each loaded ad gets a freshly inflated view, and smallLayout picks which of the
                        // two layouts is used.
                        LayoutInflater inflater = activity.getLayoutInflater();
                        if (!smallLayout)
                            nativeView = (NativeAdView) inflater.inflate(R.layout.ad_native_unified, null);
                        else
                            nativeView = (NativeAdView) inflater.inflate(R.layout.ad_native_small, null);
                        populateNativeAd(nativeAd, nativeView, smallLayout);
                        // Removing first keeps at most one ad view in the container; when
                        // nativeShown is false after an earlier failure, the new ad is discarded
                        // and the container hidden.
                        nativeContainer.removeAllViews();
                        if (nativeShown) {
                            nativeContainer.addView(nativeView);
                        } else {
                            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                            nativeContainer.removeAllViews();
                            nativeContainer.setVisibility(View.GONE);
                        }
                    }
                });

                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        nativeShown = false;
                        nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                        nativeContainer.removeAllViews();
                        nativeContainer.setVisibility(View.GONE);
                    }
                })
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                container.setBackgroundColor(Color.TRANSPARENT);
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Every asset view must exist in both layouts with the cast types used below: TextView,
     * Button, ImageView and RatingBar. A different type throws ClassCastException, and a missing
     * view throws NullPointerException. The media view is bound only when smallLayout is false, matching
     * the layout chosen when the ad loaded.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView, boolean smallLayout) {
        if (!smallLayout) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
        }
        // Each asset view is registered with the NativeAdView before setNativeAd at the end, so
        // the SDK knows which view shows which asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Body, call to action, icon and advertiser follow one rule: hidden when the ad has no
        // value, filled and shown otherwise; the headline is set without a check.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price, store and rating stay hidden even when present
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.GONE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.GONE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() != null) {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
        }
        adView.getStarRatingView().setVisibility(View.GONE);

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // setNativeAd comes last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
        nativeAd.getMediaContent().getVideoController();
    }

    /**
     * Adx counterpart of loadBanner with the same container handling, but a fixed standard
     * AdSize.BANNER instead of an adaptive size, and its own switch and unit id.
     */
    public void loadAdxBanner(final Context context, final RelativeLayout container, AdSize size,
                              boolean isTop) {

        if (NetworkChecker.getInstance(context).isOnline(context)) {
            if (prefs.getBoolean("isAdxBanner", false)) {
                AdView adView = new AdView(context);
                adView.setAdUnitId(prefs.getString("AdxBanner", context.getResources().getString(R.string.adx_banner_id)));
                adView.setAdSize(AdSize.BANNER);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        container.setVisibility(View.GONE);
                        container.setBackgroundColor(Color.TRANSPARENT);
                        container.removeAllViews();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        container.removeAllViews();
                        container.setBackgroundColor(Color.TRANSPARENT);
                        container.setVisibility(View.VISIBLE);
                        container.addView(adView);
                    }
                });
                adView.loadAd(adRequest);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (isTop) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adView.setLayoutParams(params);
            } else {
                container.setVisibility(View.GONE);
                container.setBackgroundColor(Color.TRANSPARENT);
                container.removeAllViews();
            }
        } else {
            container.setVisibility(View.GONE);
            container.setBackgroundColor(Color.TRANSPARENT);
            container.removeAllViews();
        }
    }

    /**
     * Latest loaded Adx interstitial, written and cleared by AdxFullLoadCallback.
     */
    static InterstitialAd adxInterstitialAd;

    public void loadAdxFullScreen(final Context context) {
        if (NetworkChecker.getInstance(context).isOnline(context)) {
            if (prefs.getBoolean("isAdxFull", false)) {
                // Same single-request guard as loadFullScreen, kept by adxFullLoading.
                if (!adxFullLoading) {
                    adxFullLoading = true;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(context, prefs.getString("AdxFull", context.getResources().getString(R.string.adx_full_id)),
                            adRequest, new AdxFullLoadCallback(this, context));
                }
            }
        }
    }

    /**
     * Adx twin of prepareFullScreen: must run before postAdxFullShow, replaces adxRunnable and
     * retries a failed Adx load.
     */
    public void prepareAdxFullScreen(final Activity activity, final Context context) {
        try {
            adxRunnable = new AdxFullShowTask(this, activity, context);
            // Reload when the previous load failed
            if (adxFullRetry) {
                adxFullLoading = false;
                adxFullRetry = false;
                loadAdxFullScreen(context);
            }
        } catch (Exception e) {
        }
    }

    RelativeLayout adxNativeContainer;
    NativeAdView adxNativeView;

    /**
     * Adx twin of loadNative; it shares the layouts and populateNativeAd but uses its own
     * container field and the adxNativeShown flag.
     */
    public void loadAdxNative(final Context context, final Activity activity,
                              RelativeLayout container, final boolean smallLayout) {
        this.adxNativeContainer = container;
        if (NetworkChecker.getInstance(context).isOnline(context)) {
            if (prefs.getBoolean("isAdxNative", false)) {
                AdLoader.Builder builder = new AdLoader.Builder(context, prefs.getString("AdxNative", context.getResources().getString(R.string.adx_native_id)));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        if (!smallLayout)
                            adxNativeView = (NativeAdView) inflater.inflate(R.layout.ad_native_unified, null);
                        else
                            adxNativeView = (NativeAdView) inflater.inflate(R.layout.ad_native_small, null);
                        populateNativeAd(nativeAd, adxNativeView, smallLayout);
                        adxNativeContainer.removeAllViews();
                        if (adxNativeShown) {
                            adxNativeContainer.addView(adxNativeView);
                        } else {
                            adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                            adxNativeContainer.removeAllViews();
                            adxNativeContainer.setVisibility(View.GONE);
                        }
                    }
                });

                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        adxNativeShown = false;
                        adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                        adxNativeContainer.removeAllViews();
                        adxNativeContainer.setVisibility(View.GONE);
                    }
                })
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                container.setBackgroundColor(Color.TRANSPARENT);
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless isAFull is on and an ad is stored; if the last load had failed, a new
     * load starts right after show, and any exception is swallowed.
     */
    public void showFullScreen(final Activity activity, final Context context) {
        try {
            if (prefs.getBoolean("isAFull", false)) {
                if (interstitialAd != null) {
                    // Reached on the UI thread when it arrives through postAFullShow and
                    // AFullShowRunner.
                    interstitialAd.show(activity);
                    if (aFullRetry) {
                        aFullLoading = false;
                        aFullRetry = false;
                        loadFullScreen(context);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Schedules aRunnable on the main looper 1 ms later, with a new Handler each call; the task
     * then hands the show to the activity's UI thread.
     */
    public void postAFullShow() {
        try {
            aHandler = new Handler(Looper.getMainLooper());
            aHandler.postDelayed(aRunnable, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Adx twin of showFullScreen, gated by isAdxFull and adxInterstitialAd and retrying on
     * adxFullRetry.
     */
    public void showAdxFullScreen(final Activity activity, final Context context) {
        try {
            if (prefs.getBoolean("isAdxFull", false)) {
                if (adxInterstitialAd != null) {
                    adxInterstitialAd.show(activity);
                    if (adxFullRetry) {
                        adxFullLoading = false;
                        adxFullRetry = false;
                        loadAdxFullScreen(context);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adx twin of postAFullShow; posts the adxRunnable that prepareAdxFullScreen set.
     */
    public void postAdxFullShow() {
        try {
            adxHandler = new Handler(Looper.getMainLooper());
            adxHandler.postDelayed(adxRunnable, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Names the splash screen uses for the interstitial steps above: load, prepare, post the show.
     */
    public void loadAdmobAds(Context context) {
        loadFullScreen(context);
    }

    /**
     * This and the Adx wrappers below map to the same load, prepare and post steps for the Adx
     * interstitial.
     */
    public void loadAdxAds(Context context) {
        loadAdxFullScreen(context);
    }

    public void loadAdmobSplash(Activity activity, Context context) {
        prepareFullScreen(activity, context);
    }

    public void loadAdxSplash(Activity activity, Context context) {
        prepareAdxFullScreen(activity, context);
    }

    /**
     * Shows only if loadAdmobSplash has already prepared a task.
     */
    public void showAdmobSplash() {
        postAFullShow();
    }

    public void showAdxSplash() {
        postAdxFullShow();
    }
}
