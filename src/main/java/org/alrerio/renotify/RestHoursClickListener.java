package org.alrerio.renotify;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * A click asks for the start hour and then the end hour of the rest hours. Both are stored as ints
 * and handed to the row's change listener as an Integer[] of {start, end}.
 */
class RestHoursClickListener implements Preference.OnPreferenceClickListener, TimePickerDialog.OnTimeSetListener
{

	final SettingsFragment fragment;
	final String startKey;
	final int startDefault;
	final String endKey;
	final int endDefault;

	private Preference preference;
	/**
	 * The picked start hour, or -1 while the start hour is being picked.
	 */
	private int start;

	RestHoursClickListener( SettingsFragment fragment, String startKey, int startDefault, String endKey, int endDefault )
	{
		this.fragment = fragment;
		this.startKey = startKey;
		this.startDefault = startDefault;
		this.endKey = endKey;
		this.endDefault = endDefault;
	}

	@Override
	public boolean onPreferenceClick( Preference preference )
	{
		this.preference = preference;
		start = -1;
		showPicker( startKey, startDefault );
		return true;
	}

	@Override
	public void onTimeSet( TimePicker view, int hourOfDay, int minute )
	{
		if ( start == -1 )
		{
			start = hourOfDay;
			showPicker( endKey, endDefault );
		}
		else
		{
			PreferenceManager.getDefaultSharedPreferences( fragment.getActivity() ).edit()
					.putInt( startKey, start ).putInt( endKey, hourOfDay ).apply();
			preference.getOnPreferenceChangeListener().onPreferenceChange( preference,
					new Integer[] { start, hourOfDay } );
		}
	}

	private void showPicker( String key, int defaultHour )
	{
		Activity activity = fragment.getActivity();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( activity );
		new TimePickerDialog( activity, this, prefs.getInt( key, defaultHour ), 0,
				DateFormat.is24HourFormat( activity ) ).show();
	}

}
