package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.interstitial.AbstractInterstitialFragment;
import com.meldelia.levelup.ui.fragment.interstitial.InterstitialFragmentFactory;

/**
 * Displays an interstitial in a fragment.
 */
public final class InterstitialActivity extends BaseDrawerActivity {

    /**
     * Extra key for the interstitial.
     */
    /* package */static final String interstitialExtra =
            ExtraKeys.getExtraKey(InterstitialActivity.class, "interstitial");

    /**
     * Extra key for the order UUID.
     */
    /* package */static final String orderUuidExtra =
            ExtraKeys.getExtraKey(InterstitialActivity.class, "orderUuid");

    /**
     * Put the interstitial extras into the given intent, which is needed to start this activity.
     *
     * @param intent the intent to put extras in.
     * @param interstitial the interstitial.
     * @param orderUuid the order UUID for the order the interstitial came from.
     */
    public static void putInterstitialExtras(final Intent intent,
            final Interstitial interstitial, final String orderUuid) {
        // onCreate reads the interstitial back with getParcelableExtra, so it must go in as a
        // Parcelable.
        intent.putExtra(interstitialExtra, interstitial);
        intent.putExtra(orderUuidExtra, orderUuid);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_interstitial);

        // The close button only calls finish, which also plays the slide-down exit.
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@SuppressWarnings("unused") final View v) {
                finish();
            }
        });

        // The fragment is added only on first creation; a restore already has it.
        if (savedInstanceState == null) {
            try {
                final Intent intent = getIntent();
                // The factory picks the fragment type, and its concrete class name becomes the
                // tag.
                final AbstractInterstitialFragment fragment
                        = InterstitialFragmentFactory.create(this,
                        (Interstitial) intent.getParcelableExtra(InterstitialActivity.interstitialExtra),
                        intent.getStringExtra(InterstitialActivity.orderUuidExtra));
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.levelup_activity_content, fragment, fragment.getClass().getName())
                        .commit();
            } catch (final InstantiationException e) {
                // The checked exception is rethrown unchecked, so a fragment that cannot be
                // created fails onCreate instead of leaving an empty screen.
                throw new Fragment.InstantiationException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after every finish, so each way of closing slides the window down.
        overridePendingTransition(R.anim.hold, R.anim.levelup_window_slide_down);
    }
}
