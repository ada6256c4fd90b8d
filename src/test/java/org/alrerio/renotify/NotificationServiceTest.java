package org.alrerio.renotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private ServiceController<NotificationService> controller;
    private NotificationService service;

    @Before
    public void setUp() {
        controller = Robolectric.buildService(NotificationService.class).create();
        service = controller.get();
        // the user is not looking at the screen
        broadcast(Intent.ACTION_SCREEN_OFF);
        prefs.edit().putBoolean("a", true).putBoolean("b", true).commit();
    }

    static Intent update(String source, int count) {
        return new Intent("org.alrerio.renotify.UPDATE_SOURCE")
                .setData(Uri.fromParts("notification", "org.alrerio.renotify", source))
                .putExtra("text", source + count).putExtra("count", count).putExtra("enabled", source)
                .putExtra("period", source + "_period").putExtra("timeout", source + "_timeout")
                .putExtra("ringtone", source + "_ringtone").putExtra("vibrate", source + "_vibrate");
    }

    private void send(Intent intent) {
        service.onStartCommand(intent, 0, 1);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text() {
        Notification notification = notifications.getNotification(1);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmOf(String source) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (source.equals(shadowOf(alarm.operation).getSavedIntent().getData().getFragment())) {
                return alarm;
            }
        }
        return null;
    }

    private void fireAlarm(String source) {
        send(shadowOf(alarmOf(source).operation).getSavedIntent());
    }

    @Test
    public void updateActivatesListsAndEndsSources() throws Exception {
        long before = System.currentTimeMillis();
        send(update("a", 2));
        Notification first = notifications.getNotification(1);
        assertEquals("a2", text());
        assertTrue(alarmOf("a").triggerAtTime >= before + 300 * 1000);

        // an equal count keeps the time and the alarm
        long aAlarm = alarmOf("a").triggerAtTime;
        Thread.sleep(5);
        send(update("a", 2));
        assertEquals(first.when, notifications.getNotification(1).when);
        assertEquals(aAlarm, alarmOf("a").triggerAtTime);

        send(update("b", 1));
        assertEquals(2, text().split(", ").length);
        // dated from the earliest source
        assertEquals(first.when, notifications.getNotification(1).when);

        send(update("a", 0));
        assertEquals("b1", text());
        assertNull(alarmOf("a"));
        send(update("b", 0));
        assertEquals(0, notifications.size());
    }

    @Test
    public void updatesThatDoNotActivate() throws Exception {
        // a disabled source
        prefs.edit().putBoolean("a", false).commit();
        send(update("a", 1));
        assertEquals(0, notifications.size());
        // enabled by the update's default
        send(update("a", 1).putExtra("enabled_default", true).putExtra("enabled", "unset"));
        assertEquals("a1", text());

        // the screen has been on for a while: skipped unless the update allows that
        broadcast(Intent.ACTION_SCREEN_ON);
        Thread.sleep(600);
        send(update("b", 1));
        assertEquals("a1", text());
        send(update("b", 1).putExtra("allowScreenOn", true));
        assertEquals(2, text().split(", ").length);
        assertTrue(text().contains("b1"));
    }

    @Test
    public void ignoreAllKeepsSourcesEndedUntilHigherCount() {
        send(update("a", 2));
        send(update("b", 1));
        send(new Intent("org.alrerio.renotify.IGNORE_ALL_SOURCES"));
        assertEquals(0, notifications.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        send(update("a", 2));
        send(update("a", 1));
        assertEquals(0, notifications.size());
        send(update("a", 3));
        assertEquals("a3", text());
    }

    @Test
    public void alarmRealertsWithSourceSettings() {
        prefs.edit().putString("a_ringtone", "content://media/internal/audio/media/7")
                .putBoolean("a_vibrate", true).putString("a_period", "60").commit();
        send(update("a", 1));
        long before = System.currentTimeMillis();
        fireAlarm("a");

        Notification notification = notifications.getNotification(1);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), notification.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);
        long next = alarmOf("a").triggerAtTime;
        assertTrue(next >= before + 60 * 1000 && next < before + 300 * 1000);

        // silent ringtone, no vibrate
        prefs.edit().putString("a_ringtone", "").putBoolean("a_vibrate", false).commit();
        fireAlarm("a");
        assertNull(notifications.getNotification(1).sound);
        assertEquals(0, notifications.getNotification(1).defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void alarmEndsDisabledAndExpiredSources() throws Exception {
        send(update("a", 1));
        send(update("b", 1));
        prefs.edit().putBoolean("a", false).putString("b_timeout", "0").commit();
        long bAlarm = alarmOf("b").triggerAtTime;
        Thread.sleep(5);
        fireAlarm("a");
        fireAlarm("b");

        // a is removed; b stays listed but its alarms stop
        assertEquals("b1", text());
        assertNull(alarmOf("a"));
        assertEquals(bAlarm, alarmOf("b").triggerAtTime);
    }

    @Test
    public void restHoursSilenceButKeepAlarm() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        prefs.edit().putBoolean(app.getString(R.string.pref_rest_hours_key), true)
                .putInt(app.getString(R.string.pref_rest_hours_start_key), hour)
                .putInt(app.getString(R.string.pref_rest_hours_end_key), (hour + 2) % 24)
                .putString("a_ringtone", "content://media/internal/audio/media/7").commit();
        send(update("a", 1));
        long first = alarmOf("a").triggerAtTime;
        Thread.sleep(5);
        fireAlarm("a");

        assertNull(notifications.getNotification(1).sound);
        assertTrue(alarmOf("a").triggerAtTime > first);

        // outside the window it sounds
        prefs.edit().putInt(app.getString(R.string.pref_rest_hours_start_key), (hour + 2) % 24)
                .putInt(app.getString(R.string.pref_rest_hours_end_key), (hour + 4) % 24).commit();
        fireAlarm("a");
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), notifications.getNotification(1).sound);
    }

    @Test
    public void stateSurvivesRecreate() {
        send(update("a", 2));
        send(update("b", 3));
        send(new Intent("org.alrerio.renotify.IGNORE_ALL_SOURCES"));
        send(update("a", 3));
        controller.destroy();

        controller = Robolectric.buildService(NotificationService.class).create();
        service = controller.get();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, service.sources.size());
        assertTrue(service.sources.containsKey("a"));
        // b's ignored count came back too
        send(update("b", 3));
        assertEquals(1, service.sources.size());
    }

    @Test
    public void dismissal() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        prefs.edit().putBoolean(app.getString(R.string.pref_dismissal_screen_on_key), true)
                .putBoolean(app.getString(R.string.pref_dismissal_screen_cycle_key), false)
                .putBoolean(app.getString(R.string.pref_dismissal_screen_unlock_key), false).commit();

        // screen on right after an update, or while the phone rings, does not dismiss
        send(update("a", 1));
        broadcast(Intent.ACTION_SCREEN_ON);
        assertFalse(service.sources.isEmpty());
        Thread.sleep(400);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertFalse(service.sources.isEmpty());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(service.sources.isEmpty());

        // off-hook
        send(update("a", 2));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertTrue(service.sources.isEmpty());

        // only screen-cycle and unlock on
        prefs.edit().putBoolean(app.getString(R.string.pref_dismissal_screen_on_key), false)
                .putBoolean(app.getString(R.string.pref_dismissal_screen_cycle_key), true).commit();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        send(update("a", 3));
        broadcast(Intent.ACTION_SCREEN_ON);
        assertFalse(service.sources.isEmpty());
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(service.sources.isEmpty());

        send(update("a", 4));
        broadcast(Intent.ACTION_USER_PRESENT);
        assertFalse(service.sources.isEmpty());
        prefs.edit().putBoolean(app.getString(R.string.pref_dismissal_screen_unlock_key), true).commit();
        broadcast(Intent.ACTION_USER_PRESENT);
        assertTrue(service.sources.isEmpty());
    }

    @Test
    public void backupAgentIsDeclared() {
        assertEquals(BackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
    }
}
