package org.alrerio.renotify;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed application, as the per-app screens show it.
 */
class AppEntry
{

	final PackageManager pm;
	final ApplicationInfo applicationInfo;

	AppEntry( PackageManager pm, ApplicationInfo applicationInfo )
	{
		this.pm = pm;
		this.applicationInfo = applicationInfo;
	}

	String getPackageName()
	{
		return applicationInfo.packageName;
	}

	Drawable getIcon()
	{
		return applicationInfo.loadIcon( pm );
	}

	CharSequence getLabel()
	{
		return applicationInfo.loadLabel( pm );
	}

}
