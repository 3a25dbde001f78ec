package com.meldelia.levelup.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.meldelia.levelup.ui.R;

/**
 * A fragment whose content view ({@code levelup_fragment_content}) is shown in place of a progress
 * view ({@code levelup_fragment_progress}) once its content is ready.
 */
public abstract class AbstractContentFragment extends Fragment implements FragmentStateListener {

    /**
     * Shows the content (true) or the progress view (false).
     *
     * @param shown true to show the content.
     */
    public void setContentShown(final boolean shown) {
        final View root = getView();
        if (null == root) {
            return;
        }
        final View content = root.findViewById(R.id.levelup_fragment_content);
        final View progress = root.findViewById(R.id.levelup_fragment_progress);
        if (null != content) {
            content.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (null != progress) {
            progress.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setHasResults(final boolean hasResults) {
        setContentShown(hasResults);
    }

    /**
     * @param loading true while loading: shows the progress view.
     */
    public void setLoading(final boolean loading) {
        setContentShown(!loading);
    }

    /**
     * @return true if the fragment is resumed, so that it may act on user input.
     */
    public boolean isReady() {
        return isResumed();
    }

    @Override
    public void onContentChanged() {
    }
}
