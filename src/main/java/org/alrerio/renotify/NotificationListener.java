/*
 * Tracks, per source package, the ids of other apps' active notifications that carry sound or
 * vibration, or light unless LED is ignored for that package, or that come from a package set to
 * observe all. On each relevant post or removal it rebuilds that map from getActiveNotifications
 * and starts NotificationService with an UPDATE_SOURCE intent holding the package's count and its
 * per-package preference keys. The map is loaded from a gzip-compressed serialized file in
 * onCreate and saved in onDestroy. Callbacks and the save lock on the map, so a rebuild and the
 * count sent for it stay consistent. Notifications from this app's own package are never tracked.
 */
package org.alrerio.renotify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.util.Pair;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A passive listener of notifications from other applications.
 * <p>
 * This listener observes changes in the notifications being displayed by all applications. When
 * information on changes are received, the listener notifies the {@link NotificationService}
 * local service.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListener extends NotificationListenerService {
    /**
     * The state file lives in the app's private files directory and is named after this class plus
     * ".state".
     */
    private static final String stateFileName = NotificationListener.class
            .getName().concat(".state");

    private Resources resources;
    private SharedPreferences preferences;
    private PackageManager packageManager;

    /**
     * Maps a package name (String) to a HashSet of Integer notification ids. All of these types
     * are Serializable, which saveState and loadState rely on.
     */
    private HashMap observedNotifications;

    @Override
    public void onCreate() {
        Log.d("o.i.renotify", "notification listener created");

        resources = getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        packageManager = getPackageManager();

        // loadState returns null when the file is missing or unreadable, and tracking then starts
        // empty.
        observedNotifications = loadState(this);
        if (observedNotifications == null) {
            observedNotifications = new HashMap();
        }

        StatusBarNotification[] activeNotifications = null;
        // If this throws, activeNotifications stays null and the loaded map is kept as is, without
        // being reconciled against what is currently shown.
        try {
            activeNotifications = getActiveNotifications();
        } catch (Exception e) {
            // Proceed without the currently active notifications.
        }

        if (activeNotifications != null) {
            updateObservedNotifications(activeNotifications);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("o.i.renotify", "notification listener destroyed");
        // Holding the lock keeps the callbacks from changing the map while it is being serialized.
        synchronized (observedNotifications) {
            saveState(this, observedNotifications);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotif) {
        String sourcePackage = statusBarNotif.getPackageName();
        // Returns early so this app's own notifications never count as a source.
        if (getPackageName().equals(sourcePackage)) {
            return;
        }

        int notifId = statusBarNotif.getId();
        synchronized (observedNotifications) {
            // Only a qualifying post triggers a rebuild. A re-post of a tracked id that no longer
            // qualifies is logged and ignored, and the id stays tracked.
            if (shouldObserve(sourcePackage, statusBarNotif.getNotification())) {
                Log.v("o.i.renotify", "notification posted: "
                        + sourcePackage + " (" + notifId + ")");
                // Rebuilding from the full active list, instead of adding one id, also drops any
                // ids that went away without a matching callback.
                updateObservedNotifications(getActiveNotifications());
                notifySourceUpdated(sourcePackage);
            } else {
                Log.d("o.i.renotify", "ignored notification posted: "
                        + sourcePackage + " (" + notifId + ")");
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotif) {
        String sourcePackage = statusBarNotif.getPackageName();
        if (getPackageName().equals(sourcePackage)) {
            return;
        }

        int notifId = statusBarNotif.getId();
        synchronized (observedNotifications) {
            // The removed id is no longer active, so the rebuild leaves it out. For example, a
            // package with ids {3, 7} that loses 7 is reported with a count of 1.
            if (isTracked(sourcePackage, notifId)) {
                Log.v("o.i.renotify", "notification removed: "
                        + sourcePackage + " (" + notifId + ")");
                updateObservedNotifications(getActiveNotifications());
                notifySourceUpdated(sourcePackage);
            } else {
                Log.d("o.i.renotify", "ignored notification removed: "
                        + sourcePackage + " (" + notifId + ")");
            }
        }
    }

    /**
     * && binds tighter than ||, so this reads as sound/vibration OR (light AND NOT LED-ignored) OR
     * observe-all. A light-only notification from a package with LED ignore on and observe-all off
     * is therefore not observed.
     */
    private boolean shouldObserve(String packageName, Notification notification) {
        return hasSoundOrVibration(notification)
                || hasLight(notification) && !isLedIgnored(packageName)
                || isObserveAll(packageName);
    }

    private static boolean hasSoundOrVibration(Notification notification) {
        // Sound or vibration counts when the defaults request it, when a sound URI other than
        // Uri.EMPTY is set, or when the vibrate pattern is non-empty.
        return (notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)) != 0
                || (notification.sound != null && !notification.sound.equals(Uri.EMPTY))
                || (notification.vibrate != null && notification.vibrate.length != 0);
    }

    private static boolean hasLight(Notification notification) {
        return (notification.defaults & Notification.DEFAULT_LIGHTS) != 0
                || (notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0;
    }

    private boolean isLedIgnored(String packageName) {
        // Per-package keys take the form "<key>/<package>", and the default comes from resources
        // when the key is unset.
        return preferences.getBoolean(resources.getString(R.string.pref_app_notification_ignore_led_key)
                + "/" + packageName, resources.getBoolean(R.bool.pref_app_notification_ignore_led_default));
    }

    private boolean isObserveAll(String packageName) {
        return preferences.getBoolean(resources.getString(R.string.pref_app_notification_observe_all_key)
                + "/" + packageName, resources.getBoolean(R.bool.pref_app_notification_observe_all_default));
    }

    private boolean isTracked(String packageName, int id) {
        // The int id autoboxes to an Integer, which equals the Integers stored in the set.
        HashSet notifIds = (HashSet) observedNotifications.get(packageName);
        return notifIds != null && notifIds.contains(id);
    }

    /**
     * Works in two passes. The first flattens every tracked (package, id) pair and clears each
     * set. It keeps the emptied sets in the map, so a package with nothing active still has an
     * entry and reports 0. The second pass re-adds each active notification that qualifies now or
     * was tracked before. A tracked id that is later updated silently therefore stays tracked
     * until it disappears from the active list.
     */
    private void updateObservedNotifications(StatusBarNotification[] notifications) {
        // Remember which notifications were observed before, so they stay observed
        // while they are still active.
        Set observedPreviously = new HashSet();
        for (Iterator iter = observedNotifications.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String packageName = (String) entry.getKey();
            HashSet notifIds = (HashSet) entry.getValue();
            for (Iterator idIter = notifIds.iterator(); idIter.hasNext();) {
                int id = (Integer) idIter.next();
                observedPreviously.add(Pair.create(packageName, id));
            }
            // Ensure it gets rebuilt below.
            notifIds.clear();
        }

        String ourPackage = getPackageName();
        for (int i = 0; i < notifications.length; ++i) {
            StatusBarNotification statusBarNotif = notifications[i];
            String sourcePackage = statusBarNotif.getPackageName();
            if (ourPackage.equals(sourcePackage)) {
                continue;
            }

            int notifId = statusBarNotif.getId();
            boolean shouldObserve = shouldObserve(sourcePackage, statusBarNotif.getNotification())
                    || observedPreviously.contains(Pair.create(sourcePackage, notifId));
            if (shouldObserve) {
                HashSet notifIds = (HashSet) observedNotifications.get(sourcePackage);
                if (notifIds == null) {
                    notifIds = new HashSet();
                    observedNotifications.put(sourcePackage, notifIds);
                }
                notifIds.add(notifId);
            }
        }
    }

    private void notifySourceUpdated(String sourcePackage) {
        HashSet notifIds = (HashSet) observedNotifications.get(sourcePackage);
        // A package with no entry in the map is reported with a count of 0.
        Integer notifCount = notifIds != null ? notifIds.size() : 0;

        Log.d("o.i.renotify", "observed " + notifCount
                + " notifications from " + sourcePackage);

        String sourceName;
        try {
            sourceName = packageManager
                    .getApplicationInfo(sourcePackage, 0)
                    .loadLabel(packageManager)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can no longer be resolved, for example after it was uninstalled, the
            // raw package name is used as the label.
            sourceName = sourcePackage;
        }

        String allowScreenPrefKey = resources.getString(R.string.pref_app_notification_ignore_screen_key)
                + "/" + sourcePackage;
        boolean allowScreenOnValue = resources.getBoolean(R.bool.pref_app_notification_ignore_screen_default);
        // The value stored under the package's ignore-screen key is what gets sent as the
        // "allowScreenOn" extra.
        boolean allowScreenOn = preferences.getBoolean(allowScreenPrefKey, allowScreenOnValue);

        // Each source gets its own data URI: scheme "notification", this package as the
        // scheme-specific part, and "<apps key>/<package>" as the fragment. The "enabled",
        // "period", "timeout", "ringtone" and "vibrate" extras carry preference key names rather
        // than values, so the receiver has to read the values itself. The text picks its plural
        // form from the count (for example 1 versus 3) and takes the app label as its format
        // argument.
        Intent intent = new Intent("org.alrerio.renotify.UPDATE_SOURCE")
                .setData(Uri.fromParts("notification", getPackageName(),
                        resources.getString(R.string.pref_notification_apps_key) + "/" + sourcePackage))
                .setClass(this, NotificationService.class)
                .putExtra("text", resources.getQuantityString(
                        R.plurals.notification_app_text, notifCount.intValue(), sourceName))
                .putExtra("count", notifCount)
                .putExtra("enabled",
                        resources.getString(R.string.pref_notification_apps_key) + "/" + sourcePackage)
                .putExtra("enabled_default",
                        resources.getBoolean(R.bool.pref_notification_apps_default))
                .putExtra("period",
                        resources.getString(R.string.pref_notification_apps_period_key) + "/" + sourcePackage)
                .putExtra("timeout",
                        resources.getString(R.string.pref_notification_apps_timeout_key) + "/" + sourcePackage)
                .putExtra("ringtone",
                        resources.getString(R.string.pref_notification_apps_ringtone_key) + "/" + sourcePackage)
                .putExtra("vibrate",
                        resources.getString(R.string.pref_notification_apps_vibrate_key) + "/" + sourcePackage)
                .putExtra("allowScreenOn", allowScreenOn);
        startService(intent);
    }

    /**
     * Returns null when the file is missing or on any other failure, including a stored object
     * that is not a HashMap. Failures are logged, not thrown.
     */
    private static HashMap loadState(Context context) {
        HashMap map = null;
        FileInputStream fileStream = null;
        GZIPInputStream gzipStream = null;
        ObjectInputStream ois = null;
        try {
            Log.d("o.i.renotify", "load notification listener state");
            fileStream = context.openFileInput(stateFileName);
            gzipStream = new GZIPInputStream(fileStream);
            ois = new ObjectInputStream(gzipStream);
            map = (HashMap) ois.readObject();
        } catch (FileNotFoundException e) {
            Log.w("o.i.renotify", "notification listener state file not found");
        } catch (Exception e) {
            Log.e("o.i.renotify", "notification listener state loading failure", e);
        } finally {
            try {
                // Only the outermost stream that was opened gets closed, and closing a wrapping
                // stream also closes the streams beneath it.
                if (ois != null) {
                    ois.close();
                } else if (gzipStream != null) {
                    gzipStream.close();
                } else if (fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException e) {
                Log.e("o.i.renotify", "notification listener state file I/O failure", e);
            }
        }
        return map;
    }

    private static void saveState(Context context, HashMap map) {
        FileOutputStream fileStream = null;
        GZIPOutputStream gzipStream = null;
        ObjectOutputStream oos = null;
        try {
            Log.d("o.i.renotify", "save notification listener state");
            // MODE_PRIVATE replaces any earlier state file instead of appending to it.
            fileStream = context.openFileOutput(stateFileName, Context.MODE_PRIVATE);
            gzipStream = new GZIPOutputStream(fileStream);
            oos = new ObjectOutputStream(gzipStream);
            oos.writeObject(map);
        } catch (FileNotFoundException e) {
            Log.w("o.i.renotify", "notification listener state file file not found");
        } catch (IOException e) {
            Log.e("o.i.renotify", "notification listener state file I/O failure", e);
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                } else if (gzipStream != null) {
                    gzipStream.close();
                } else if (fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException e) {
                Log.e("o.i.renotify", "notification listener state file I/O failure", e);
            }
        }
        // getFileStreamPath(...).length() gives 0 when the file does not exist, so a failed open
        // logs 0 bytes.
        Log.d("o.i.renotify", String.format(
                "notification listener state file is %d bytes",
                context.getFileStreamPath(stateFileName).length()));
    }
}
