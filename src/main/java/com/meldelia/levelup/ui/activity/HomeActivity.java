/*
 * Shows the home welcome screen and checks on every resume whether any account is stored, using a
 * count query on a content provider. With a count of zero it starts the logged-out landing screen
 * for a result, and it finishes itself if that screen is canceled. With one or more accounts it
 * starts a user refresh and an app constants request through LevelUpWorkerFragment. It then
 * watches the stored user through a loader and puts the first name into the welcome text. The
 * count loader is restarted on every resume, so the login state is read again after returning from
 * any other screen.
 */
package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.widget.TextView;

import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.ServerUrls;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.net.request.factory.AppConstantsRequestFactory;
import com.meldelia.levelup.core.storage.provider.AppConstantsUriBuilder;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.core.storage.provider.ProviderUris;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AppConstantsRefreshCallback;
import com.meldelia.levelup.ui.callback.UserRefreshCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.UserLoader;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.LevelUpKeyProvider;
import com.meldelia.levelup.ui.util.RequestCode;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * The home screen, which welcomes the logged in user.
 */
public final class HomeActivity extends BaseDrawerActivity {

    /**
     * ID for the loader that checks if the user is logged out.
     */
    private static final int loggedOutCheckLoaderId = IdGenerator.generateId();

    /**
     * ID for the user loader.
     */
    private static final int userLoaderId = IdGenerator.generateId();

    /**
     * Loader callbacks for listening to the user.
     */
    private final class UserLoaderCallbacks implements LoaderManager.LoaderCallbacks<User> {

        /**
         * {@inheritDoc}
         */
        @Override
        public Loader<User> onCreateLoader(
                @SuppressWarnings("unused") final int id,
                @SuppressWarnings("unused") final Bundle args) {
            // Results go to onLoadFinished, which writes the welcome text.
            return new UserLoader(HomeActivity.this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLoadFinished(@SuppressWarnings("unused") final Loader<User> loader,
                final User data) {
            // Results that arrive while the activity is closing are dropped, so no view is updated
            // and no screen is started for a finishing activity.
            if (isFinishing()) {
                return;
            }

            // With a null user or an empty first name the welcome text keeps whatever the layout
            // gives it.
            if (data != null && !TextUtils.isEmpty(data.getFirstName())) {
                ((TextView) ViewFinder.findViewById(HomeActivity.this, R.id.welcome_text))
                        .setText(
                                getResources().getString(R.string.levelup_home_screen_welcome_user_text,
                                        data.getFirstName()));
            }
        }

        @Override
        public void onLoaderReset(@SuppressWarnings("unused") final Loader<User> loader) {
            // Nothing to do here.
        }
    }

    /**
     * Loader callbacks for checking if logged out.
     */
    private final class LoggedOutCheckCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor>
                onCreateLoader(@SuppressWarnings("unused") final int id,
                        @SuppressWarnings("unused") final Bundle args) {
            // Only the _COUNT column is requested; the result is read below as a single row whose
            // value is the number of stored accounts.
            return new CursorLoader(HomeActivity.this.getApplicationContext(),
                    ProviderUris.getUri(HomeActivity.this.getApplicationContext()),
                    /* projection= */new String[] { BaseColumns._COUNT }, /* selection= */null,
                    /* selectionArgs= */null, /* sortOrder= */null);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void
                onLoadFinished(final Loader<Cursor> loader,
                        final Cursor data) {
            // Skips the result while finishing, so no login screen or requests are started for an
            // activity that is going away.
            if (isFinishing()) {
                return;
            }

            if (data != null) {
                // The count is read from the first row of the cursor.
                data.moveToFirst();

                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no
                // _COUNT column.
                final int numAccounts = data.getInt(data.getColumnIndexOrThrow(BaseColumns._COUNT));

                // A count of 0 leads to the landing screen; any other count, e.g. 1, starts the
                // refresh requests and the user loader.
                if (numAccounts == 0) {
                    // Not logged in
                    final Intent intent = ActivityIntents.getActivityIntent(HomeActivity.this,
                            R.string.levelup_activity_logged_out_landing);

                    // The request code lets onActivityResult tell the landing screen's result
                    // apart from others.
                    HomeActivity.this.startActivityForResult(intent,
                            RequestCode.LOGGED_OUT_LANDING.code);
                } else {
                    // Logged in
                    final AbstractRequest request = new AccessTokenRequest(
                            HomeActivity.this.getApplicationContext(),
                            new AccessTokenCacheRetriever()).newUserRequest();

                    // The class name serves as the tag that ties the callback to this refresh
                    // request.
                    final String refreshTag = UserRefreshCallback.class.getName();
                    final UserRefreshCallback callback = new UserRefreshCallback(request, refreshTag);

                    // The worker fragment runs the request with the callback, and is given the URI
                    // from ContentUriBuilder along with two null arguments.
                    LevelUpWorkerFragment.startRequest(
                            ArgumentUtils.checkNotNull(HomeActivity.this.getSupportFragmentManager()), request, callback,
                            ContentUriBuilder.getUri(HomeActivity.this.getApplicationContext()),
                            null, null);

                    // The app's constants, which the ordering screens and the drawer wait for.
                    final AbstractRequest constantsRequest = new AppConstantsRequestFactory(
                            HomeActivity.this, new AccessTokenCacheRetriever())
                            .newAppConstantsRequest(ServerUrls.getBaseUrl(HomeActivity.this),
                                    (int) LevelUpKeyProvider.getAppId(HomeActivity.this));
                    // The app ID is cast to int, so a value outside int range wraps. The constants
                    // request runs alongside the user refresh, with its own callback tagged by
                    // class name.
                    LevelUpWorkerFragment.startRequest(getSupportFragmentManager(),
                            constantsRequest, new AppConstantsRefreshCallback(constantsRequest,
                                    AppConstantsRefreshCallback.class.getName()),
                            AppConstantsUriBuilder.build(getApplicationContext()), null, null);

                    // initLoader keeps an existing loader with this ID, so repeated resumes do not
                    // create a second user loader; the loader is started only once an account is
                    // counted.
                    HomeActivity.this.getSupportLoaderManager().initLoader(userLoaderId, null, new UserLoaderCallbacks());
                }
            }
        }

        @Override
        public void onLoaderReset(@SuppressWarnings("unused") final Loader<Cursor> loader) {
            // Nothing to do here.
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_home);

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The action bar is made transparent and untitled so the welcome layout shows through.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            actionBar.setTitle((CharSequence) null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Broadcast app initialization within this package.
        final Intent intent = new Intent("com.meldelia.levelup.core.intent.action.APP_INITIALIZE");
        // Setting the package limits delivery of the broadcast to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        final LoaderManager loaderManager = getSupportLoaderManager();
        // restartLoader, unlike initLoader, discards any earlier result and queries the account
        // count again each time the screen resumes.
        loaderManager.restartLoader(loggedOutCheckLoaderId, null, new LoggedOutCheckCallbacks());
    }

    @Override
    protected void
            onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the landing screen's result is handled here; every other request code goes to the
        // superclass.
        if (RequestCode.LOGGED_OUT_LANDING.matches(requestCode)) {
            // The user canceled out of the logged out landing activity,
            // so kill this activity too.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void configureActionBar(@SuppressWarnings("unused") final boolean showHomeUp) {
        /*
         * Never show the home affordance here.
         */
        super.configureActionBar(/* showHomeUp= */false);
    }
}
