/*
 * Settings screen that shows SettingsFragment as its content and makes sure NotificationService is
 * running each time it comes to the front. Between onCreate and onDestroy it listens for
 * preference changes, and it recreates itself on the next resume when one of two source toggles
 * has changed.
 */
package org.alrerio.renotify;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private boolean recreateOnResume;

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// show the settings fragment as the activity's content.
		FragmentManager manager = getFragmentManager();
		SettingsFragment fragment = new SettingsFragment();
        manager.beginTransaction().replace(android.R.id.content, fragment).commit();

		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// An intent with no action only reaches the plain started log in onStartCommand, so this
		// just starts the service when it is not running.
		startService(new Intent().setClass(this, NotificationService.class));

		if (recreateOnResume)
			recreate();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (key.equals(getString(R.string.pref_notification_missed_call_key))
				|| key.equals(getString(R.string.pref_notification_sms_mms_message_key))) {

			// rebuild the activity on the next resume when these sources are toggled.

			recreateOnResume = true;
		}
	}
}
