package org.alrerio.renotify;

import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;

/**
 * Watches the call log and reports the number of new missed calls to the {@link NotificationService}.
 */
class MissedCallObserver extends ContentObserver {
    final NotificationService service;

    MissedCallObserver(NotificationService service) {
        super(new Handler());
        this.service = service;
    }

    void register() {
        service.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
    }

    void unregister() {
        service.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // A missed call is new until the user has seen it in the call log.
        Cursor cursor = service.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE), "1" }, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        updateSource(service, count, R.plurals.notification_missed_call_text,
                R.string.pref_notification_missed_call_key, R.bool.pref_notification_missed_call_default,
                R.string.pref_notification_missed_call_period_key, R.string.pref_notification_missed_call_timeout_key,
                R.string.pref_notification_missed_call_ringtone_key, R.string.pref_notification_missed_call_vibrate_key);
    }

    /**
     * Sends UPDATE_SOURCE as NotificationListener does for an app. The enabled key names the
     * source, and the other extras carry the source's preference keys.
     */
    static void updateSource(NotificationService service, int count, int textId, int enabledKeyId,
            int enabledDefaultId, int periodKeyId, int timeoutKeyId, int ringtoneKeyId, int vibrateKeyId) {
        Resources resources = service.getResources();
        String enabledKey = resources.getString(enabledKeyId);

        Log.d("o.i.renotify", "observed " + count + " events for " + enabledKey);

        Intent intent = new Intent("org.alrerio.renotify.UPDATE_SOURCE")
                .setData(Uri.fromParts("notification", service.getPackageName(), enabledKey))
                .setClass(service, NotificationService.class)
                .putExtra("text", resources.getQuantityString(textId, count, count))
                .putExtra("count", count)
                .putExtra("enabled", enabledKey)
                .putExtra("enabled_default", resources.getBoolean(enabledDefaultId))
                .putExtra("period", resources.getString(periodKeyId))
                .putExtra("timeout", resources.getString(timeoutKeyId))
                .putExtra("ringtone", resources.getString(ringtoneKeyId))
                .putExtra("vibrate", resources.getString(vibrateKeyId));
        service.startService(intent);
    }
}
