// Stand-in for the Google Mobile Ads SDK (no registry here serves it): the key of AdMob's extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
