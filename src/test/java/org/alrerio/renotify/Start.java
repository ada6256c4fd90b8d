package org.alrerio.renotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this host: asks the package manager for the launch intent that the manifest
 * declares, starts that activity under Robolectric and prints what its screen shows.
 * Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("== " + activity.getActionBar().getTitle() + " ==");
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        print(fragment.getPreferenceScreen(), "");
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            String line = indent + pref.getTitle();
            if (pref.getSummary() != null) {
                line += ": " + pref.getSummary();
            }
            if (pref instanceof TwoStatePreference) {
                line += ((TwoStatePreference) pref).isChecked() ? " [on]" : " [off]";
            }
            System.out.println(line);
            if (pref instanceof PreferenceGroup) {
                print((PreferenceGroup) pref, indent + "  ");
            }
        }
    }
}
