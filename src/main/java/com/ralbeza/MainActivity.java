/*
 * Shows a website inside a WebView and switches between a logo, a progress bar, the page and a
 * no-content message as page loads start, finish or fail. On creation it requests updated consent
 * information, and once ads may be requested it starts the ads SDK at most once per activity
 * instance, loading a bottom banner and an interstitial. Menu items reload the default page or
 * load the scores page with an Authorization header, open other links in a Custom Tab, or reopen
 * the privacy options form. Each handled item also logs an analytics event. An interstitial may be
 * shown before WebView navigations and is reloaded after it is dismissed or when none is ready.
 */
package com.ralbeza;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    protected CustomTabsIntent customTabsIntent;
    protected WebView webView;
    protected ProgressBar progressBar;
    protected ImageView imageLogo;
    protected TextView noContentTextBox;
    /**
     * Set to false at each page start and to true when the main document fails; onPageFinished
     * reads it to choose between the message and the content.
     */
    protected Boolean webViewHasErrors;
    private AdView mAdView;

    private ConsentInformation consentInformation;
    /**
     * Guards initializeMobileAdsSdk, which can be reached both from the consent callback and
     * directly from onCreate; only the first caller flips it and proceeds.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Holds the interstitial ready to show. It is null before the first load completes, after a
     * failed load, and after a shown ad is dismissed or fails to show.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view looked up below, since they are used without null
        // checks.
        setContentView(R.layout.activity_main_alt);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.mipmap.ic_launcher);
        } else {
            Toast.makeText(this, "Error getting support action bar", Toast.LENGTH_SHORT).show();
        }

        // Set before the WebViewClient is attached because onPageFinished unboxes this Boolean,
        // which would throw if it were still null.
        webViewHasErrors = false;

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        imageLogo = findViewById(R.id.imagelogo);
        noContentTextBox = findViewById(R.id.noContentTextBox);
        // Passed into the ads path, where the banner logic reads and writes the last collapsible
        // date stored here.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The logo is the first visible state; the first onPageStarted hides it through
        // showProgressBar.
        imageLogo.setVisibility(View.VISIBLE);

        initializeCustomTabs();

        final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The update runs asynchronously. On success the form is shown only if required, and ads
        // start in the form's callback once consent allows it, even if the form reported an error.
        // On failure only a warning is logged and no ads start from this path.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            formError -> {
                                if (formError != null) {
                                    Log.w(TAG, String.format("%s: %s",
                                            formError.getErrorCode(),
                                            formError.getMessage()));
                                }
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk(sharedPrefs);
                                }
                            }
                    );
                },
                formError -> {
                    Log.w(TAG, String.format("%s: %s",
                            formError.getErrorCode(),
                            formError.getMessage()));
                }
        );

        // Uses consent already stored from an earlier session, so ads can start without waiting
        // for the update; the atomic guard turns the later callback into a no-op if this runs.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk(sharedPrefs);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset on every start so that a failure on the previous page does not mark this
                // one as failed.
                webViewHasErrors = false;
                showProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows the no-content text only if the main document failed since the last
                // onPageStarted; otherwise it reveals the page.
                if (webViewHasErrors)
                    showMessage();
                else
                    showContent();

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failing main document sets the flag, so one broken image or frame leaves
                // the page shown.
                if (request.isForMainFrame())
                    webViewHasErrors = true;
            }
        });

        // The first load comes after the client is attached, so its callbacks already drive the
        // view states.
        openDefaultWebViewPage();
    }

    private void initializeMobileAdsSdk(SharedPreferences sharedPrefs) {
        // getAndSet returns the previous value, so only the first call continues. For example, if
        // both paths in onCreate call it, the second one sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // The completion callback is empty; the ad loads below start right away without waiting
        // for it.
        MobileAds.initialize(this, initializationStatus -> {
        });

        loadAdBottom(sharedPrefs);

        loadInterstitialAd();
    }

    /**
     * Loads the bottom banner and asks for the collapsible format only on some days, based on the
     * date stored under adBottomLastCollapsibleDate.
     */
    private void loadAdBottom(SharedPreferences sharedPrefs) {
        Date currentDate = new Date();

        mAdView = findViewById(R.id.adView);

        final Bundle extras = new Bundle();

        long lastCollapsibleDateInMillis = sharedPrefs.getLong("adBottomLastCollapsibleDate", -1);

        Date lastCollapsibleDate;

        // -1 means no date is stored yet. Treating it as now makes the isToday check pass, so the
        // very first banner is collapsible.
        if (lastCollapsibleDateInMillis == -1) {
            lastCollapsibleDateInMillis = currentDate.getTime();
        }
        lastCollapsibleDate = new Date(lastCollapsibleDateInMillis);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The cutoff is the start of today minus two days, in the default time zone.
        Date cutoffDate = new Date(calendar.getTimeInMillis() - DateUtils.DAY_IN_MILLIS * 2);

        // Collapsible is requested when the stored date is today or before the cutoff, and the
        // date is then set to now. Trace: collapsible at 10:00 on day 1 stores day 1, and later
        // banners that day stay collapsible. On day 3 the cutoff is the start of day 1, and 10:00
        // on day 1 is not before it, so the banner is plain. On day 4 the cutoff is the start of
        // day 2, so the banner is collapsible again and day 4 is stored.
        if (DateUtils.isToday(lastCollapsibleDate.getTime()) || lastCollapsibleDate.before(cutoffDate)) {
            extras.putString("collapsible", "bottom");

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong("adBottomLastCollapsibleDate", (new Date()).getTime());
            editor.apply();
        }

        // When the collapsible condition fails, the extras bundle stays empty and the request is
        // for a plain banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Loads asynchronously with the unit id from resources. mInterstitialAd is assigned only in
     * onAdLoaded, so a show attempt before then finds null.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                        // After a dismissal the reference is cleared and a new ad is loaded at
                        // once, so one is ready for the next navigation. After a failure to show,
                        // the reference is cleared without reloading, and the next null check
                        // triggers a load.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d(TAG, "interstitialAd - The ad was dismissed.");

                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d(TAG, "interstitialAd - The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown
                                Log.d(TAG, "interstitialAd - The ad was shown.");
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG, "interstitialAd - Ad recorded an impression.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TAG, "interstitialAd - Ad failed to load: " + loadAdError);
                        // No retry happens here; the next refresh away from another page, or the
                        // next scores tap, starts a new load while the field is null.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Built once in onCreate and reused by the four link-opening methods, so it must exist before
     * any menu item can fire.
     */
    private void initializeCustomTabs() {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setDefaultColorSchemeParams(
                new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .build());
        customTabsIntent = builder.build();
    }

    /**
     * Three view states, each making exactly one of the four views visible. The others use
     * INVISIBLE, which keeps their layout space so nothing shifts between states.
     */
    public void showProgressBar() {
        webView.setVisibility(View.INVISIBLE);
        imageLogo.setVisibility(View.INVISIBLE);
        noContentTextBox.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        imageLogo.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        noContentTextBox.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    public void showMessage() {
        webView.setVisibility(View.INVISIBLE);
        imageLogo.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        noContentTextBox.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String firebaseEvent = null;

        // Paired ids run the same action but log different event names, for example refresh_menu
        // versus refresh_menu_bar.
        switch (id) {
            case R.id.home:
                refreshDefaultWebViewPage();
                firebaseEvent = "home";
                break;
            case R.id.refresh_menu:
                refreshDefaultWebViewPage();
                firebaseEvent = "refresh_menu";
                break;
            case R.id.refresh_menu_bar:
                refreshDefaultWebViewPage();
                firebaseEvent = "refresh_menu_bar";
                break;
            case R.id.scores_menu:
                openScores();
                firebaseEvent = "scores_menu";
                break;
            case R.id.scores_menu_bar:
                openScores();
                firebaseEvent = "scores_menu_bar";
                break;
            case R.id.opinion_articles_menu:
                openOpinionArticles();
                firebaseEvent = "opinion_articles_menu";
                break;
            case R.id.opinion_articles_menu_bar:
                openOpinionArticles();
                firebaseEvent = "opinion_articles_menu_bar";
                break;
            case R.id.about_us_menu:
                openAboutUs();
                firebaseEvent = "about_us_menu";
                break;
            case R.id.private_policy_menu:
                openPrivatePolicy();
                firebaseEvent = "private_policy_menu";
                break;
            case R.id.gdpr_menu:
                // Reopens the consent form. A form error is only logged, and the event below is
                // logged whatever the form's outcome.
                UserMessagingPlatform.showPrivacyOptionsForm(
                        this,
                        formError -> {
                            if (formError != null) {
                                Log.w(TAG, String.format(
                                        "%s: %s",
                                        formError.getErrorCode(),
                                        formError.getMessage()
                                ));
                            }
                        });
                firebaseEvent = "gdpr_menu";
                break;
            case R.id.contacts_menu:
                openContacts();
                firebaseEvent = "contacts_menu";
                break;
            // Unhandled ids go to the superclass and return before the analytics step, so they log
            // nothing.
            default:
                return super.onOptionsItemSelected(item);
        }

        // Every case that reaches here has set firebaseEvent, because the default case returns
        // early. The name is the resource prefix followed by, for example, scores_menu.
        if (firebaseEvent != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            String firebaseEventName = getString(R.string.log_event_name_prefix) + firebaseEvent;
            mFirebaseAnalytics.logEvent(firebaseEventName, null);
        }

        return true;
    }

    private void openDefaultWebViewPage() {
        webViewLoadUrlWithAuthHeader(getString(R.string.webview_url));
    }

    /**
     * The WebView loads here for both the default page and the scores page, with the Authorization
     * header value read from resources and attached to this load request.
     */
    private void webViewLoadUrlWithAuthHeader(String url) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", getString(R.string.app_web_view_authorization_header));
        webView.loadUrl(url, headers);
    }

    private void refreshDefaultWebViewPage() {
        // Refreshing while already on the default page, or before any page has loaded, shows no
        // interstitial; leaving any other page for it shows one if an ad is ready.
        if (webView.getUrl() != null && !webView.getUrl().equals(getString(R.string.webview_url))) {
            // The page load below does not wait for the ad. If no ad is ready, a load starts and
            // the navigation goes ahead without one.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            } else {
                Log.d(TAG, "The interstitial ad wasn't ready yet - refresh.");
                loadInterstitialAd();
            }
        }
        openDefaultWebViewPage();
    }

    /**
     * Unlike refresh, this shows a ready interstitial on every tap, whatever page is current, and
     * it requests the scores page right after calling show.
     */
    private void openScores() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet or not loaded for other reason - scores.");
            loadInterstitialAd();
        }
        webViewLoadUrlWithAuthHeader(getString(R.string.scores_url));
    }

    /**
     * Opinion articles, about, privacy policy and contacts open in a Custom Tab with the
     * colorPrimary toolbar. The WebView's page is left unchanged, and no Authorization header is
     * added, since only the Uri is passed.
     */
    private void openOpinionArticles() {
        customTabsIntent.launchUrl(this, Uri.parse(getString(R.string.articles_url)));
    }

    private void openAboutUs() {
        customTabsIntent.launchUrl(this, Uri.parse(getString(R.string.about_url)));
    }

    private void openPrivatePolicy() {
        customTabsIntent.launchUrl(this, Uri.parse(getString(R.string.private_policy_url)));
    }

    private void openContacts() {
        customTabsIntent.launchUrl(this, Uri.parse(getString(R.string.contacts_url)));
    }

    /**
     * Converts dp values to pixels with the display density, adding 0.5 before truncating so
     * values round; for example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px. params must be a
     * MarginLayoutParams, or the cast throws ClassCastException.
     */
    private void setViewMargins(Context context, ViewGroup.LayoutParams params, int left, int top, int right, int bottom, View view) {
        float scale = context.getResources().getDisplayMetrics().density;
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        marginParams.setMargins(
                (int) (left * scale + 0.5f),
                (int) (top * scale + 0.5f),
                (int) (right * scale + 0.5f),
                (int) (bottom * scale + 0.5f));
        view.setLayoutParams(params);
    }

}
