/*
 * Writes the debug report into the pipe opened by DebugLogProvider. The report starts with a
 * header of the package version, the Android build and the device fields. Where the API allows,
 * the notification listener setting follows, and then a logcat dump copied byte for byte. Text
 * goes through a PrintWriter while logcat bytes go straight to the underlying stream, so the
 * writer is flushed before the raw copy to keep the order. Errors are logged rather than thrown,
 * and the outer finally closes the pipe stream so the reader sees end of file.
 */
package org.alrerio.renotify.debug;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

class LogPipeWriter implements ContentProvider.PipeDataWriter<Void> {
    final DebugLogProvider provider;

    LogPipeWriter(DebugLogProvider provider) {
        this.provider = provider;
    }

    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType,
            Bundle opts, Void args) {

        final Runtime rt = Runtime.getRuntime();
        // Wraps the write end of the pipe; both the PrintWriter and the logcat copy write through
        // this stream.
        FileOutputStream out = new FileOutputStream(output.getFileDescriptor());
        try {
            PrintWriter writer = new PrintWriter(out, false);

            final Context context = provider.getContext();
            final PackageManager pm = context.getPackageManager();
            final String packageName = context.getPackageName();

            writer.format("package: %s\n", packageName);

            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                writer.format("version: %s (%d)\n", info.versionName, info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // Can't happen.
            }

            writer.write("\n");
            writer.format("android: %s (%s)\n", Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);
            writer.format("build: %s (%s)\n", Build.DISPLAY, Build.FINGERPRINT);

            writer.write("\n");
            writer.format("brand: %s\n", Build.BRAND);
            writer.format("device: %s\n", Build.DEVICE);
            writer.format("manufacturer: %s\n", Build.MANUFACTURER);
            writer.format("model: %s\n", Build.MODEL);
            writer.format("product: %s\n", Build.PRODUCT);

            writer.write("\n");
            // The flush must come before the raw logcat bytes bypass the writer; otherwise
            // buffered header text could land after them.
            writer.flush();

            // The setting is read only from API 18, where notification listeners exist. Any
            // failure reading it is logged and skipped without stopping the report.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    String rawValue = Settings.Secure.getString(context.getContentResolver(),
                            "enabled_notification_listeners");
                    writer.format("notification listeners: %s\n", rawValue);

                    writer.write("\n");
                    writer.flush();
                } catch (Exception e) {
                    Log.e("o.i.renotify.debuglog", "failed to read system settings", e);
                }
            }

            // -d dumps the current log and exits instead of following it, so the copy loop reaches
            // end of stream and finishes.
            Process logcat = rt.exec("logcat -d -v time");
            InputStream in = logcat.getInputStream();
            try {
                byte[] buffer = new byte[1024];
                int bytes;
                while ((bytes = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytes);
                }
            } catch (IOException e) {
                Log.e("o.i.renotify.debuglog", "failed to copy logcat to pipe");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("o.i.renotify.debuglog", "failed to close logcat");
                    }
                }
                // Ends the process and closes its other streams as well.
                logcat.destroy();
            }
        } catch (IOException e) {
            Log.e("o.i.renotify.debuglog", "failed to execute logcat");
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e("o.i.renotify.debuglog", "failed to close pipe");
            }
        }
    }
}
