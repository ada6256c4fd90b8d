package org.alrerio.renotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
    private static final String APP = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ServiceController<NotificationListener> controller;
    private NotificationListener listener;

    @Before
    public void setUp() {
        create();
    }

    private void create() {
        controller = Robolectric.buildService(NotificationListener.class).create();
        listener = controller.get();
    }

    private static Notification notification(int defaults, int flags) {
        Notification notification = new Notification();
        notification.defaults = defaults;
        notification.flags = flags;
        return notification;
    }

    /** The system's part: shows the notification and tells the listener. */
    private void post(String packageName, int id, Notification notification) {
        String key = shadowOf(listener).addActiveNotification(packageName, id, notification);
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                listener.onNotificationPosted(sbn);
            }
        }
    }

    private Intent sent() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void soundingNotificationRealertsThroughService() {
        prefs.edit().putBoolean("notification_apps/" + APP, true).commit();
        post(APP, 1, notification(Notification.DEFAULT_SOUND, 0));

        Intent update = sent();
        assertEquals("org.alrerio.renotify.UPDATE_SOURCE", update.getAction());
        assertEquals(1, update.getIntExtra("count", 0));
        assertEquals("notification_apps/" + APP, update.getStringExtra("enabled"));
        assertEquals("notification_apps_period/" + APP, update.getStringExtra("period"));
        assertEquals("notification_apps_vibrate/" + APP, update.getStringExtra("vibrate"));

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        service.onStartCommand(update, 0, 1);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("A notification from " + APP, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void whatIsObserved() {
        // silent: ignored; vibrate and light count
        post(APP, 1, notification(0, 0));
        assertNull(sent());
        Notification vibrating = notification(0, 0);
        vibrating.vibrate = new long[] { 0, 100 };
        post(APP, 2, vibrating);
        assertEquals(1, sent().getIntExtra("count", 0));
        post(APP, 3, notification(0, Notification.FLAG_SHOW_LIGHTS));
        assertEquals(2, sent().getIntExtra("count", 0));

        // light only, with LED ignored for the app: ignored
        prefs.edit().putBoolean("app_notification_ignore_led/" + APP, true).commit();
        post(APP, 4, notification(Notification.DEFAULT_LIGHTS, 0));
        assertNull(sent());
        // observe all takes every notification of the app, even silent ones
        prefs.edit().putBoolean("app_notification_observe_all/" + APP, true).commit();
        post(APP, 5, notification(0, 0));
        assertEquals(5, sent().getIntExtra("count", 0));

        // the app's own notifications are skipped
        post(app.getPackageName(), 6, notification(Notification.DEFAULT_SOUND, 0));
        assertNull(sent());
    }

    @Test
    public void removedNotificationSendsLowerCount() {
        post(APP, 1, notification(Notification.DEFAULT_SOUND, 0));
        post(APP, 2, notification(Notification.DEFAULT_SOUND, 0));
        sent();
        assertEquals(2, sent().getIntExtra("count", 0));

        StatusBarNotification first = listener.getActiveNotifications()[0];
        listener.cancelNotification(first.getKey());
        listener.onNotificationRemoved(first);
        assertEquals(1, sent().getIntExtra("count", 0));
        listener.onNotificationRemoved(first);
        assertNull(sent());
    }

    @Test
    public void observedNotificationsSurviveRecreate() {
        post(APP, 1, notification(Notification.DEFAULT_SOUND, 0));
        sent();
        controller.destroy();

        // the same notification is still showing, now silent
        controller = Robolectric.buildService(NotificationListener.class);
        listener = controller.get();
        shadowOf(listener).addActiveNotification(APP, 1, notification(0, 0));
        controller.create();
        post(APP, 2, notification(Notification.DEFAULT_SOUND, 0));
        assertEquals(2, sent().getIntExtra("count", 0));
    }
}
