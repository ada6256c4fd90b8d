/*
 * Builds the main settings screen from the pref_settings XML and then adjusts it in code. The
 * missed-call and SMS/MMS entries get intents that open NotificationPreferenceActivity on their
 * own fragments, and entries the device or Android version cannot use are removed. The rest-hours
 * entry gets click and change listeners, and the about entry shows the version name and gets a
 * DebugLogClickListener. formatHour turns an hour of day into text in the user's time format.
 */
package org.alrerio.renotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import java.util.GregorianCalendar;

import org.alrerio.renotify.util.PackageInfoHelper;

public class SettingsFragment extends PreferenceFragment
{

	@SuppressWarnings( "deprecation" )
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Activity activity = this.getActivity();
		Resources resources = this.getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( activity );
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService( Context.TELEPHONY_SERVICE );

		activity.getActionBar().setTitle( this.getString( R.string.activity_title ) );

		addPreferencesFromResource( R.xml.pref_settings );

		// Add intents for Missed call and SMS/MMS message preferences.
		Preference pref = this.findPreference( this.getString( R.string.pref_notification_missed_call_key ) );
		pref.setIntent( new Intent().setClass( activity, NotificationPreferenceActivity.class )
				.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT, MissedCallFragment.class.getName() )
				.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE,
						R.string.fragment_missed_call_notification_title ) );
		Preference pref2 = this.findPreference( this.getString( R.string.pref_notification_sms_mms_message_key ) );
		pref2.setIntent( new Intent().setClass( activity, NotificationPreferenceActivity.class )
				.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT, SmsMmsFragment.class.getName() )
				.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE,
						R.string.fragment_sms_mms_message_notification_title ) );

		// Remove preferences not appropriate to the platform.
		PreferenceGroup category = (PreferenceGroup) findPreference( "category_notifications" );
		// A device with no phone radio reports PHONE_TYPE_NONE, and then the missed-call entry is
		// removed.
		boolean hasTelephony = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		if ( !hasTelephony )
		{
			category.removePreference( pref );
		}
		// The SMS/MMS entry stays only on devices with telephony below KitKat; a KitKat phone or a
		// tablet with no radio loses it.
		if ( !hasTelephony || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			category.removePreference( pref2 );
		}
		// The per-app list is offered from Jelly Bean MR2 (API 18) upward; on older versions the
		// entry is removed instead of getting an intent.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
		{
			findPreference( this.getString( R.string.pref_notification_apps_key ) )
			.setIntent( new Intent().setClass( activity, AppsListPreferenceActivity.class ) );
		}
		else
		{
			category.removePreference( findPreference( getString( R.string.pref_notification_apps_key ) ) );
		}

		// Set rest hours click and change listeners.
		pref = findPreference( this.getString( R.string.pref_rest_hours_key ) );
		pref.setOnPreferenceClickListener( new RestHoursClickListener( this,
				resources.getString( R.string.pref_rest_hours_start_key ),
				resources.getInteger( R.integer.pref_rest_hours_start_default ),
				resources.getString( R.string.pref_rest_hours_end_key ),
				resources.getInteger( R.integer.pref_rest_hours_end_default ) ) );
		RestHoursSummaryListener restHoursUpdate = new RestHoursSummaryListener( this );
		pref.setOnPreferenceChangeListener( restHoursUpdate );
		// Calls the change listener once by hand with an Integer array of the stored start and end
		// hours, falling back to the resource defaults, so it handles the current values before
		// the user changes anything.
		restHoursUpdate.onPreferenceChange( pref, new Integer[] { prefs.getInt(
				this.getString( R.string.pref_rest_hours_start_key ),
				resources.getInteger( R.integer.pref_rest_hours_start_default ) ),
				prefs.getInt(
						this.getString( R.string.pref_rest_hours_end_key ),
						resources.getInteger( R.integer.pref_rest_hours_end_default ) ) } );

		// Display version string.
		pref = findPreference( this.getString( R.string.pref_about_key ) );
		// If the lookup throws, the summary is left as the XML set it and setup continues.
		try
		{
			pref.setSummary( PackageInfoHelper.getPackageInfo( activity ).versionName );
		}
		catch ( Exception ohWell )
		{
		}
		pref.setOnPreferenceClickListener( new DebugLogClickListener( this, activity ) );
	}

	/**
	 * Year, month and day are zeros and do not affect the time-only format, and minutes and
	 * seconds are zero too. With a 12-hour setting, hourOfDay 13 formats like 1:00 PM; with a
	 * 24-hour setting, like 13:00.
	 */
	final String formatHour( Context context, int hourOfDay )
	{
		return DateFormat.getTimeFormat( context )
				.format( new GregorianCalendar( 0, 0, 0, hourOfDay, 0, 0 ).getTime() );
	}
}
