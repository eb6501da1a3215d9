package com.ralbeza;

import android.app.Application;

import com.onesignal.OneSignal;

/** Registers the handler that brings the app to the front when the user opens a notification. */
public class RalbezaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenedHandler(this))
                .init();
    }
}
