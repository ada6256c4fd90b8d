package org.alrerio.renotify;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when its dialog is cancelled.
 */
class FinishOnCancelListener implements DialogInterface.OnCancelListener
{

	final Activity activity;

	FinishOnCancelListener( Activity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onCancel( DialogInterface dialog )
	{
		activity.finish();
	}

}
