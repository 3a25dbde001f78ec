/*
 * Edits stored credit cards behind the secure base activity. The activity adds
 * EditCreditCardsFragment on first creation and restarts the card refresh each time its fragments
 * resume. For the fragment's remove and promote actions, each worker gets a CreditCardEditCallback
 * that differs only in its boolean flag.
 */
package com.meldelia.levelup.ui.activity;

import android.os.Bundle;

import com.meldelia.levelup.core.model.CreditCard;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.CreditCardEditCallback;
import com.meldelia.levelup.ui.callback.CreditCardsRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractEditCreditCardsFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

/**
 * Activity that allows you to edit a user's stored credit cards.
 */
@Deprecated
public class EditCreditCardsActivity extends AbstractSecureLevelUpActivity {

    /**
     * The edit credit card fragment.
     */
    public static final class EditCreditCardsFragment
            extends AbstractEditCreditCardsFragment {

        @Override
        protected final LevelUpWorkerFragment<?> createRemoveCardWorker(final AbstractRequest request,
                final CreditCard card) {
            // true marks the remove action; the promote worker below passes false for the same
            // card.
            return LevelUpWorkerFragment.newInstance(request,
                    new CreditCardEditCallback(true, card));
        }

        @Override
        protected final LevelUpWorkerFragment<?> createPromoteCardWorker(final AbstractRequest request,
                final CreditCard card) {
            return LevelUpWorkerFragment.newInstance(
                    request, new CreditCardEditCallback(false, card));
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.levelup_activity_edit_credit_cards);
        setTitle(StringIds.levelup_title_edit_cards);

        // Added only without saved state, since the fragment manager restores it otherwise.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction().add(IdResources.levelup_activity_content,
                    new EditCreditCardsFragment(),
                    EditCreditCardsFragment.class.getName()).commit();
        }
    }

    @Override
    protected final void onResumeFragments() {
        // Runs on every resume, so coming back to this screen reloads the card list.
        super.onResumeFragments();
        // Requeue the refresh
        CreditCardsRefreshCallback.startRefresh(
                getApplicationContext(), getSupportFragmentManager());
    }

    /**
     * Lock state changes need no handling on this screen.
     */
    @Override
    protected final void onLockStateChanged(final boolean isLocked) {
        // Pass
    }
}
