package org.alrerio.renotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Switch;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    static PreferenceFragment fragmentOf(Activity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        return null;
    }

    /** A tap on the row that shows the preference with this key. */
    static void clickRow(Activity activity, String key) {
        ListView list = fragmentOf(activity).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static Switch rowSwitch(Activity activity, String key) {
        ListView list = fragmentOf(activity).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            Preference pref = (Preference) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (key.equals(pref.getKey())) {
                return list.getChildAt(i).findViewById(R.id.switchWidget);
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void settingsScreen() {
        ActivityController<SettingsPreferenceActivity> controller =
                Robolectric.buildActivity(SettingsPreferenceActivity.class).setup();
        SettingsPreferenceActivity activity = controller.get();
        SettingsFragment fragment = (SettingsFragment) fragmentOf(activity);

        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertNotNull(fragment.findPreference("notification_apps"));
        assertNotNull(fragment.findPreference("dismissal_screen_cycle"));
        // SMS/MMS are left to the system's app from KitKat on
        assertNull(fragment.findPreference("notification_sms_mms_message"));
        assertEquals(fragment.formatHour(activity, 22) + " - " + fragment.formatHour(activity, 7),
                fragment.findPreference("rest_hours").getSummary().toString());
        assertEquals("1.0", fragment.findPreference("about").getSummary());

        // the switch turns the source off; a tap on the row opens its screen and does not toggle it
        TwoStatePreference missedCalls = (TwoStatePreference) fragment.findPreference("notification_missed_call");
        assertTrue(missedCalls.isChecked());
        rowSwitch(activity, "notification_missed_call").performClick();
        assertFalse(prefs.getBoolean("notification_missed_call", true));
        clickRow(activity, "notification_missed_call");
        assertFalse(missedCalls.isChecked());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MissedCallFragment.class.getName(),
                opened.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));

        // rebuilt on the next resume
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNotSame(activity, controller.get());
    }

    @Test
    public void missedCallRowNeedsTelephony() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        Activity activity = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        assertNull(fragmentOf(activity).findPreference("notification_missed_call"));
    }

    private static Activity open(Class<?> fragment) {
        return Robolectric.buildActivity(NotificationPreferenceActivity.class, new Intent()
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())).setup().get();
    }

    @Test
    public void missedCallScreen() {
        Activity activity = open(MissedCallFragment.class);
        AbstractSwitchFragment fragment = (AbstractSwitchFragment) fragmentOf(activity);

        assertEquals(fragment.mainSwitch, activity.getActionBar().getCustomView());
        assertTrue(fragment.mainSwitch.isChecked());
        fragment.mainSwitch.performClick();
        assertFalse(prefs.getBoolean("notification_missed_call", true));

        ListPreference period = (ListPreference) fragment.findPreference("notification_missed_call_period");
        assertEquals("5 minutes", period.getSummary());
        period.getOnPreferenceChangeListener().onPreferenceChange(period, "600");
        assertEquals("10 minutes", period.getSummary());
        assertEquals("1 hour", fragment.findPreference("notification_missed_call_timeout").getSummary());

        Preference ringtone = fragment.findPreference("notification_missed_call_ringtone");
        ringtone.getOnPreferenceChangeListener().onPreferenceChange(ringtone, "");
        assertEquals("Silent", ringtone.getSummary());
        assertNotNull(fragment.findPreference("notification_missed_call_vibrate"));
    }

    @Test
    public void smsMmsScreenWithoutVibrator() {
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        Activity activity = open(SmsMmsFragment.class);
        AbstractSwitchFragment fragment = (AbstractSwitchFragment) fragmentOf(activity);

        fragment.mainSwitch.performClick();
        assertFalse(prefs.getBoolean("notification_sms_mms_message", true));
        assertEquals("5 minutes", fragment.findPreference("notification_sms_mms_message_period").getSummary());
        assertNull(fragment.findPreference("notification_sms_mms_message_vibrate"));
    }

    @Test
    public void restHoursArePicked() {
        Activity activity = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) fragmentOf(activity);

        clickRow(activity, "rest_hours");
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(23, 0);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertNotSame(start, end);
        end.updateTime(6, 0);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(23, prefs.getInt("rest_hours_start", -1));
        assertEquals(6, prefs.getInt("rest_hours_end", -1));
        assertEquals(fragment.formatHour(activity, 23) + " - " + fragment.formatHour(activity, 6),
                fragment.findPreference("rest_hours").getSummary().toString());
    }

    @Test
    public void debugLogIsShared() throws Exception {
        Activity activity = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        clickRow(activity, "about");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Re-alert debug log", share.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Uri log = streams.get(0);
        // the receiving app is granted the stream
        assertTrue(app.getPackageManager().resolveContentProvider(log.getAuthority(), 0).grantUriPermissions);

        Cursor cursor = app.getContentResolver().query(log, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("debug.log", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        cursor.close();
        assertEquals("text/plain", app.getContentResolver().getType(log));
        // Robolectric's pipe is a file: the writer runs to its end before the stream is read
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (InputStream in = app.getContentResolver().openInputStream(log)) {
            String text = new Scanner(in).useDelimiter("\\A").next();
            assertTrue(text, text.startsWith("package: org.alrerio.renotify\nversion: 1.0 (1)\n"));
            assertTrue(text, text.contains("\nandroid: ") && text.contains("\nbuild: ") && text.contains("\ndevice: "));
            // followed by logcat's output
            assertTrue(text, text.contains("I/logcat"));
        }
    }
}
