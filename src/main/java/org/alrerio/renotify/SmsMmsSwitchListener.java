/*
 * Stores the SMS/MMS main switch: each toggle puts the new boolean under the key from
 * SmsMmsFragment and saves it with apply(), which writes asynchronously.
 */
package org.alrerio.renotify;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class SmsMmsSwitchListener implements CompoundButton.OnCheckedChangeListener
{

	final SmsMmsFragment fragment;
	final SharedPreferences preferences;
	final String key;

	SmsMmsSwitchListener( SmsMmsFragment fragment, SharedPreferences preferences, String key )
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
