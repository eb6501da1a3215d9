/*
 * Drives MainActivity under Robolectric and checks how it answers launches, page events, menu
 * items and loss of network. It reads the results from three places: which views are visible, the
 * web view's last load, and the banner's ad request. Messages in the Android log are counted per
 * tag. Consent and the banner's collapsible date are kept in shared preferences, so within one
 * test they carry from one launch to the next, and the order of launches matters. setOnline
 * changes the active network, which the consent update and the interstitial load both read.
 */
package com.ralbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity =
            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * This is the network that was active when the test was built. setOnline(true) puts this same
     * object back, so a test can go offline and then online again.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    @Before
    public void setClockToNow() {
        // Robolectric's clock, which DateUtils.isToday reads, starts near 1970: move it to today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * setup() takes the activity through its lifecycle up to visible. The consent test uses
     * create() alone where it wants to idle the main looper itself.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Offline means there is no active network at all. Both the consent update and the
     * interstitial load report that as code 2, "No network connection".
     */
    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * This returns a count rather than a yes or no, so a test can assert that something happened
     * exactly once. Messages add up across every launch in the same test.
     */
    private static int logged(String tag, String text) {
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    private static String visible(MainActivity activity) {
        StringBuilder shown = new StringBuilder();
        // Appends the resource entry names of the visible views in a fixed order. An expected
        // value like "imagelogo" therefore means that view alone is visible.
        for (View view : new View[]{activity.progressBar, activity.webView, activity.imageLogo, activity.noContentTextBox}) {
            if (view.getVisibility() == View.VISIBLE) {
                shown.append(activity.getResources().getResourceEntryName(view.getId()));
            }
        }
        return shown.toString();
    }

    /**
     * Both the URL and the Authorization header come from the web view's last loadUrl call. The
     * header must equal the app's string resource.
     */
    private void assertLoadedWithHeader(MainActivity activity, int url) {
        assertEquals(app.getString(url), shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.app_web_view_authorization_header),
                shadowOf(activity.webView).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    /**
     * Only isForMainFrame is read in these tests; the other methods return fixed values.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return null; }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static Bundle bannerExtras(MainActivity activity) {
        AdRequest request = ((AdView) activity.findViewById(R.id.adView)).getAdRequest();
        // This is null when the banner never got a loadAd call. Otherwise it is the AdMob extras
        // bundle, where the collapsible placement is stored.
        return request == null ? null : request.getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void launchShowsActionBarMenuAndLogoAndLoadsTheSite() {
        MainActivity activity = launch();

        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue(actionBar.isShowing());
        // DISPLAY_SHOW_HOME is a bit flag, so the mask checks it whatever other display options
        // are set.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        assertNotNull(activity.findViewById(R.id.refresh_menu_bar));
        assertEquals("imagelogo", visible(activity));
        assertLoadedWithHeader(activity, R.string.webview_url);
    }

    @Test
    public void pageStatesFollowTheWebViewClient() {
        MainActivity activity = launch();
        // The client is taken from the shadow so page events can be fired by hand, in the order a
        // real load gives them: started, error, finished.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        client.onPageStarted(activity.webView, "https://www.example.com/", null);
        assertEquals("progressBar", visible(activity));
        client.onReceivedError(activity.webView, request(true), null);
        client.onPageFinished(activity.webView, "https://www.example.com/");
        // A main-frame error between start and finish leaves the no-content text as the only
        // visible view.
        assertEquals("noContentTextBox", visible(activity));

        client.onPageStarted(activity.webView, "https://www.example.com/scores", null);
        client.onReceivedError(activity.webView, request(false), null);
        client.onPageFinished(activity.webView, "https://www.example.com/scores");
        // After the earlier main-frame error, a new page with only a sub-frame error ends with the
        // web view shown. So error state does not carry over from one page to the next.
        assertEquals("webView", visible(activity));
    }

    @Test
    public void adsStartOnceFromTheFormCallbackThenFromStoredConsent() {
        MainActivity first = launch();
        assertNotNull(bannerExtras(first));
        // The first launch, with nothing stored, gives the banner a request and logs onAdLoaded
        // once.
        assertEquals(1, logged("MainActivity", "onAdLoaded"));

        // The second launch finds the consent stored by the first one and starts ads in onCreate.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNotNull(bannerExtras(second));
        shadowOf(second.getMainLooper()).idle();
        // Idling runs the consent update that was posted to the main looper. A total of 2 means
        // one ad start per launch, even though that update also succeeds.
        assertEquals(2, logged("MainActivity", "onAdLoaded"));
    }

    @Test
    public void privacyChoicesAndConsentErrorsAreOnlyLogged() {
        setOnline(false);
        MainActivity activity = launch();
        // Offline, the consent update fails with code 2 and is logged. No consent is stored, so
        // the banner gets no request.
        assertEquals(1, logged("MainActivity", "2: No network connection"));
        assertNull(bannerExtras(activity));

        shadowOf(activity).clickMenuItem(R.id.gdpr_menu);
        // The privacy options form reports error 3 because consent info was never updated. The
        // activity only logs it and keeps running.
        assertEquals(1, logged("MainActivity", "3: Privacy options are not available"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bannerIsCollapsibleOnTheFirstRunTodayOrBeforeTheCutoffAndPlainOtherwise() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The cutoff is local midnight two days back. For example, at 15:00 on day D it is 00:00
        // on D−2.
        long cutoff = today.getTimeInMillis() - 2 * DateUtils.DAY_IN_MILLIS;
        long now = System.currentTimeMillis();

        // -1 is the first run, when nothing is stored.
        long[] stamps = {-1, now, cutoff, cutoff - 1};
        // The cases are: nothing stored, now, exactly the cutoff, and one millisecond before it.
        // Only a stamp exactly at the cutoff gives a plain banner.
        String[] expected = {"bottom", "bottom", null, "bottom"};
        for (int i = 0; i < stamps.length; i++) {
            // commit() writes synchronously, so the launch on the next line reads this stamp.
            prefs.edit().putLong("adBottomLastCollapsibleDate", stamps[i]).commit();
            Bundle extras = bannerExtras(launch());
            assertEquals(expected[i], extras.getString("collapsible"));
            // A collapsible banner stores a new date, so the stored value no longer equals the
            // stamp. A plain banner leaves the stamp untouched.
            assertEquals(expected[i] == null, prefs.getLong("adBottomLastCollapsibleDate", -1) == stamps[i]);
        }
    }

    @Test
    public void scoresShowsTheReadyInterstitialThenLoadsScoresAndANewAd() {
        MainActivity activity = launch();
        // The interstitial loaded at launch is shown, reports shown and then dismissed, and that
        // leads to a second load. That is why onAdLoaded counts 2.
        shadowOf(activity).clickMenuItem(R.id.scores_menu);
        assertEquals(1, logged("MainActivity", "The ad was shown"));
        assertEquals(1, logged("MainActivity", "The ad was dismissed"));
        assertEquals(2, logged("MainActivity", "onAdLoaded"));
        assertLoadedWithHeader(activity, R.string.scores_url);
    }

    @Test
    public void interstitialIsClearedWhenItFailsToLoadOrShowAndANavigationLoadsANewOne() {
        // This online launch stores consent, so the offline launch below starts ads in onCreate.
        launch();
        setOnline(false);
        // Ads start from the consent stored by the launch above, and the interstitial fails to load.
        MainActivity activity = launch();
        assertEquals(1, logged("MainActivity", "Ad failed to load"));
        shadowOf(activity).clickMenuItem(R.id.scores_menu);
        // With no interstitial loaded, the scores item logs that it was not ready and tries a new
        // load, which fails offline as well.
        assertEquals(1, logged("MainActivity", "wasn't ready yet or not loaded for other reason - scores"));
        assertEquals(2, logged("MainActivity", "Ad failed to load"));

        setOnline(true);
        // Back online, the scores item again finds no ad and logs a second "not ready", but this
        // time the new load succeeds.
        shadowOf(activity).clickMenuItem(R.id.scores_menu);
        activity.finish();
        shadowOf(activity).clickMenuItem(R.id.home);
        // The activity is finishing, so the home item's show fails with code 3.
        assertEquals(1, logged("MainActivity", "The ad failed to show"));
        shadowOf(activity).clickMenuItem(R.id.scores_menu);
        // The failed show cleared the ad, so scores finds none a third time, and no ad was ever
        // shown.
        assertEquals(3, logged("MainActivity", "wasn't ready yet or not loaded for other reason - scores"));
        assertEquals(0, logged("MainActivity", "The ad was shown"));
    }

    @Test
    public void homeAndRefreshReloadTheSiteAndShowTheAdOnlyWhenLeavingAnotherPage() {
        MainActivity activity = launch();
        activity.webView.loadUrl((String) null); // getUrl is null until the first page commits
        // Refresh while the web view has no URL loads the site with the header and shows no ad.
        shadowOf(activity).clickMenuItem(R.id.refresh_menu);
        assertLoadedWithHeader(activity, R.string.webview_url);
        assertEquals(0, logged("MainActivity", "The ad was shown"));

        shadowOf(activity).clickMenuItem(R.id.scores_menu_bar);
        shadowOf(activity).clickMenuItem(R.id.home);
        assertLoadedWithHeader(activity, R.string.webview_url);
        // Scores shows one ad, and home, which leaves the scores page, shows a second.
        assertEquals(2, logged("MainActivity", "The ad was shown"));
        shadowOf(activity).clickMenuItem(R.id.refresh_menu_bar);
        // Refresh while already on the site shows no ad, so the count stays at 2.
        assertEquals(2, logged("MainActivity", "The ad was shown"));
    }

    @Test
    public void externalPagesOpenInACustomTabInThePrimaryColour() {
        MainActivity activity = launch();
        // Each pair is a menu item id and the URL string it must open. The bar and menu copies of
        // opinion articles open the same page.
        int[][] pages = {{R.id.opinion_articles_menu, R.string.articles_url},
                {R.id.opinion_articles_menu_bar, R.string.articles_url}, {R.id.about_us_menu, R.string.about_url},
                {R.id.private_policy_menu, R.string.private_policy_url}, {R.id.contacts_menu, R.string.contacts_url}};
        for (int[] page : pages) {
            shadowOf(activity).clickMenuItem(page[0]);
            // getNextStartedActivity consumes the intent, so each click must start its own
            // activity, or the next line fails on null.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(app.getString(page[1])), intent.getData());
            // The default of 0 makes an absent colour extra fail the check.
            assertEquals(ContextCompat.getColor(app, R.color.colorPrimary),
                    intent.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        }
    }

    @Test
    public void eachHandledItemLogsItsPrefixedEventAndOthersLogNone() {
        MainActivity activity = launch();
        // These are the resource id names of the handled items. Each event name is the prefix
        // string followed by the name.
        String[] keys = {"home", "refresh_menu", "refresh_menu_bar", "scores_menu", "scores_menu_bar",
                "opinion_articles_menu", "opinion_articles_menu_bar", "about_us_menu", "private_policy_menu",
                "gdpr_menu", "contacts_menu"};
        for (String key : keys) {
            shadowOf(activity).clickMenuItem(app.getResources().getIdentifier(key, "id", app.getPackageName()));
            String event = app.getString(R.string.log_event_name_prefix) + key;
            // The trailing comma stops one name from matching a longer one, such as refresh_menu
            // within refresh_menu_bar.
            assertEquals(event, 1, logged("FA", "Logging event: " + event + ","));
        }
        assertFalse(shadowOf(activity).clickMenuItem(R.id.webView));
        // Rejected event names are also logged under FA, so an equal total means one event per
        // item and nothing from the unhandled id.
        assertEquals(keys.length, ShadowLog.getLogsForTag("FA").size());
    }
}
