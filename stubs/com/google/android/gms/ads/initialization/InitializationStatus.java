// Stand-in for the Google Mobile Ads SDK (no registry here serves it): what MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
