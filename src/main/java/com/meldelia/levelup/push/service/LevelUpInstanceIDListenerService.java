/*
 * Handles an instance-ID token refresh by running device registration again for the new token.
 */
package com.meldelia.levelup.push.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * {@link InstanceIDListenerService} for use by LevelUp-based applications.
 */
public final class LevelUpInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        final Intent intent = new Intent(this, GcmRegistrationIntentService.class);
        // Registration itself runs in GcmRegistrationIntentService, off the main thread.
        startService(intent);
    }
}
