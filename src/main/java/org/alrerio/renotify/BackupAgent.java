/*
 * Registers one SharedPreferencesBackupHelper, under the key "preferences", for the file that
 * PreferenceManager uses for default shared preferences.
 */
package org.alrerio.renotify;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

/**
 * Backup/restore agent for the application's default shared preferences file.
 */
public class BackupAgent extends BackupAgentHelper
{
    @Override
    public void onCreate()
    {
        String name = getPreferencesName(getApplicationContext());
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, name);
        addHelper("preferences", helper);
    }

    private static String getPreferencesName(Context context)
    {
        // Default shared preferences live in a file named "<package>_preferences".
        return context.getPackageName() + "_preferences";
    }
}
