/*
 * Logged-out landing screen. On creation it starts the onboarding tutorial when a resource flag
 * enables it and the completion preference is unset. Its button opens registration for a result,
 * and a RESULT_OK from any request is passed back to this screen's caller before the screen
 * closes.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.RequestCode;

/** {@link Activity} for the logged-out landing screen. */
public final class LoggedOutLandingActivity extends BaseDrawerActivity {

    /**
     * Key to be used with {@link PreferenceReader#getBoolean(Context, String, boolean)} and {@link
     * PreferenceReader#putBoolean(Context, String, boolean)} indicating whether the tutorial has
     * been completed.
     */
    public static final String ONBOARDING_TUTORIAL_KEY = LoggedOutLandingActivity.class.getName()
            + ".onboarding_tutorial";

    @Override
    protected final void configureActionBar(final boolean showMainActions) {
        // Always passes false whatever the caller asks, so the base class is never asked to show
        // the main actions here.
        super.configureActionBar(false);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean tutorialEnabled = getResources().getBoolean(
                AppResources.BoolIds.levelup_is_onboarding_tutorial_enabled);
        // Defaults to false, so a first launch with nothing stored counts as not completed.
        final boolean tutorialNotCompleted = !PreferenceReader.getBoolean(this,
                ONBOARDING_TUTORIAL_KEY, false);

        if (tutorialEnabled && tutorialNotCompleted) {
            final Intent tutorialIntent = ActivityIntents.getActivityIntent(this,
                    AppResources.StringIds.levelup_activity_onboarding_tutorial);
            // Started without a result, so the only sign of completion is the preference the
            // tutorial writes; this screen still builds its own layout below it.
            startActivity(tutorialIntent);
        }
        setContentView(AppResources.LayoutIds.levelup_activity_logged_out_landing);
        setTitle(AppResources.StringIds.levelup_title_logged_out_landing);
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // onActivityResult checks only the result code, not this request code.
                startActivityForResult(ActivityIntents.getActivityIntent(
                        LoggedOutLandingActivity.this, R.string.levelup_activity_registration),
                        RequestCode.LOGGED_OUT_LANDING.code);
            }
        });
    }

    /**
     * A completed log-in or sign-up passes RESULT_OK on to the caller and closes this screen.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
