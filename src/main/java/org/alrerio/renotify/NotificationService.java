/*
 * Keeps a single status-bar notification for named event sources and repeats it on an alarm until
 * the user dismisses it or the source is cleared. Start intents carry an action: update intents
 * activate or deactivate a source by its count, alarm intents run the reminder, and the ignore
 * action clears every source. Active sources and ignored counts live in two maps guarded by the
 * sources map; they are loaded in onCreate and written back in onDestroy. Each active source owns
 * one one-shot alarm, which runNotifier re-arms each time it fires.
 */
package org.alrerio.renotify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NotificationService extends Service {
    Resources resources;
    SharedPreferences preferences;

    // file the active sources and ignored counts are saved to between service instances
    private static final String stateFileName = NotificationService.class.getName() + ".state";

    private AlarmManager alarmManager;

    private NotificationManager notificationManager;

    TelephonyManager telephonyManager;
	private MissedCallObserver missedCallObserver;
	private SmsMmsObserver smsObserver;

	/**
	 * sources maps a source name to its SourceDetails, and ignoredCounts maps
	 * a source name to an Integer count. Both are written with Java serialization, so their values
	 * must stay Serializable. The sources map is also the lock that guards both maps.
	 */
	HashMap sources;
	private HashMap ignoredCounts;

    /**
     * Receives screen on/off, user-present and phone-state broadcasts; it is given this service,
     * is registered in onCreate and is unregistered in onDestroy.
     */
    private final BroadcastReceiver screenStateReceiver = new DismissalReceiver(this);
    /**
     * These hold System.nanoTime readings, a monotonic clock, so isScreenOn can compare the screen
     * ones without wall-clock jumps; lastUpdateNanos is refreshed on every update with a positive
     * count.
     */
    long screenOffNanos;
    long screenOnNanos;
    long lastUpdateNanos;

    @Override
    public void onCreate() {
		Log.d("o.i.renotify", "notification service created");

        resources = getResources();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        notificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);

        telephonyManager = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE);

        // Either map is null when the state file is missing or unreadable. Each is replaced by an
        // empty map on its own, so a file whose second object failed to read still keeps the
        // loaded sources.
        Pair state = loadState(this);
        sources = (HashMap)state.first;
        if (sources == null) {
            sources = new HashMap();
        }
        ignoredCounts = (HashMap)state.second;
        if (ignoredCounts == null) {
            ignoredCounts = new HashMap();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(screenStateReceiver, intentFilter);

        // Devices that report PHONE_TYPE_NONE get no observers at all, so there only update
        // intents can activate sources.
        boolean phoneActive = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        if (phoneActive) {
            missedCallObserver = new MissedCallObserver(this);
            missedCallObserver.register();
            // onChange(false) is called by hand right after registering, so the observer runs once
            // at startup rather than only after the first content change.
            missedCallObserver.onChange(false);

            // From KitKat on, smsObserver stays null, and onDestroy skips unregistering it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                smsObserver = new SmsMmsObserver(this);
                smsObserver.register();
                smsObserver.onChange(false);
            }
        }
    }

    @Override
    public void onDestroy() {
		Log.d("o.i.renotify", "notification service destroyed");

        // Saving comes first so the next instance's onCreate can reload the active sources and
        // ignored counts.
        saveState(this, sources, ignoredCounts);

        unregisterReceiver(screenStateReceiver);

        if (missedCallObserver != null) {
            missedCallObserver.unregister();
        }

        if (smsObserver != null) {
            smsObserver.unregister();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; all work arrives as start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
		// Actions are matched by exact string, and an unknown action is only logged.
		if (startIntent != null) {
			String action = startIntent.getAction();
			if (action != null) {
				Log.v("o.i.renotify", "notification service started: " + action);
				if (action.equals("org.alrerio.renotify.UPDATE_SOURCE")) {
					handleUpdateSource(startIntent);
				} else if (action.equals("org.alrerio.renotify.IGNORE_ALL_SOURCES")) {
					ignoreAllSources();
				} else if (action.equals("org.alrerio.renotify.SOURCE_ALARM")) {
					handleSourceAlarm(startIntent);
				}
			} else {
				Log.v("o.i.renotify", "notification service started");
			}
		} else {
			Log.v("o.i.renotify", "notification service restarted");
		}

        // START_STICKY asks the system to recreate the service after it is killed. It then calls
        // onStartCommand with a null intent, which lands in the restarted branch.
        return START_STICKY;
    }

    /**
     * Reads the two maps in the order saveState writes them, sources first and then ignored
     * counts, from a gzip-compressed object stream. A missing file is logged as a warning and any
     * other failure as an error; in both cases the maps not yet read come back as null.
     */
    private static Pair loadState(Context c) {
        HashMap sources = null;
        HashMap ignoredCounts = null;
        ObjectInputStream in = null;
        GZIPInputStream zip = null;
        FileInputStream fis = null;
        try {
			Log.d("o.i.renotify", "load notification service state");
            fis = c.openFileInput(stateFileName);
            zip = new GZIPInputStream(fis);
            in = new ObjectInputStream(zip);
            sources = (HashMap)in.readObject();
            ignoredCounts = (HashMap)in.readObject();
        } catch (FileNotFoundException e) {
			Log.w("o.i.renotify", "notification service state file not found");
        } catch (Exception e) {
			Log.e("o.i.renotify", "notification service state loading failure", e);
        } finally {
            // Only the outermost stream that was opened is closed, since closing a wrapping stream
            // also closes the stream it wraps.
            try {
                if (in != null) {
                    in.close();
                } else if (zip != null) {
                    zip.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
				Log.e("o.i.renotify", "notification service state file I/O failure", e);
            }
        }

        return Pair.create(sources, ignoredCounts);
    }

    /**
     * Overwrites the private state file with the sources map and then the ignored counts,
     * gzip-compressed; this write order must match loadState. Failures are logged and not
     * rethrown, so onDestroy still goes on to unregister.
     */
    private static void saveState(Context c, HashMap sources, HashMap ignoredCounts) {
        ObjectOutputStream out = null;
        GZIPOutputStream zip = null;
        FileOutputStream fos = null;
        try {
			Log.d("o.i.renotify", "save notification service state");
            fos = c.openFileOutput(stateFileName, Context.MODE_PRIVATE);
            zip = new GZIPOutputStream(fos);
            out = new ObjectOutputStream(zip);
            out.writeObject(sources);
            out.writeObject(ignoredCounts);
        } catch (FileNotFoundException e) {
			Log.w("o.i.renotify", "notification service state file file not found");
        } catch (IOException e) {
			Log.e("o.i.renotify", "notification service state file I/O failure", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                } else if (zip != null) {
                    zip.close();
                } else if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
				Log.e("o.i.renotify", "notification service state file I/O failure", e);
            }
        }
        // The size is logged even after a failed write.
        long size = c.getFileStreamPath(stateFileName).length();
		Log.d("o.i.renotify", String.format("notification service state file is %d bytes", size));
    }

    /**
     * The source name is the fragment of the intent's data URI. An intent without data or without
     * a fragment is dropped before any state changes.
     */
    private void handleUpdateSource(Intent startIntent) {
        Uri sourceUri = startIntent.getData();
        if (sourceUri == null) {
			Log.e("o.i.renotify", "update intent was missing data");
            return;
        }
        String source = sourceUri.getFragment();
        if (source == null) {
			Log.e("o.i.renotify", "update intent was missing data fragment");
            return;
        }
        // A positive count activates. Zero, a negative count or a missing extra, which reads as 0,
        // deactivates the source and records that count as ignored.
        int count = startIntent.getIntExtra("count", 0);
        if (count > 0) {
            lastUpdateNanos = System.nanoTime();

            // if the screen has been on for a while, don't report the event, unless the update
            // explicitly allows it.
            boolean force = startIntent.getBooleanExtra("allowScreenOn", false);
            if (force || !isScreenOn()) {
                // The enabled preference key comes from the intent itself; when that preference is
                // unset, the intent's enabled_default decides.
                String enabledKey = startIntent.getStringExtra("enabled");
				if (preferences.getBoolean(enabledKey,
                        startIntent.getBooleanExtra("enabled_default", false))) {
                    activateSource(source,
                            startIntent.getStringExtra("text"),
                            count,
                            enabledKey,
                            startIntent.getStringExtra("period"),
                            startIntent.getStringExtra("timeout"),
							startIntent.getStringExtra("ringtone"),
                            startIntent.getStringExtra("vibrate"));
				} else {
					Log.d("o.i.renotify", "not activating source '" + source + "': disabled");
				}
			} else {
				Log.d("o.i.renotify", "not activating source '" + source + "': screen was already on");
			}
        } else {
            deactivateSource(source, count);
        }
        logActiveSources();
    }

    /**
     * Returns true only if the latest screen-on is not older than the latest screen-off and
     * happened more than 500,000,000 ns ago. For example, a screen-on 0.3 s ago gives false, one
     * 0.8 s ago gives true, and a later screen-off gives false.
     */
    private boolean isScreenOn() {
        // consider the screen un-on for at least half a second. it's unlikely that the user has
        // seen whatever triggered us.
        return screenOnNanos >= screenOffNanos && System.nanoTime() - screenOnNanos > 500000000;
    }

    /**
     * Runs under the sources lock. A source activates only if its count is above the ignored count
     * recorded for it. Example: after a deactivation with count 2, updates with count 2 are
     * ignored, while count 3 clears the ignored entry and activates.
     */
    private void activateSource(String source, String text, int count, String enabledKey,
			String periodKey, String timeoutKey, String ringtoneKey, String vibrateKey) {
        synchronized (sources) {
			Integer ignoredCount = (Integer)ignoredCounts.get(source);
            if (ignoredCount == null || count > ignoredCount) {
                ignoredCounts.remove(source);

                SourceDetails sourceDetails = (SourceDetails)sources.get(source);
                // An update whose count is not higher than the active one keeps the time and the
                // pending alarm. A higher count is a fresh activation, with a new time and a new
                // alarm that replaces the previous one, because the PendingIntent is the same.
                boolean alreadyActive = sourceDetails != null && sourceDetails.count >= count;
                long whenMillis = System.currentTimeMillis();
                if (alreadyActive) {
                    Log.d("o.i.renotify", "not activating source '" + source + "' (" + count + "): already active");

                    // keep the original activation time; the notification shows the earliest one.
                    whenMillis = sourceDetails.whenMillis;
                } else {
                    Log.d("o.i.renotify", "activating source '" + source + "' (" + count + ")");
                }

                // The entry is always replaced, so text, count and preference keys come from this
                // update; only whenMillis is carried over when the source is already active.
                SourceDetails newSourceDetails = new SourceDetails(source, whenMillis, text, count,
                        enabledKey, periodKey, timeoutKey, ringtoneKey, vibrateKey);
                sources.put(source, newSourceDetails);

				// if the event just became active, schedule an alarm.
				if (!alreadyActive) {
					// An already active entry keeps its pending alarm, so repeated updates without
					// a higher count do not push the reminder back.
					scheduleAlarm(newSourceDetails);
				}

                // This refresh sets no sound or vibration; those are only added by runNotifier
                // when the alarm fires.
                updateNotification();
            } else {
				Log.d("o.i.renotify", "not activating source '" + source + "' (" + count + "): ignored");

                // bump the ignored count, so old events that show up a bit later don't become
                // active.
                ignoredCounts.put(source, count);
            }

        }
    }

    /**
     * Records the count as ignored before removing the source, so a later update needs a strictly
     * higher count to reactivate. The notification is refreshed even if the source was already
     * inactive, and it is cancelled once no source remains.
     */
    private void deactivateSource(String source, int count) {
        synchronized (sources) {
            // remember the ignored count
            ignoredCounts.put(source, count);
            SourceDetails sourceDetails = (SourceDetails)sources.remove(source);

            if (sourceDetails == null) {
				Log.d("o.i.renotify", "not deactivating source '" + source + "' (" + count + "): already inactive");
			} else {
				Log.d("o.i.renotify", "deactivating source '" + source + "' (" + count + ")");

				// alarmIntent builds an equal PendingIntent from the source name, so this cancel
				// matches the alarm that scheduleAlarm set.
				cancelAlarm(sourceDetails);
			}

			updateNotification();
        }
    }

	/**
	 * Arms a one-shot RTC_WAKEUP alarm one period from now. The period is read from preferences on
	 * every call, so each re-arm picks up a changed setting. Example: a period preference of "300"
	 * gives an alarm 300000 ms ahead.
	 */
	private void scheduleAlarm(SourceDetails sourceDetails) {
		int intervalSeconds = sourceDetails.getPeriodSeconds(preferences, resources);
		int intervalMillis = intervalSeconds * 1000;

		Log.d("o.i.renotify", "setting alarm for '" + sourceDetails.source + "' (" + intervalMillis + " ms)");

		// Setting an alarm with a PendingIntent equal to one already pending replaces that alarm,
		// so each source has at most one.
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + intervalMillis, alarmIntent(sourceDetails));
	}

	private void cancelAlarm(SourceDetails sourceDetails) {
		Log.d("o.i.renotify", "cancelling alarm for '" + sourceDetails.source + "'");

		alarmManager.cancel(alarmIntent(sourceDetails));
	}

    /**
     * PendingIntents compare intents by action, component and data, so the data URI carrying the
     * source name in its fragment gives each source its own PendingIntent. Repeated calls for one
     * source return an equal one, with request code and flags 0. When fired, it arrives in
     * onStartCommand as SOURCE_ALARM.
     */
    public PendingIntent alarmIntent(SourceDetails sourceDetails) {
        Intent intent = new Intent("org.alrerio.renotify.SOURCE_ALARM")
			.setData(Uri.fromParts("notification", getPackageName(), sourceDetails.source))
			.setClass(this, NotificationService.class);
        return PendingIntent.getService(getApplicationContext(), 0, intent, 0);
    }

    /**
     * Deactivates every active source with its current count as the ignored count, so only newer
     * events reactivate. The notification's tap and delete intents lead here. deactivateSource
     * takes the same lock again, which Java monitors allow because they are reentrant.
     */
    final void ignoreAllSources() {
        Log.d("o.i.renotify", "ignoring all sources");
        synchronized (sources) {
			// copy the entry list to avoid a ConcurrentModificationException
            for (Object entry : new ArrayList(sources.entrySet())) {
                SourceDetails sourceDetails = (SourceDetails)((Map.Entry)entry).getValue();
                deactivateSource(sourceDetails.source, sourceDetails.count);
            }
        }
        logActiveSources();
    }

    private void logActiveSources() {
        synchronized (sources) {
            StringBuilder s = new StringBuilder();
			for (Map.Entry entry : (java.util.Set<Map.Entry>)sources.entrySet()) {
                if (s.length() != 0) {
                    s.append(", ");
                }
                s.append(entry.getKey()).append(" (").append(((SourceDetails)entry.getValue()).count).append(")");
            }
            Log.v("o.i.renotify", "active sources: " + s.toString());
        }
    }

	/**
	 * Looks the source up by the fragment of the alarm's data URI, which alarmIntent always sets.
	 * An alarm for a source deactivated in the meantime is only logged and not re-armed, which
	 * ends its reminders.
	 */
	private void handleSourceAlarm(Intent initiatingIntent) {
		String source = initiatingIntent.getData().getFragment();
		synchronized (sources) {
			SourceDetails sourceDetails = (SourceDetails)sources.get(source);
			if (sourceDetails == null) {
				Log.e("o.i.renotify", "not running notifier for '" + source + "': inactive");
			} else {
				runNotifier(sourceDetails);
			}
		}
	}

	/**
	 * Called under the sources lock. A source whose preference is now disabled is deactivated. A
	 * timeout of -1 means none; otherwise, once whenMillis plus the timeout has passed, the alarm
	 * is not re-armed, so reminders stop while the source and its notification stay. Example: with
	 * a 600 s timeout, an activation 600001 ms ago has expired.
	 */
	private void runNotifier(SourceDetails sourceDetails) {
        if (!sourceDetails.isEnabled(preferences)) {
            Log.d("o.i.renotify", "not running notifier for '" + sourceDetails.source + "': disabled");

            deactivateSource(sourceDetails.source, sourceDetails.count);
        } else {
            long timeoutMillis = sourceDetails.getTimeoutMillis(preferences, resources);
            if (timeoutMillis != -1
					&& (timeoutMillis + sourceDetails.whenMillis) < System.currentTimeMillis()) {
                Log.d("o.i.renotify", "not running notifier for '" + sourceDetails.source + "': timeout expired");
            } else {
				// always re-schedule the alarm, using the current period setting.
				scheduleAlarm(sourceDetails);

                // The alarm was already re-armed above, so during rest hours reminders are only
                // skipped and resume after the window without a new update. Hours are whole local
                // hours of day, and a start equal to the end never counts as rest.
                if (preferences.getBoolean(getString(R.string.pref_rest_hours_key), resources.getBoolean(R.bool.pref_rest_hours_default))) {
                    int restHoursStart = preferences.getInt(getString(R.string.pref_rest_hours_start_key), resources.getInteger(R.integer.pref_rest_hours_start_default));
                    int restHoursEnd = preferences.getInt(getString(R.string.pref_rest_hours_end_key), resources.getInteger(R.integer.pref_rest_hours_end_default));
                    Calendar calendar = Calendar.getInstance();
                    int currTime = calendar.get(Calendar.HOUR_OF_DAY);
                    boolean inRestWindow = false;
                    if ((restHoursStart < restHoursEnd) && ((currTime >= restHoursStart) && (currTime < restHoursEnd))) {
                        // window within a single day, e.g. start at 4 and end at 9.
                        inRestWindow = true;
                    } else if (restHoursStart > restHoursEnd)  {
                        // window across midnight, e.g. start at 23 (11pm) and end at 8am (8).
                        if ((currTime >= restHoursStart) || (currTime < restHoursEnd)) {
                            inRestWindow = true;
                        }
                    }
                    // These are the windows which are covered.
                    // Start = 18, End = 7:  0 to 6, 18 to 23
                    // Start = 18, End = 18: none
                    // Start = 4, End = 9: 4 to 8
                    // Start = 10, End = 6: 10 to 23, 0 to 5

                    if (inRestWindow) {
                        Log.d("o.i.renotify", "not running notifier for '" + sourceDetails.source + "': rest hours");
                        return;
                    }
                }
                // prepare to notify the user that the event is active.
                Log.d("o.i.renotify", "running notifier for '" + sourceDetails.source + "'");

				// The notification lists all active sources, but sound and vibration come only
				// from this alarming source's settings.
				Notification.Builder notificationBuilder = buildNotification();

				Uri ringtoneUri = sourceDetails.getRingtoneUri(preferences, resources);
				if (ringtoneUri != null) {
					notificationBuilder.setSound(ringtoneUri);
				}
				if (sourceDetails.isVibrateEnabled(preferences, resources)) {
					notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
				}

				// Id 1 is shared with updateNotification, so this replaces the one notification
				// instead of adding another.
				notificationManager.notify(1, notificationBuilder.getNotification());
			}
		}
	}

	/**
	 * Only the size is read under the lock here; buildNotification takes the lock again to read
	 * the entries.
	 */
	private void updateNotification() {
        int sourceCount;
        synchronized (sources) {
            sourceCount = sources.size();
        }

        if (sourceCount > 0) {
            Notification.Builder notificationBuilder = buildNotification();
            notificationManager.notify(1, notificationBuilder.getNotification());
        } else {
			// no active sources left, so clear the notification.
            notificationManager.cancel(1);
        }
	}

	private Notification.Builder buildNotification() {
        StringBuilder content = new StringBuilder();
        long whenMillis = System.currentTimeMillis();

        // content is the active sources' descriptive texts.
        // when is the earliest active source's activation date.
        synchronized (sources) {
            // HashMap iteration order is unspecified, so the order of the joined texts can vary.
            for (SourceDetails sourceDetails : (java.util.Collection<SourceDetails>)sources.values()) {
                if (content.length() != 0) {
                    content.append(", ");
                }
                content.append(sourceDetails.text);

                whenMillis = Math.min(whenMillis, sourceDetails.whenMillis);
            }
        }

        // Tapping and swiping away the notification both send IGNORE_ALL_SOURCES to this service,
        // which clears every source.
        Intent dismissIntent = new Intent("org.alrerio.renotify.IGNORE_ALL_SOURCES")
			.setClass(this, NotificationService.class);
        PendingIntent dismissPendingIntent = PendingIntent.getService(getApplicationContext(), 0, dismissIntent, 0);

        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.stat_notify_active)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(content.toString())
                .setWhen(whenMillis)
                .setContentIntent(dismissPendingIntent)
                .setDeleteIntent(dismissPendingIntent);
        // setPriority only exists from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        }

		return notificationBuilder;
	}

	/**
	 * Holds preference keys rather than values, so the enabled, period, timeout, ringtone and
	 * vibrate settings are read fresh each time an alarm runs. Instances are immutable and are
	 * written to the state file, so every field must stay Serializable.
	 */
	static class SourceDetails implements Serializable {
		public final String source;
		public final long whenMillis;
		public final String text;
		public final int count;

		private final String enabledKey;
		private final String periodKey;
		private final String timeoutKey;
		private final String ringtoneKey;
		private final String vibrateKey;

		public SourceDetails(String source, long whenMillis, String text, int count,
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

		/**
		 * Defaults to false, unlike handleUpdateSource, which falls back to the intent's
		 * enabled_default. A source activated through that default is deactivated at its first
		 * alarm if the preference is still unset.
		 */
		public boolean isEnabled(SharedPreferences preferences) {
			return preferences.getBoolean(enabledKey, false);
		}

		/**
		 * The period is stored as a string preference. The default resource integer is turned into
		 * a string, so both paths go through parseInt, which throws on non-numeric text.
		 */
		public int getPeriodSeconds(SharedPreferences preferences, Resources resources) {
			return Integer.parseInt(preferences.getString(periodKey, Integer.toString(
						resources.getInteger(R.integer.pref_notification_period_default))));
		}
		public long getTimeoutMillis(SharedPreferences preferences, Resources resources) {
			int timeoutSeconds = Integer.parseInt(preferences.getString(timeoutKey, Integer.toString(
						resources.getInteger(R.integer.pref_notification_timeout_default))));

			// -1 passes through as no timeout. Other values are widened to long before
			// multiplying; for example, 3000000 s gives 3,000,000,000 ms, which would not fit in
			// an int.
			return (timeoutSeconds == -1) ? -1 : (long)timeoutSeconds * 1000;
		}
		public Uri getRingtoneUri(SharedPreferences preferences, Resources resources) {
			String uri = preferences.getString(ringtoneKey,
					resources.getString(R.string.pref_notification_ringtone_default));

			// An empty string gives null, and runNotifier then sets no sound.
			return (uri.length() != 0) ? Uri.parse(uri) : null;
		}
		public boolean isVibrateEnabled(SharedPreferences preferences, Resources resources) {
			return preferences.getBoolean(vibrateKey,
					resources.getBoolean(R.bool.pref_notification_vibrate_default));
		}
	}
}
