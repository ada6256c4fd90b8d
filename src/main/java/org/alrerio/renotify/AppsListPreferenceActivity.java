/*
 * Hosts AppsListFragment as the whole screen and, on each resume, looks in the secure setting that
 * lists enabled notification listeners for any component from this package. When none is found it
 * shows a dialog whose positive button and cancel action go to OpenNotificationSettingsListener
 * and FinishOnCancelListener. The dialog is dismissed on pause and rebuilt on the next resume
 * while access is still missing. Up navigation goes back to SettingsPreferenceActivity.
 */
package org.alrerio.renotify;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AppsListPreferenceActivity extends PreferenceActivity
{
    /**
     * Holds the most recently created access dialog, so onPause can dismiss it; it stays null
     * until a resume finds access missing.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentManager manager = getFragmentManager();
        manager.beginTransaction()
            .replace(android.R.id.content, new AppsListFragment())
            .commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!isNotificationAccessEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.dialog_notification_access_title))
                .setMessage(getString(R.string.dialog_notification_access_message))
                .setPositiveButton(
                    getString(R.string.dialog_notification_access_positive),
                    new OpenNotificationSettingsListener(this))
                .setOnCancelListener(new FinishOnCancelListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The next resume shows a fresh dialog if access is still missing, so none pile up.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The setting is a colon-separated list of flattened component names, such as
     * "pkg.a/.Svc:pkg.b/.Svc". Only the package part is compared, so any listener component from
     * this package counts. A null or empty setting yields false.
     */
    private boolean isNotificationAccessEnabled() {
        String ourServiceName = getPackageName();
        String enabledServices = Settings.Secure.getString(
                getContentResolver(),
                "enabled_notification_listeners");
        if(!TextUtils.isEmpty(enabledServices)) {
            for (String onePackage : enabledServices.split(":")) {
                // Malformed entries make unflattenFromString return null and are skipped rather
                // than failing the whole check.
                ComponentName componentName = ComponentName.unflattenFromString(onePackage);
                if (componentName != null) {
                    if (ourServiceName.equals(componentName.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
        case android.R.id.home:
            handled = true;
            Intent upIntent = new Intent()
                .setClass(this, SettingsPreferenceActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
