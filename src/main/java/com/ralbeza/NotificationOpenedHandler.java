/*
 * Receives OneSignal's notification-open callback and launches MainActivity with the context
 * stored at construction, ignoring the open result's contents.
 */
package com.ralbeza;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

/** Brings the main activity to the front when the user opens a notification. */
class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    private Context mContext;

    public NotificationOpenedHandler(Context context) {
        mContext = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        try {
            Intent intent = new Intent(mContext, MainActivity.class);
            // NEW_TASK lets a non-activity context start the activity, and REORDER_TO_FRONT reuses
            // an existing MainActivity instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
