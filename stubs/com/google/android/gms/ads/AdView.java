// Stand-in for the Google Mobile Ads SDK's banner (no registry here serves it): a View that keeps the
// request it was asked to load, and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest adRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /** The request of the last loadAd, null before it. */
    public AdRequest getAdRequest() {
        return adRequest;
    }
}
