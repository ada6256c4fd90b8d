package org.alrerio.renotify;

import android.preference.Preference;

/**
 * Shows the rest hours as the summary. It takes an Integer[] of {start, end}, and also the
 * switch's Boolean, which leaves the summary as it is.
 */
class RestHoursSummaryListener implements Preference.OnPreferenceChangeListener
{

	final SettingsFragment fragment;

	RestHoursSummaryListener( SettingsFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange( Preference preference, Object value )
	{
		if ( value instanceof Integer[] )
		{
			Integer[] hours = (Integer[]) value;
			preference.setSummary( fragment.formatHour( preference.getContext(), hours[0] ) + " - "
					+ fragment.formatHour( preference.getContext(), hours[1] ) );
		}
		return true;
	}

}
