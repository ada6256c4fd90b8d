/*
 * Saves the per-app main switch: each check change writes the new boolean under the key the
 * fragment built for that package. apply() updates the in-memory preferences at once and writes
 * them to disk in the background.
 */
package org.alrerio.renotify;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class AppNotificationsSwitchListener implements CompoundButton.OnCheckedChangeListener
{

	final AppNotificationsFragment fragment;
	final SharedPreferences preferences;
	final String key;

	AppNotificationsSwitchListener( AppNotificationsFragment fragment, SharedPreferences preferences, String key )
	{
		this.fragment = fragment;
		this.preferences = preferences;
		this.key = key;
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean enabled )
	{
		preferences.edit().putBoolean( key, enabled ).apply();
	}

}
