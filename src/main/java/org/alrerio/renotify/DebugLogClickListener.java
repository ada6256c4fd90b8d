package org.alrerio.renotify;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

import org.alrerio.renotify.debug.DebugLogShare;

/**
 * A click offers the debug log to the apps that can send it.
 */
class DebugLogClickListener implements Preference.OnPreferenceClickListener
{

	final SettingsFragment fragment;
	final Activity activity;

	DebugLogClickListener( SettingsFragment fragment, Activity activity )
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick( Preference preference )
	{
		// No address is known here; the user fills it in.
		activity.startActivity( Intent.createChooser( DebugLogShare.buildShareIntent( activity, "" ), null ) );
		return true;
	}

}
