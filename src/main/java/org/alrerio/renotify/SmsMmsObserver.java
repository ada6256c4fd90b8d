package org.alrerio.renotify;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches the SMS/MMS store and reports the number of unread messages in the inbox to the
 * {@link NotificationService}. Used below KitKat only, so the Telephony constants of API 19 are
 * written out.
 */
class SmsMmsObserver extends ContentObserver {
    final NotificationService service;

    SmsMmsObserver(NotificationService service) {
        super(new Handler());
        this.service = service;
    }

    void register() {
        service.getContentResolver().registerContentObserver(Uri.parse("content://mms-sms/"), true, this);
    }

    void unregister() {
        service.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        int count = countUnread("content://sms/inbox") + countUnread("content://mms/inbox");

        MissedCallObserver.updateSource(service, count, R.plurals.notification_sms_mms_message_text,
                R.string.pref_notification_sms_mms_message_key, R.bool.pref_notification_sms_mms_message_default,
                R.string.pref_notification_sms_mms_message_period_key, R.string.pref_notification_sms_mms_message_timeout_key,
                R.string.pref_notification_sms_mms_message_ringtone_key, R.string.pref_notification_sms_mms_message_vibrate_key);
    }

    private int countUnread(String uri) {
        Cursor cursor = service.getContentResolver().query(Uri.parse(uri), null, "read = ?",
                new String[] { "0" }, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
