package org.alrerio.renotify;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;

/**
 * Shows the chosen ringtone's title as the summary. An empty value means silent.
 */
class RingtoneSummaryListener implements Preference.OnPreferenceChangeListener
{

	@Override
	public boolean onPreferenceChange( Preference preference, Object value )
	{
		Context context = preference.getContext();
		String uri = value.toString();
		if ( uri.length() == 0 )
		{
			preference.setSummary( R.string.pref_notification_ringtone_silent );
		}
		else
		{
			Ringtone ringtone = RingtoneManager.getRingtone( context, Uri.parse( uri ) );
			preference.setSummary( ringtone != null ? ringtone.getTitle( context ) : null );
		}
		return true;
	}

}
