/*
 * Builds, entirely in code, an extra settings screen for one installed app, whose ApplicationInfo
 * arrives in the fragment arguments under "application_info". A header shows the app's icon and
 * label. Three checkboxes follow, and each key is a resource base key plus "/" plus the package
 * name, so every app keeps its own stored values. The observe-all checkbox controls whether the
 * ignore-LED checkbox is enabled, while the ignore-screen checkbox stands on its own.
 */
package org.alrerio.renotify;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class AppAdvancedFragment extends PreferenceFragment
{

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Activity activity = this.getActivity();
		Bundle extras = this.getArguments();
		PackageManager pm = activity.getPackageManager();
		PreferenceManager preferenceManager = this.getPreferenceManager();
		Resources resources = this.getResources();

		PreferenceScreen screen = preferenceManager.createPreferenceScreen( activity );
		setPreferenceScreen( screen );

		// openAdvanced in AppNotificationsFragment puts this value in the arguments when it
		// launches this screen.
		ApplicationInfo appInfo = extras.getParcelable( "application_info" );
		AppEntry appEntry = new AppEntry( pm, appInfo );
		String packageName = appEntry.getPackageName();

		PreferenceCategory category = new PreferenceCategory( activity );
		category.setLayoutResource( R.layout.preference_category_hybrid );
		category.setIcon( appEntry.getIcon() );
		category.setTitle( appEntry.getLabel() );
		screen.addPreference( category );

		CheckBoxPreference observeAllPref = new CheckBoxPreference( activity );
		// Example: for package com.example.mail the stored key is the observe-all base string
		// followed by "/com.example.mail".
		observeAllPref.setKey( resources.getString( R.string.pref_app_notification_observe_all_key ) +
				"/" + packageName );
		observeAllPref.setTitle( R.string.pref_app_notification_observe_all_title );
		observeAllPref.setSummary(
				resources.getString( R.string.pref_app_notification_observe_all_summary ) );
		observeAllPref.setDefaultValue(
				resources.getBoolean( R.bool.pref_app_notification_observe_all_default ) );
		screen.addPreference( observeAllPref );

		// With this set, dependents are disabled while observe-all is checked and enabled while it
		// is unchecked.
		observeAllPref.setDisableDependentsState( true );

		CheckBoxPreference ignoreLedPref = new CheckBoxPreference( activity );
		ignoreLedPref.setKey(
				resources.getString( R.string.pref_app_notification_ignore_led_key ) +
						"/" + packageName );
		ignoreLedPref.setTitle( R.string.pref_app_notification_ignore_led_title );
		ignoreLedPref.setSummary(
				resources.getString( R.string.pref_app_notification_ignore_led_summary ) );
		ignoreLedPref.setDefaultValue(
				resources.getBoolean( R.bool.pref_app_notification_ignore_led_default ) );
		screen.addPreference( ignoreLedPref );

		// The key is read back from observeAllPref, so the dependency always names the same
		// per-package key. Ignore-screen gets no dependency and stays enabled either way.
		ignoreLedPref.setDependency( observeAllPref.getKey() );

		CheckBoxPreference ignoreScreenPref = new CheckBoxPreference( activity );
		ignoreScreenPref.setKey(
				resources.getString( R.string.pref_app_notification_ignore_screen_key ) +
						"/" + packageName );
		ignoreScreenPref.setTitle( R.string.pref_app_notification_ignore_screen_title );
		ignoreScreenPref.setSummary(
				resources.getString( R.string.pref_app_notification_ignore_screen_summary ) );
		ignoreScreenPref.setDefaultValue(
				resources.getBoolean( R.bool.pref_app_notification_ignore_screen_default ) );
		screen.addPreference( ignoreScreenPref );
	}

}
