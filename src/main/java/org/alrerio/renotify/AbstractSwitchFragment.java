package org.alrerio.renotify;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Switch;

/**
 * A preference screen headed by a main switch in the action bar. The switch exists before the
 * subclass's onActivityCreated goes on, so subclasses set its state and listener there.
 */
public abstract class AbstractSwitchFragment extends PreferenceFragment
{

	protected Switch mainSwitch;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		Activity activity = this.getActivity();
		ActionBar actionBar = activity.getActionBar();

		mainSwitch = new Switch( activity );
		actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM );
		actionBar.setCustomView( mainSwitch, new ActionBar.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT ) );
	}

}
