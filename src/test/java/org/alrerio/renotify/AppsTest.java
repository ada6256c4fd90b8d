package org.alrerio.renotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    private static final String APP = "com.example.chat";
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ApplicationInfo chat;

    @Before
    public void setUp() {
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        chat = info.applicationInfo;
    }

    private static Activity open(Class<?> fragment, ApplicationInfo info) {
        Bundle extras = new Bundle();
        extras.putParcelable("application_info", info);
        return Robolectric.buildActivity(NotificationPreferenceActivity.class, new Intent()
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, extras)).setup().get();
    }

    @Test
    public void appListOpensAppSettings() {
        Activity activity = Robolectric.buildActivity(AppsListPreferenceActivity.class).setup().get();
        PreferenceFragment list = SettingsTest.fragmentOf(activity);
        Preference row = null;
        for (int i = 0; i < list.getPreferenceScreen().getPreferenceCount(); i++) {
            if ("Chat".contentEquals(list.getPreferenceScreen().getPreference(i).getTitle())) {
                row = list.getPreferenceScreen().getPreference(i);
            }
        }
        assertTrue(row.getIcon() != null);
        assertEquals(AppNotificationsFragment.class.getName(),
                row.getIntent().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        ApplicationInfo handed = row.getIntent().getBundleExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS)
                .getParcelable("application_info");
        assertEquals(APP, handed.packageName);

        // without notification access the dialog asks for it
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // Up goes to the settings screen
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(SettingsPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noDialogWithAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.example.other/.Listener:" + app.getPackageName() + "/" + NotificationListener.class.getName());
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(AppsListPreferenceActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appSettings() {
        Activity activity = open(AppNotificationsFragment.class, chat);
        AppNotificationsFragment fragment = (AppNotificationsFragment) SettingsTest.fragmentOf(activity);

        assertEquals("Chat", fragment.getPreferenceScreen().getPreference(0).getTitle().toString());
        assertFalse(fragment.mainSwitch.isChecked());
        fragment.mainSwitch.performClick();
        assertTrue(prefs.getBoolean("notification_apps/" + APP, false));
        assertEquals("300", prefs.getString("notification_apps_period/" + APP, null));
        assertEquals("5 minutes", fragment.findPreference("notification_apps_period/" + APP).getSummary());
        assertEquals("1 hour", fragment.findPreference("notification_apps_timeout/" + APP).getSummary());
        assertTrue(prefs.getBoolean("notification_apps_vibrate/" + APP, false));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.advanced));
        Intent advanced = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppAdvancedFragment.class.getName(),
                advanced.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        ApplicationInfo handed = advanced.getBundleExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS)
                .getParcelable("application_info");
        assertEquals(APP, handed.packageName);
    }

    @Test
    public void advancedOptions() {
        PreferenceFragment fragment = SettingsTest.fragmentOf(open(AppAdvancedFragment.class, chat));
        CheckBoxPreference observeAll = (CheckBoxPreference) fragment.findPreference("app_notification_observe_all/" + APP);
        Preference ignoreLed = fragment.findPreference("app_notification_ignore_led/" + APP);

        assertTrue(ignoreLed.isEnabled());
        observeAll.setChecked(true);
        assertFalse(ignoreLed.isEnabled());
        assertTrue(prefs.getBoolean("app_notification_observe_all/" + APP, false));
        assertTrue(prefs.contains("app_notification_ignore_screen/" + APP));
    }
}
