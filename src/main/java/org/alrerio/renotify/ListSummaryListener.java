package org.alrerio.renotify;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows the entry title of a list preference's value as its summary.
 */
class ListSummaryListener implements Preference.OnPreferenceChangeListener
{

	@Override
	public boolean onPreferenceChange( Preference preference, Object value )
	{
		ListPreference listPreference = (ListPreference) preference;
		int index = listPreference.findIndexOfValue( value.toString() );
		preference.setSummary( index >= 0 ? listPreference.getEntries()[index] : null );
		return true;
	}

}
