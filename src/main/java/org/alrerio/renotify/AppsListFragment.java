package org.alrerio.renotify;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * Lists the installed applications by label. A row opens that application's notification
 * settings.
 */
public class AppsListFragment extends PreferenceFragment
{

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Activity activity = this.getActivity();
		PackageManager pm = activity.getPackageManager();

		PreferenceScreen screen = this.getPreferenceManager().createPreferenceScreen( activity );
		// Rows without an order are sorted by title.
		screen.setOrderingAsAdded( false );
		setPreferenceScreen( screen );

		for ( ApplicationInfo applicationInfo : pm.getInstalledApplications( 0 ) )
		{
			AppEntry appEntry = new AppEntry( pm, applicationInfo );
			Bundle extras = new Bundle();
			// Same argument name that AppNotificationsFragment reads.
			extras.putParcelable( "application_info", applicationInfo );

			Preference pref = new Preference( activity );
			pref.setIcon( appEntry.getIcon() );
			pref.setTitle( appEntry.getLabel() );
			pref.setIntent( new Intent().setClass( activity, NotificationPreferenceActivity.class )
					.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT, AppNotificationsFragment.class.getName() )
					.putExtra( PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, extras ) );
			screen.addPreference( pref );
		}
	}

}
