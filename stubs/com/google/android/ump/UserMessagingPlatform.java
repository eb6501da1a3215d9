// Stand-in for Google's User Messaging Platform (no registry here serves it). It has no consent form
// to show, so the form is never required; the privacy options need consent info updated before.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(getConsentInformation(activity).canRequestAds()
                ? null : new FormError(3, "Privacy options are not available before consent info is updated"));
    }
}
