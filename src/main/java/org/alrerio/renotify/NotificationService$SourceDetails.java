package org.alrerio.renotify;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import java.io.Serializable;

/**
 * Immutable snapshot of one active source, stored in the state file. It keeps preference keys
 * rather than values, so period, timeout, ringtone and vibrate settings are read fresh at each
 * alarm.
 */
class NotificationService$SourceDetails implements Serializable {
	public final String source;
	public final long whenMillis;
	public final String text;
	public final int count;

	private final String enabledKey;
	private final String periodKey;
	private final String timeoutKey;
	private final String ringtoneKey;
	private final String vibrateKey;

	public NotificationService$SourceDetails(String source, long whenMillis, String text, int count,
			String enabledKey, String periodKey, String timeoutKey, String ringtoneKey,
			String vibrateKey) {
		this.source = source;
		this.whenMillis = whenMillis;
		this.text = text;
		this.count = count;

		this.enabledKey = enabledKey;
		this.periodKey = periodKey;
		this.timeoutKey = timeoutKey;
		this.ringtoneKey = ringtoneKey;
		this.vibrateKey = vibrateKey;
	}

	public boolean isEnabled(SharedPreferences preferences) {
		// This defaults to false, unlike the enabled_default used at activation, so a preference
		// that was never set deactivates the source at its first alarm.
		return preferences.getBoolean(enabledKey, false);
	}

	public int getPeriodSeconds(SharedPreferences preferences, Resources resources) {
		return Integer.parseInt(preferences.getString(periodKey, Integer.toString(
					resources.getInteger(R.integer.pref_notification_period_default))));
	}
	public long getTimeoutMillis(SharedPreferences preferences, Resources resources) {
		int timeoutSeconds = Integer.parseInt(preferences.getString(timeoutKey, Integer.toString(
					resources.getInteger(R.integer.pref_notification_timeout_default))));

		// -1 passes through as "no timeout". Other values convert to long milliseconds, for
		// example 900 gives 900000.
		return (timeoutSeconds == -1) ? -1 : (long)timeoutSeconds * 1000;
	}
	public Uri getRingtoneUri(SharedPreferences preferences, Resources resources) {
		String uri = preferences.getString(ringtoneKey,
				resources.getString(R.string.pref_notification_ringtone_default));

		// An empty string means silent, so null is returned and no sound is set.
		return (uri.length() != 0) ? Uri.parse(uri) : null;
	}
	public boolean isVibrateEnabled(SharedPreferences preferences, Resources resources) {
		return preferences.getBoolean(vibrateKey,
				resources.getBoolean(R.bool.pref_notification_vibrate_default));
	}
}
