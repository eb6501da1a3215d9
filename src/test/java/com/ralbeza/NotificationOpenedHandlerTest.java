/*
 * Checks the handler for opened notifications in two ways. One goes through OneSignal, which hands
 * an opened notification to the handler registered at application start. The other calls the
 * handler directly with a context whose startActivity throws.
 */
package com.ralbeza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationOpenedHandlerTest {
    @Test
    public void anOpenedNotificationBringsMainActivityToTheFront() {
        Application app = RuntimeEnvironment.getApplication();
        // This reaches the handler only if one was registered; otherwise nothing starts and the
        // next line gets null.
        OneSignal.notificationOpened(new OSNotificationOpenResult());

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must match exactly. NEW_TASK lets a non-activity context start an activity,
        // and REORDER_TO_FRONT brings an existing MainActivity forward.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
    }

    @Test
    public void aFailureToStartTheActivityIsSwallowed() {
        // The test passes as long as notificationOpened returns without throwing.
        new NotificationOpenedHandler(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                throw new IllegalStateException("no activity can start");
            }
        }).notificationOpened(new OSNotificationOpenResult());
    }
}
