/*
 * Listens for screen, unlock and phone-state broadcasts and, when the owning NotificationService
 * has pending sources, calls ignoreAllSources to dismiss them. It writes the screen-on and
 * screen-off times into the service and reads the service's lastUpdateNanos, telephony manager and
 * preferences, so every decision depends on state held there. Turning on screen-on dismissal also
 * enables the screen-cycle, unlock and off-hook paths.
 */
package org.alrerio.renotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

class DismissalReceiver extends BroadcastReceiver
{

	final NotificationService service;

	DismissalReceiver( NotificationService s )
	{
		service = s;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();
		if ( action != null )
		{
			if ( action.equals( Intent.ACTION_SCREEN_ON ) )
			{
				// Stored even when nothing is dismissed, because the screen-off branch measures
				// its window from this time.
				service.screenOnNanos = System.nanoTime();
				if ( !service.sources.isEmpty() && isScreenOnDismissalEnabled()
						&& isPastDebounceWindow() )
				{
					// Don't dismiss alerts when the screen was turned on to
					// answer an incoming call.
					if ( service.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING )
					{
						Log.d( "o.i.renotify", "screen-on dismissal" );
						service.ignoreAllSources();
					}
					else
					{
						Log.d( "o.i.renotify", "screen-on dismissal deferred: phone is ringing" );
					}
				}
			}
			else if ( action.equals( Intent.ACTION_SCREEN_OFF ) )
			{
				service.screenOffNanos = System.nanoTime();
				if ( !service.sources.isEmpty() &&
						( isScreenCycleDismissalEnabled() || isScreenOnDismissalEnabled() )
						&& isWithinScreenCycleWindow() )
				{
					Log.d( "o.i.renotify", "screen-cycle dismissal" );
					service.ignoreAllSources();
				}
			}
			else if ( action.equals( Intent.ACTION_USER_PRESENT ) )
			{
				if ( !service.sources.isEmpty() &&
						( isUnlockDismissalEnabled() || isScreenOnDismissalEnabled() ) )
				{
					Log.d( "o.i.renotify", "screen-unlock dismissal" );
					service.ignoreAllSources();
				}
			}
			else if ( action.equals( TelephonyManager.ACTION_PHONE_STATE_CHANGED ) )
			{
				if ( !service.sources.isEmpty() && isScreenOnDismissalEnabled() )
				{
					// OFFHOOK, a call in progress, dismisses; an idle or ringing state here does
					// nothing.
					if ( service.telephonyManager.getCallState() ==
							TelephonyManager.CALL_STATE_OFFHOOK )
					{
						Log.d( "o.i.renotify", "screen-on dismissal: phone is off-hook" );
						service.ignoreAllSources();
					}
				}
			}
		}
	}

	private boolean isPastDebounceWindow()
	{
		// 333 * 1000 * 1000 ns is 333 ms, and the product fits in an int. A screen-on 200 ms after
		// the last update is ignored, and one 400 ms after it dismisses.
		return ( System.nanoTime() - service.lastUpdateNanos ) > 333 * 1000 * 1000;
	}

	private boolean isWithinScreenCycleWindow()
	{
		// True when the screen goes off less than 1.5 s (1500 * 1000 * 1000 ns) after it came on;
		// on at t=0 and off at 1.2 s counts as a cycle.
		return ( System.nanoTime() - service.screenOnNanos ) < 1500 * 1000 * 1000;
	}

	public boolean isScreenOnDismissalEnabled()
	{
		return service.preferences.getBoolean(
				service.resources.getString( R.string.pref_dismissal_screen_on_key ),
				service.resources.getBoolean( R.bool.pref_dismissal_screen_on_default ) );
	}

	private boolean isScreenCycleDismissalEnabled()
	{
		return service.preferences.getBoolean(
				service.resources.getString( R.string.pref_dismissal_screen_cycle_key ),
				service.resources.getBoolean( R.bool.pref_dismissal_screen_cycle_default ) );
	}

	private boolean isUnlockDismissalEnabled()
	{
		return service.preferences.getBoolean(
				service.resources.getString( R.string.pref_dismissal_screen_unlock_key ),
				service.resources.getBoolean( R.bool.pref_dismissal_screen_unlock_default ) );
	}

}
