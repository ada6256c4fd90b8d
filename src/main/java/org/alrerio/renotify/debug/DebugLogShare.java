/*
 * Builds an ACTION_SEND_MULTIPLE intent addressed to one recipient. It attaches the debug.log URI
 * served by DebugLogProvider as a plain-text stream, and its subject is a string resource
 * formatted with the app's label.
 */
package org.alrerio.renotify.debug;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.util.ArrayList;

import org.alrerio.renotify.R;

public class DebugLogShare {

    public static Intent buildShareIntent(Context context, String email) {
        final ApplicationInfo appInfo = context.getApplicationInfo();

        final ArrayList<Uri> streams = new ArrayList<Uri>();
        // The authority and path must match DebugLogProvider's matcher exactly, or opening the
        // stream fails.
        streams.add(new Uri.Builder().scheme("content").authority("org.alrerio.renotify.debuglog")
                .path("debug.log").build());

        return new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_EMAIL, new String[] { email })
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.debug_log_subject,
                        context.getString(appInfo.labelRes)))
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
    }
}
