package com.meldelia.levelup.ui.fragment.interstitial;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.util.ExtraKeys;

import java.util.Locale;

/**
 * {@link Fragment} that contains most of the setup that is common in fragments which are responsible for displaying
 * {@link Interstitial}s.
 */
public abstract class AbstractInterstitialFragment extends Fragment {

    static final String ARG_INTERSTITIAL = ExtraKeys
            .getExtraKey(AbstractInterstitialFragment.class, "interstitial");
    static final String ARG_ORDER_UUID = ExtraKeys.getExtraKey(AbstractInterstitialFragment.class, "mOrderUuid");

    protected String mOrderUuid;

    /**
     * Puts the provided interstitial into the given Bundle, after which "bundle" can be passed to
     * {@link #setArguments(Bundle)}.
     *
     * @param bundle {@link Bundle} to which these arguments will be applied.
     * @param interstitial {@link Interstitial} to attach to the given bundle.
     * @param orderUuid A unique identifier for the given order.
     */
    public final void putArguments(final Bundle bundle, final Interstitial interstitial, final String orderUuid) {
        // The Bundle is set first and filled afterwards. This works because the fragment keeps
        // this Bundle rather than a copy of it.
        super.setArguments(bundle);
        bundle.putParcelable(ARG_INTERSTITIAL, interstitial);
        bundle.putString(ARG_ORDER_UUID, orderUuid);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass relies on the interstitial argument, so creation fails fast without it.
        if ((null == getArguments()) || !getArguments().containsKey(ARG_INTERSTITIAL)) {
            throw new IllegalArgumentException("interstitial is required");
        }

        if (null != getArguments()) {
            mOrderUuid = getArguments().getString(ARG_ORDER_UUID);
        }
        // The order UUID is required as well, because the feedback request path is built from it.
        if (null == mOrderUuid) {
            throw new IllegalArgumentException(String.format(Locale.US, "Arg %s is required", ARG_ORDER_UUID));
        }
    }

    /**
     * Gets the {@link Interstitial} associated with this {@link Fragment}. This method should only be called from
     * {@link #onCreate(Bundle)} or later.
     *
     * @return the {@link Interstitial} associated with this {@link Fragment}.
     */
    protected final Interstitial getInterstitial() {
        // Non-null from onCreate onward, because onCreate throws when the arguments are missing.
        return (Interstitial) getArguments().get(ARG_INTERSTITIAL);
    }

}
