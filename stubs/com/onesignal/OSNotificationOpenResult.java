// Stand-in for OneSignal 3.x (no registry here serves it): a notification that the user opened.
package com.onesignal;

public class OSNotificationOpenResult {
}
