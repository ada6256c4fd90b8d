package org.alrerio.renotify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the system's notification-listener settings, where notification access is granted.
 */
class OpenNotificationSettingsListener implements DialogInterface.OnClickListener
{

	final Activity activity;

	OpenNotificationSettingsListener( Activity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS is public only from API 22; the action
		// itself exists from API 18.
		activity.startActivity( new Intent( "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS" ) );
	}

}
