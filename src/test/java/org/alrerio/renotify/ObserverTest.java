package org.alrerio.renotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ObserverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private NotificationService service;

    private void startService() {
        service = Robolectric.buildService(NotificationService.class).create().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
    }

    /** The host's part: hands the intents the app started to the service. */
    private void deliverStarted() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    private String text() {
        return notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static ContentValues values(String key, int value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    private void call(int type, int isNew) {
        ContentValues values = values("type", type);
        values.put("new", isNew);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    @Test
    public void newMissedCallsRealertUntilSeen() {
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY,
                new TableProvider("CREATE TABLE calls (type INTEGER, new INTEGER)"));
        call(CallLog.Calls.MISSED_TYPE, 1);
        call(CallLog.Calls.MISSED_TYPE, 1);
        call(CallLog.Calls.MISSED_TYPE, 0);
        call(CallLog.Calls.INCOMING_TYPE, 1);
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putBoolean("notification_missed_call", true)
                .putString("notification_missed_call_ringtone", "content://media/internal/audio/media/3").commit();

        startService();
        deliverStarted();
        assertEquals("2 missed calls", text());
        // re-alerts on the missed-call settings
        Intent alarm = shadowOf(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        service.onStartCommand(alarm, 0, 2);
        assertEquals(Uri.parse("content://media/internal/audio/media/3"), notifications.getNotification(1).sound);

        resolver.update(CallLog.Calls.CONTENT_URI, values("new", 0), null, null);
        resolver.notifyChange(CallLog.Calls.CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
        deliverStarted();
        assertEquals(0, notifications.size());
    }

    @Test
    public void noObserverWithoutTelephony() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        startService();
        assertTrue(shadowOf(resolver).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
    }

    @Test
    public void unreadSmsAndMmsRealertUntilRead() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        ShadowContentResolver.registerProviderInternal("sms", new TableProvider("CREATE TABLE inbox (read INTEGER)"));
        ShadowContentResolver.registerProviderInternal("mms", new TableProvider("CREATE TABLE inbox (read INTEGER)"));
        resolver.insert(Uri.parse("content://sms/inbox"), values("read", 0));
        resolver.insert(Uri.parse("content://sms/inbox"), values("read", 1));
        resolver.insert(Uri.parse("content://mms/inbox"), values("read", 0));
        resolver.insert(Uri.parse("content://mms/inbox"), values("read", 0));

        startService();
        deliverStarted();
        assertEquals("3 unread messages", text());

        resolver.update(Uri.parse("content://sms/inbox"), values("read", 1), null, null);
        resolver.update(Uri.parse("content://mms/inbox"), values("read", 1), null, null);
        resolver.notifyChange(Uri.parse("content://mms-sms/conversations"), null);
        ShadowLooper.idleMainLooper();
        deliverStarted();
        assertEquals(0, notifications.size());
    }
}
