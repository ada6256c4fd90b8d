/*
 * Shows one app's notification settings: a header with its icon and label, then reminder period,
 * timeout, ringtone and, on devices with a vibrator, a vibrate checkbox. Each of these is stored
 * under a base key plus "/" plus the package name. onCreate reads the ApplicationInfo argument
 * into applicationInfo, which onActivityCreated and openAdvanced reuse later, so both rely on
 * onCreate having run first. onActivityCreated wires the inherited mainSwitch to a per-package
 * enabled flag, and the advanced menu item opens AppAdvancedFragment for the same app.
 */
package org.alrerio.renotify;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class AppNotificationsFragment extends AbstractSwitchFragment
{

	/**
	 * Set in onCreate from the "application_info" argument and passed on unchanged to the advanced
	 * screen.
	 */
	private ApplicationInfo applicationInfo;

	@SuppressWarnings( "deprecation" )
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu( true );

		Activity activity = this.getActivity();
		Bundle extras = this.getArguments();
		Resources resources = this.getResources();
		PackageManager pm = activity.getPackageManager();
		PreferenceManager preferenceManager = this.getPreferenceManager();

		PreferenceScreen screen = preferenceManager.createPreferenceScreen( activity );
		setPreferenceScreen( screen );

		applicationInfo = extras.getParcelable( "application_info" );
		AppEntry appEntry = new AppEntry( pm, applicationInfo );
		String packageName = appEntry.getPackageName();

		PreferenceCategory category = new PreferenceCategory( activity );
		category.setLayoutResource( R.layout.preference_category_hybrid );
		category.setIcon( appEntry.getIcon() );
		category.setTitle( appEntry.getLabel() );
		screen.addPreference( category );

		ListPreference periodPref = new ListPreference( activity );
		periodPref.setKey(
				resources.getString( R.string.pref_notification_apps_period_key ) +
						"/" + packageName );
		periodPref.setTitle( R.string.pref_notification_period_title );
		periodPref.setDialogTitle( R.string.pref_notification_period_title );
		// ListPreference stores and compares string values, so the integer default is turned into
		// text to match one of the entry values; a resource value of 5 would be stored as "5".
		periodPref.setDefaultValue(
				Integer.toString( resources.getInteger( R.integer.pref_notification_period_default ) ) );
		periodPref.setEntries( R.array.pref_notification_period_titles );
		periodPref.setEntryValues( R.array.pref_notification_period_values );
		screen.addPreference( periodPref );

		NotificationPreferenceActivity.bindPreference( periodPref );

		ListPreference timeoutPref = new ListPreference( activity );
		timeoutPref.setKey(
				resources.getString( R.string.pref_notification_apps_timeout_key ) +
						"/" + packageName );
		timeoutPref.setTitle( R.string.pref_notification_timeout_title );
		timeoutPref.setDialogTitle( R.string.pref_notification_timeout_title );
		timeoutPref.setDefaultValue(
				Integer.toString( resources.getInteger( R.integer.pref_notification_timeout_default ) ) );
		timeoutPref.setEntries( R.array.pref_notification_timeout_titles );
		timeoutPref.setEntryValues( R.array.pref_notification_timeout_values );
		screen.addPreference( timeoutPref );

		NotificationPreferenceActivity.bindPreference( timeoutPref );

		RingtonePreference ringtonePref = new RingtonePreference( activity );
		ringtonePref.setKey(
				resources.getString( R.string.pref_notification_apps_ringtone_key ) +
						"/" + packageName );
		ringtonePref.setTitle( R.string.pref_notification_ringtone_title );
		ringtonePref.setDefaultValue(
				resources.getString( R.string.pref_notification_ringtone_default ) );
		// Limits the picker to notification sounds and offers both the system default and a silent
		// choice.
		ringtonePref.setRingtoneType( RingtoneManager.TYPE_NOTIFICATION );
		ringtonePref.setShowDefault( true );
		ringtonePref.setShowSilent( true );
		screen.addPreference( ringtonePref );

		NotificationPreferenceActivity.bindPreference( ringtonePref );

		Vibrator vibrator = (Vibrator) activity.getSystemService( Activity.VIBRATOR_SERVICE );
		// The vibrate checkbox is created only when the hardware reports a vibrator, so on other
		// devices this per-app preference does not appear.
		if ( vibrator.hasVibrator() )
		{
			CheckBoxPreference vibratePref = new CheckBoxPreference( activity );
			vibratePref.setKey(
					resources.getString( R.string.pref_notification_apps_vibrate_key ) +
							"/" + packageName );
			vibratePref.setTitle( R.string.pref_notification_vibrate_title );
			vibratePref.setDefaultValue( resources.getBoolean( R.bool.pref_notification_vibrate_default ) );
			screen.addPreference( vibratePref );
		}
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		Activity activity = this.getActivity();
		PackageManager pm = activity.getPackageManager();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( activity );
		Resources resources = activity.getResources();
		AppEntry appEntry = new AppEntry( pm, applicationInfo);
		String packageName = appEntry.getPackageName();
		// The switch key follows the same base-plus-package pattern as the preferences above, so
		// each app has its own on/off flag; with nothing stored, the resource default is used.
		String key = resources.getString( R.string.pref_notification_apps_key ) + "/" + packageName;
		boolean isChecked = prefs.getBoolean(
				key, resources.getBoolean( R.bool.pref_notification_apps_default ) );

		// The stored state is applied before this fragment's listener is attached, so restoring it
		// does not write the value back.
		mainSwitch.setChecked( isChecked );
		mainSwitch.setOnCheckedChangeListener( new AppNotificationsSwitchListener( this, prefs, key ) );
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		super.onCreateOptionsMenu( menu, inflater );
		// Inflates the app_notifications menu resource into the supplied menu using the activity's
		// inflater.
		this.getActivity().getMenuInflater().inflate( R.menu.app_notifications, menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean r;
		// The advanced item is handled here and reports true; any other item goes to the base
		// class.
		switch ( item.getItemId() )
		{
			case R.id.advanced:
				openAdvanced();
				r = true;
				break;

			default:
				r = super.onOptionsItemSelected( item );
				break;
		}
		return r;
	}

	/**
	 * Opens NotificationPreferenceActivity showing AppAdvancedFragment and passes the same
	 * ApplicationInfo under "application_info", the key AppAdvancedFragment reads. The title extra
	 * is a string resource id, not text.
	 */
	public void openAdvanced()
	{
		Activity activity = this.getActivity();
		Bundle extras = new Bundle();
		extras.putParcelable( "application_info", applicationInfo );
		Intent intent = new Intent().setClass( activity, NotificationPreferenceActivity.class )
				.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT,
						AppAdvancedFragment.class.getName() )
				.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE,
						R.string.fragment_app_notification_advanced_title )
				.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, extras );
		activity.startActivity( intent );
	}

}
