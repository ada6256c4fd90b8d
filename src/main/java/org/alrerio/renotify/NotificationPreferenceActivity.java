package org.alrerio.renotify;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.view.MenuItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class NotificationPreferenceActivity extends PreferenceActivity {
    /**
     * Whitelist for isValidFragment. A fragment missing here cannot be opened by this activity, so
     * new fragments must be added.
     */
    private static final Set validFragments;
    static {
        validFragments = Collections.unmodifiableSet(new HashSet(Arrays.asList(
            MissedCallFragment.class.getName(),
            SmsMmsFragment.class.getName(),
            AppNotificationsFragment.class.getName(),
            AppAdvancedFragment.class.getName())));
    }

    /**
     * One listener instance of each kind is shared by every bound preference.
     */
    private static final Preference.OnPreferenceChangeListener listPreferenceListener;
    private static final Preference.OnPreferenceChangeListener ringtonePreferenceListener;
    static {
        listPreferenceListener = new ListSummaryListener();
        ringtonePreferenceListener = new RingtoneSummaryListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            handled = true;
            // Up simply finishes, returning to whichever activity started this one.
            finish();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onIsHidingHeaders() {
        return true;
    }

    @Override
    public boolean onIsMultiPane() {
        return false;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return validFragments.contains(fragmentName);
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the preference's value
     * is changed, its summary (line of text below the preference title) is updated to reflect the
     * value. The summary is also immediately updated upon calling this method. The exact display
     * format is dependent on the type of preference.
     *
     * @see #attachChangeListener(Preference, Preference.OnPreferenceChangeListener)
     */
    static void bindPreference(Preference preference) {
      attachChangeListener(preference, null);
    }

    /**
     * Binds a preference summary update listener to a preference.
     * <p>
     * List and ringtone preferences always get their own listener; other preferences are only
     * bound when a listener is given.
     * </p>
     *
     * @param preference
     *            the preference to "bind"
     * @param listener
     *            the listener which should be notified; can be {@code null}
     */
    private static void attachChangeListener(Preference preference, Preference.OnPreferenceChangeListener listener) {
        // List and ringtone preferences always use their own listener, even when a non-null one is
        // passed in.
        if (preference instanceof ListPreference) {
            listener = listPreferenceListener;
        } else if (preference instanceof RingtonePreference) {
            listener = ringtonePreferenceListener;
        } else if (listener == null) {
            return;
        }

        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(listener);

        // Trigger the listener immediately with the current preference value.
        String currentValue = preference.getSharedPreferences().getString(preference.getKey(), "");
        listener.onPreferenceChange(preference, currentValue);
    }
}
