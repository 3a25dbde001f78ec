package com.meldelia.levelup.core.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.util.ArgumentUtils;

/**
 * Describes the app and the device in one line, as an HTTP user agent does.
 */
public final class UserAgents {

    /**
     * @param context the application context.
     * @return {@code <package>/<version name> (Android <release>; <model>)}.
     */
    @NonNull
    public static String getUserAgent(@NonNull final Context context) {
        String versionName = null;
        try {
            final PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // The app's own package is always installed; keep the version unknown.
        }
        return ArgumentUtils.format("%s/%s (Android %s; %s)", context.getPackageName(),
                null == versionName ? "unknown" : versionName, Build.VERSION.RELEASE,
                Build.MODEL);
    }

    private UserAgents() {
        throw new UnsupportedOperationException();
    }
}
