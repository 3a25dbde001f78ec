package com.meldelia.levelup.core.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Preseeds the app's database after it has been created or its core tables rebuilt. Started by
 * {@link com.meldelia.levelup.core.storage.provider.DatabaseHelper}.
 * <p>
 * The helper already writes the only default row the tables need (the pickup order-ahead
 * configuration), and everything else is cached from the server, so there is nothing more to seed.
 */
public final class DatabasePreseedService extends IntentService {

    /**
     * Starts the service.
     *
     * @param context the context.
     */
    public static void start(@NonNull final Context context) {
        try {
            context.startService(new Intent(context, DatabasePreseedService.class));
        } catch (final IllegalStateException e) {
            // The database may be created while the app is in the background, where Android 8 and
            // later refuse to start services. Preseeding is not needed for the database to work.
        }
    }

    /**
     * Creates the service.
     */
    public DatabasePreseedService() {
        super(DatabasePreseedService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        // Nothing to seed; see the class comment.
    }
}
