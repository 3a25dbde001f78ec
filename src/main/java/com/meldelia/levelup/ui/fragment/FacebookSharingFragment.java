package com.meldelia.levelup.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.util.ShareIntents;

/**
 * Show a Facebook Sending Dialog if the Facebook app is installed. Otherwise, launch the web
 * sharing endpoint in a browser.
 */
public final class FacebookSharingFragment extends Fragment {

    /**
     * {@link #getArguments()} key for the description that will appear in the body of the post.
     */
    static final String SHARE_DESCRIPTION_KEY = ExtraKeys.getExtraKey(FacebookSharingFragment.class,
            "shareDescription");

    /**
     * {@link #getArguments()} key for the URL to share.
     */
    static final String SHARE_URL_KEY = ExtraKeys.getExtraKey(FacebookSharingFragment.class, "shareUrl");

    /**
     * Add the given Facebook URL to share as an argument to this fragment's bundle. You must call
     * this method before fragment attachment.
     * 
     * @param arguments the fragment's arguments bundle.
     * @param shareUrl the URL to share on Facebook.
     * @param shareDescription the description that will appear in the body of the post, or
     *        {@code null} if there is no default value.
     * @see Fragment#setArguments(android.os.Bundle)
     */
    public final void putShareArguments(final Bundle arguments, final String shareUrl,
            final String shareDescription) {
        // Stores this Bundle as the arguments first; the values put into it afterwards still end
        // up in the arguments. This must happen before the fragment is active.
        super.setArguments(arguments);
        arguments.putString(SHARE_URL_KEY, shareUrl);
        // The description may be null; onAttach checks only the URL.
        arguments.putString(SHARE_DESCRIPTION_KEY, shareDescription);
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        /*
         * Validate immediately that we have the required extras set.
         */
        Bundle arguments = getArguments();
        // Fails at attach when putShareArguments was not called, so onActivityCreated can read the
        // URL directly.
        if (arguments == null || !arguments.containsKey(SHARE_URL_KEY)) {
            throw new IllegalArgumentException("Fragment arguments must contain a share URL.");
        }
    }

    /**
     * Invoke the Sharing Dialog, then remove this fragment.
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context activity = getActivity();
        String shareUrl = ArgumentUtils.checkNotNull(getArguments().getString(SHARE_URL_KEY));

        try {
            Intent shareViaFacebookIntent = new Intent(Intent.ACTION_SEND);
            shareViaFacebookIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // This intent carries only the share URL, as plain text.
            shareViaFacebookIntent.setType("text/plain");
            shareViaFacebookIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

            // Check all available activities to see if we have Facebook. If so, use their sharing
            // dialog.
            Intent chosenActivity = ShareIntents
                    .resolveIntent(activity,
                            "com.facebook.katana.activity.composer.ImplicitShareIntentHandler",
                            shareViaFacebookIntent);

            // If we can't find the Facebook app, launch the browser to the sharing endpoint.
            if (null == chosenActivity) {
                Uri.Builder builder = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon();
                // appendQueryParameter percent-encodes the value, so "a/b?c=1" is sent as
                // u=a%2Fb%3Fc%3D1.
                builder.appendQueryParameter("u", shareUrl);
                chosenActivity = new Intent(Intent.ACTION_VIEW, builder.build());
            }

            // Both a missing handler and a refused start are caught below, and neither stops the
            // removal.
            activity.startActivity(chosenActivity);
        } catch (ActivityNotFoundException e) {
            // Do nothing; just remove this fragment.
        } catch (SecurityException e) {
            // Do nothing; just remove this fragment.
        }

        // Removed in every case, including after a caught failure, so ClaimSuccessFragment's tag
        // check lets a later tap share again.
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
