/*
 * Lets the user add Sprint billing in two steps that share one content container. onCreate first
 * shows the WiFi check fragment. If that check fails, the fragment swaps itself for the billing
 * form. A connected WiFi closes the activity without setting a result, while a completed
 * registration sets RESULT_OK first. It extends BaseActivity, so it has no lock check.
 */
package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.fragment.AbstractAddSprintBillingFragment;
import com.meldelia.levelup.ui.fragment.AbstractSprintBillingWifiCheckFragment;

/**
 * Activity used to add Sprint billing.
 *
 * <p>
 * A WiFi check is shown first, followed by the billing form if needed.
 * </p>
 */
public final class AddSprintBillingActivity extends BaseActivity {

    /**
     * A {@link AbstractAddSprintBillingFragment} implementation.
     */
    public static final class AddSprintBillingFragmentImpl extends AbstractAddSprintBillingFragment {
        @Override
        public final void onRegistrationComplete() {
            // Setting the result before finish is what lets the caller receive RESULT_OK.
            final Activity a = getActivity();
            a.setResult(Activity.RESULT_OK);
            a.finish();
        }
    }

    /**
     * A {@link AbstractSprintBillingWifiCheckFragment} implementation.
     */
    public static final class SprintBillingWifiCheckFragmentImpl
        extends AbstractSprintBillingWifiCheckFragment {

        /**
         * {@inheritDoc}
         */
        @Override
        protected final void onWifiCheckFailed() {
            // Replace the WiFi check with the billing form.
            final AbstractSprintBillingWifiCheckFragment f =
                    (AbstractSprintBillingWifiCheckFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                            AbstractSprintBillingWifiCheckFragment.class.getName());
            // The lookup tag must match the one onCreate used, or f would be null. The check
            // fragment is removed with no transition animation.
            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).remove(f).commit();
            getActivity().getSupportFragmentManager().popBackStack();
            // The form is tagged with its own abstract class name, which keeps it distinct from
            // the check fragment's tag.
            getActivity().getSupportFragmentManager().beginTransaction().add(IdResources.levelup_activity_content,
                new AddSprintBillingFragmentImpl(), AbstractAddSprintBillingFragment.class.getName())
                .commit();
        }

        @Override
        protected final void onWifiConnected() {
            final Activity a = getActivity();
            // getActivity can be null if the fragment is detached when the check reports back, and
            // then there is nothing to close.
            if (null != a) {
                a.finish();
            }
        }
    }

    @Override
    protected final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.levelup_activity_add_sprint_billing);
        setTitle(StringIds.levelup_title_sprint_add);

        if (null == savedInstanceState) {
            final SprintBillingWifiCheckFragmentImpl fragment = new SprintBillingWifiCheckFragmentImpl();
            // The abstract class name is the tag that onWifiCheckFailed searches for, so the two
            // must stay in step.
            getSupportFragmentManager().beginTransaction().add(IdResources.levelup_activity_content, fragment,
                AbstractSprintBillingWifiCheckFragment.class.getName()).commit();
        }
    }
}
