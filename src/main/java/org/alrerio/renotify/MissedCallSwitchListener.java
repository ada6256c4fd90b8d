/*
 * Persists the missed-call main switch: each change writes the new boolean under the key supplied
 * by MissedCallFragment. apply() makes the disk write happen in the background.
 */
package org.alrerio.renotify;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class MissedCallSwitchListener implements CompoundButton.OnCheckedChangeListener
{

	final MissedCallFragment fragment;
	final SharedPreferences preferences;
	final String key;

	MissedCallSwitchListener( MissedCallFragment fragment, SharedPreferences preferences, String key )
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
