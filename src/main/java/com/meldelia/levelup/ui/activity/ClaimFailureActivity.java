/*
 * Shows why a claim failed. ClaimActivity stores the response with putResponse, and onCreate turns
 * it into an error dialog, or finishes at once when no response was passed.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.meldelia.levelup.app.base.activity.AppCompatBaseActivity;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.util.ErrorMessages;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;

/**
 * Activity that displays the failed claim result.
 */
public class ClaimFailureActivity extends AppCompatBaseActivity {

    /**
     * The response error extra.
     */
    private static final String responseExtra =
            ExtraKeys.getExtraKey(ClaimFailureActivity.class,
                    "response");

    /**
     * Stores a possible {@link LevelUpResponse} in an intent.
     *
     * @param intent the intent to receive the codes
     * @param response the response to place in the intent
     */
    public static void putResponse(final Intent intent,
            final LevelUpResponse response) {
        // The key is scoped to this class, and this activity's onCreate reads the value back under
        // the same key.
        intent.putExtra(responseExtra, response);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.levelup_activity_claim_failure);
        setTitle(StringIds.levelup_title_claim_failure);

        LevelUpResponse resp =
                (LevelUpResponse) getIntent().getParcelableExtra(
                        responseExtra);
        if (null != resp) {
            // Skips showing when a dialog with this tag already exists, for example one the
            // fragment manager restored after rotation, so the error is not shown twice.
            if (null == getSupportFragmentManager().findFragmentByTag(
                    BasicDialogFragment.class.getName())) {
                // The title and message both come from ErrorMessages for the same response, and
                // the trailing true is passed through to the dialog.
                final BasicDialogFragment fragment =
                        BasicDialogFragment.newInstance(
                                ErrorMessages.getErrorTitle(
                                        getApplicationContext(), resp),
                                ErrorMessages.getErrorMessage(
                                        getApplicationContext(), resp), true);
                fragment.show(getSupportFragmentManager(),
                        BasicDialogFragment.class.getName());
            }
        } else {
            // Without a response there is nothing to show, so the activity closes.
            finish();
        }
    }
}
