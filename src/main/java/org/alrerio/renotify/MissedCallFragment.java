/*
 * Shows missed-call notification settings loaded from the pref_missed_calls XML and binds the
 * inherited mainSwitch to the missed-call enabled flag. onCreate builds the screen and drops the
 * vibrate entry on devices without a vibrator. onActivityCreated, which runs later, reads the
 * stored flag and attaches MissedCallSwitchListener to save changes.
 */
package org.alrerio.renotify;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class MissedCallFragment extends AbstractSwitchFragment
{

	@SuppressWarnings( "deprecation" )
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		this.addPreferencesFromResource( R.xml.pref_missed_calls );

		NotificationPreferenceActivity.bindPreference(
				this.findPreference( this.getString( R.string.pref_notification_missed_call_period_key ) ) );
		NotificationPreferenceActivity.bindPreference(
				this.findPreference( this.getString( R.string.pref_notification_missed_call_timeout_key ) ) );
		NotificationPreferenceActivity.bindPreference(
				this.findPreference( this.getString( R.string.pref_notification_missed_call_ringtone_key ) ) );

		Vibrator vibrator = (Vibrator) this.getActivity().getSystemService( Activity.VIBRATOR_SERVICE );
		// Without vibration hardware, the vibrate option is taken off the root screen rather than
		// shown disabled.
		if ( !vibrator.hasVibrator() )
		{
			this.getPreferenceScreen().removePreference(
					this.findPreference( this.getString( R.string.pref_notification_missed_call_vibrate_key ) ) );
		}
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		Activity activity = this.getActivity();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( activity );
		Resources resources = activity.getResources();
		String key = resources.getString( R.string.pref_notification_missed_call_key );
		boolean isChecked = prefs.getBoolean(
				key, resources.getBoolean( R.bool.pref_notification_missed_call_default ) );

		// The state is set before the listener is attached, so this first load does not write the
		// preference back; the resource default applies when nothing is stored.
		mainSwitch.setChecked( isChecked );
		mainSwitch.setOnCheckedChangeListener( new MissedCallSwitchListener( this, prefs, key ) );
	}

}
