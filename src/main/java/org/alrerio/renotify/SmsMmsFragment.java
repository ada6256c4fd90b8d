/*
 * Shows SMS/MMS message notification settings from the pref_sms_mms_messages XML, binds the
 * period, timeout and ringtone entries, and hides the vibrate entry when the device has no
 * vibrator. Once the activity exists, onActivityCreated sets the inherited mainSwitch from the
 * stored enabled flag and hands later changes to SmsMmsSwitchListener.
 */
package org.alrerio.renotify;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class SmsMmsFragment extends AbstractSwitchFragment
{

	@SuppressWarnings( "deprecation" )
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		this.addPreferencesFromResource( R.xml.pref_sms_mms_messages );
		NotificationPreferenceActivity.bindPreference(
				this.findPreference( this.getString( R.string.pref_notification_sms_mms_message_period_key ) ) );
		NotificationPreferenceActivity.bindPreference(
				this.findPreference( this.getString( R.string.pref_notification_sms_mms_message_timeout_key ) ) );
		NotificationPreferenceActivity.bindPreference(
				this.findPreference( this.getString( R.string.pref_notification_sms_mms_message_ringtone_key ) ) );

		Vibrator vibrator = (Vibrator) this.getActivity().getSystemService( Activity.VIBRATOR_SERVICE );
		// On hardware without a vibrator, the vibrate entry is removed from the root screen, not
		// just disabled.
		if ( !vibrator.hasVibrator() )
		{
			this.getPreferenceScreen().removePreference(
					this.findPreference( this.getString( R.string.pref_notification_sms_mms_message_vibrate_key ) ) );
		}
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		Activity activity = this.getActivity();
		Resources resources = activity.getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( activity );
		String key = resources.getString( R.string.pref_notification_sms_mms_message_key );
		boolean isChecked = prefs.getBoolean(
				key, resources.getBoolean( R.bool.pref_notification_sms_mms_message_default ) );

		// State goes on before the listener, so loading it does not trigger a save; with no stored
		// value, the resource default decides the starting position.
		mainSwitch.setChecked( isChecked );
		mainSwitch.setOnCheckedChangeListener( new SmsMmsSwitchListener( this, prefs, key ) );
	}

}
