package com.meldelia.levelup.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelia.levelup.core.model.tip.PercentageTip;
import com.meldelia.levelup.core.model.tip.Tip;
import com.meldelia.levelup.core.model.tip.USCentTip;
import com.meldelia.levelup.core.storage.provider.ContentUriResolver;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.IdGenerator;

/**
 * Shows the payment code: the QR code of the stored payment token's data, with the chosen tip.
 * The code is shown once a token is stored and is redrawn when the token or the tip changes.
 * <p>
 * The code's text is the token's data alone when there is no tip, else the data followed by
 * {@code |tip=<n>%} for a {@link PercentageTip} or {@code |tip=<n>c} for a {@link USCentTip}
 * (cents).
 */
public abstract class AbstractLevelUpCodeFragment extends AbstractQrCodeFragment implements
        UserInteractionFragment {

    /**
     * The loader id of the stored payment token.
     */
    private static final int tokenLoaderId = IdGenerator.generateId();

    /**
     * The stored payment token's data, or null before a token is stored.
     */
    @Nullable
    private String tokenData;

    /**
     * The chosen tip, or null for none.
     */
    @Nullable
    private Tip<?> tip;

    /**
     * Whether the code may be seen (false while the app is locked).
     */
    private boolean codeVisible = true;

    /**
     * Loads the stored payment token's data.
     */
    private final class TokenLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            return new CursorLoader(getActivity().getApplicationContext(),
                    ContentUriResolver.getContentUri(getActivity().getApplicationContext()),
                    new String[] { "data" }, null, null, null);
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
            tokenData = null != cursor && cursor.moveToFirst() ? cursor.getString(0) : null;
            loadCode();
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // The token's data is kept until the next load.
        }
    }

    /**
     * Sets the tip and redraws the code with it.
     *
     * @param newTip the tip, or null for none.
     */
    public void setTip(@Nullable final Tip<?> newTip) {
        tip = newTip;
        loadCode();
    }

    /**
     * Shows or hides the code, for example while the app is locked. It may be called before the
     * view exists; the view then starts that way.
     *
     * @param visible true to let the code be seen.
     */
    public void setCodeVisible(final boolean visible) {
        codeVisible = visible;
        if (null != mCodeView) {
            mCodeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onUserInteraction() {
        // The code does not change with user interaction.
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_code, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCodeVisible(codeVisible);
        setContentShown(false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(tokenLoaderId, null, new TokenLoaderCallbacks());
    }

    @Override
    protected void loadCode() {
        if (isCodeLoaded() && null != mCodeView) {
            mCodeView.showCode(getCodeData(), mCodeRenderer);
        }
    }

    @Override
    protected boolean isCodeLoaded() {
        return null != tokenData;
    }

    /**
     * @return the text of the code: the token's data and the tip.
     */
    @NonNull
    private String getCodeData() {
        if (null == tip || 0 == tip.getValue()) {
            return tokenData;
        }
        return tokenData + "|tip=" + tip.getValue() + (tip instanceof USCentTip ? "c" : "%");
    }
}
