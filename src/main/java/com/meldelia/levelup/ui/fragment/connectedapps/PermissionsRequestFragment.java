/*
 * Shows one permissions request taken from the fragment arguments or saved state: it lists the
 * request's permissions, sets the accept and reject texts, and fetches the requesting app so its
 * description, image and the action bar title can be filled in. Both network callbacks are
 * parcelable and run through LevelUpWorkerFragment. Neither holds a reference to the fragment;
 * each finds it by the tag PermissionsRequestFragment.class.getName(), so results only reach a
 * fragment added under that tag. A click on accept or reject submits a state change, and a
 * successful reply replaces the stored request, shows a toast and notifies the listener. onAttach
 * must find the request argument, onCreate may replace it with saved state and creates the image
 * loader, and onViewCreated builds the rows and starts the app request.
 */
package com.meldelia.levelup.ui.fragment.connectedapps;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.JsonParseException;
import com.meldelia.levelup.core.model.App;
import com.meldelia.levelup.core.model.Permission;
import com.meldelia.levelup.core.model.PermissionsRequest;
import com.meldelia.levelup.core.model.factory.json.AppJsonFactory;
import com.meldelia.levelup.core.model.factory.json.PermissionsRequestJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.ApiRequestFactory;
import com.meldelia.levelup.core.net.request.factory.PermissionStateRequestFactory;
import com.meldelia.levelup.core.storage.provider.ProviderHelper;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AbstractErrorHandlingCallback;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;
import com.meldelia.levelup.ui.loader.ImageLoaderFactory;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.CountdownProgressView;
import com.meldelia.levelup.ui.view.SecureButton;
import com.meldelia.levelup.ui.view.WebImageView;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

/**
 * Fragment displaying a permission request.
 * <p>
 * Use {@link #putRequestArguments(Bundle, PermissionsRequest)} to create a
 * bundle of arguments.
 */
public class PermissionsRequestFragment extends AbstractContentFragment {

    /**
     * Represents an object that wishes to be notified when the user decides to
     * allow or reject a permissions request.
     */
    public interface PermissionsRequestListener {

        /**
         * Invoked when the user approves the request.
         *
         * @param permissionsRequest the request that was approved.
         */
        void onRequestAccepted(PermissionsRequest permissionsRequest);

        /**
         * Invoked when the user rejects the request.
         */
        void onRequestRejected();
    }

    /**
     * Submit callback for this request.
     */
    protected static final class PermissionsRequestSubmitCallback extends
            AbstractSubmitRequestCallback {


        /**
         * Default constructor.
         */
        public PermissionsRequestSubmitCallback() {
            // Used by submitStateChange for each new submission; the Parcel constructor below is
            // the one CREATOR uses.
            super();
        }

        /**
         * Constructor used when reading from a parcel.
         *
         * @param in the parcel to read.
         */
        public PermissionsRequestSubmitCallback(final Parcel in) {
            // This subclass declares no fields of its own, so only the superclass reads from the
            // parcel.
            super(in);
        }

        @Override
        protected final Parcelable parseResponse(final Context applicationContext,
                final LevelUpResponse response)
                throws LevelUpWorkerFragment.ResponseParseException {
            // Delegates to parseRequest, so a null or empty body gives null and malformed JSON
            // becomes a ResponseParseException that carries the response.
            return parseRequest(response);
        }


        @Override
        protected final void onSuccess(final FragmentActivity activity,
                final Parcelable parsedData) {
            // parsedData is whatever parseResponse returned: a PermissionsRequest, or null when
            // the body had nothing to parse, in which case nothing happens.
            final PermissionsRequest result = (PermissionsRequest) parsedData;

            if (null != result) {
                final PermissionsRequestFragment fragment;
                // The fragment is looked up again rather than stored, so if it has been removed or
                // was added under another tag, the result is dropped silently.
                fragment = (PermissionsRequestFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(PermissionsRequestFragment.class.getName());

                if (null != fragment) {
                    // The state in the server's reply picks the branch, not the state that was
                    // submitted; any state other than ACCEPTED or REJECTED leaves the fragment and
                    // listener untouched.
                    switch (result.getState()) {
                        case ACCEPTED: {

                            // The request returned by the server replaces the local one, so
                            // onSaveInstanceState saves the updated state.
                            fragment.request = result;
                            Toast.makeText(ArgumentUtils.checkNotNull(fragment.getActivity()
                                            .getApplicationContext()),
                                    R.string
                                            .levelup_connected_apps_permissions_request_accepted_toast,
                                    Toast.LENGTH_LONG).show();
                            // listener is public, may never be set, and is cleared in onDetach, so
                            // it is checked before use.
                            if (null != fragment.listener) {
                                fragment.listener.onRequestAccepted(result);
                            }
                            break;
                        }
                        case REJECTED: {

                            // Same replacement as the accepted branch, so a saved instance keeps
                            // the rejected request rather than the one from the arguments.
                            fragment.request = result;
                            Toast.makeText(ArgumentUtils.checkNotNull(fragment.getActivity()
                                            .getApplicationContext()),
                                    R.string
                                            .levelup_connected_apps_permissions_request_rejected_toast,
                                    Toast.LENGTH_LONG).show();
                            if (null != fragment.listener) {
                                fragment.listener.onRequestRejected();
                            }
                            break;
                        }
                        default:
                            // Nothing to do here.
                            break;
                    }

                }
            }
        }

        /**
         * Submits a state change for a request.
         *
         * @param fragment the calling fragment
         * @param request the request being changed.
         * @param newState the new state.
         */
        public static void submitStateChange(final Fragment fragment,
                final PermissionsRequest request,
                final PermissionsRequest.State newState) {
            // getActivity is dereferenced directly, so the fragment must be attached when a button
            // is clicked; the application context is used so the factory does not hold the
            // activity.
            final Context context = ArgumentUtils.checkNotNull(fragment.getActivity()
                    .getApplicationContext());
            final PermissionStateRequestFactory levelUpRequestFactory = new
                    PermissionStateRequestFactory(context, new AccessTokenCacheRetriever());

            // Only the request id and the new state go into the request; the rest of the local
            // PermissionsRequest is not sent.
            final AbstractRequest apiRequest = levelUpRequestFactory.buildStateChangeRequest(
                    request.getId(), newState);


            // The worker fragment receives a fresh callback that it can rebuild through CREATOR;
            // the reply reaches this fragment only through the tag lookup in onSuccess.
            LevelUpWorkerFragment.startRequest(ArgumentUtils.checkNotNull(fragment.getFragmentManager()), apiRequest,
                    new PermissionsRequestSubmitCallback());
        }

        /**
         * Parse the request.
         *
         * @param response the response to parse.
         * @return the parsed {@link PermissionsRequest}
         */
        private static PermissionsRequest parseRequest(final LevelUpResponse response)
                throws LevelUpWorkerFragment.ResponseParseException {
            // Stays null when the body is null or empty, which onSuccess treats as nothing to do.
            PermissionsRequest request = null;

            try {
                final String result = response.body;

                // TextUtils.isEmpty also returns true for null, so either check alone skips
                // parsing for a missing body.
                if ((null != result) && !TextUtils.isEmpty(result)) {
                    request = new PermissionsRequestJsonFactory().from(result);
                }
            } catch (final JsonParseException e) {
                // Only JSON parse failures are wrapped here; the response goes with the exception
                // so the caller can relate the failure to the reply that caused it.
                throw new LevelUpWorkerFragment.ResponseParseException(response, e);
            }

            return request;
        }

        @Override
        protected final BasicDialogFragment createErrorDialog(final FragmentActivity activity,
                final LevelUpResponse response) {
            // Only HTTP 409 gets its own dialog, with a conflict title and message; every other
            // status falls back to the superclass dialog.
            switch (response.httpStatusCode) {
                case HttpURLConnection.HTTP_CONFLICT: {
                    return BasicDialogFragment.newInstance(
                            ArgumentUtils.checkNotNull(
                                    activity
                                            .getText(R.string.levelup_connected_apps_permissions_error_dialog_conflict_title)),
                            ArgumentUtils.checkNotNull(
                                    activity
                                            .getText(R.string.levelup_connected_apps_permissions_error_dialog_conflict_message)),
                            true);
                }
                default: {
                    return super.createErrorDialog(activity, response);
                }
            }
        }

        /**
         * Used by the {@link LevelUpWorkerFragment} to create instances, since
         * the type is subclassed.
         */
        public static final Parcelable.Creator<PermissionsRequestSubmitCallback>
                CREATOR = createCreator(
                PermissionsRequestSubmitCallback.class);
    }

    /**
     * Callback for the app request.
     */
    protected static class AppCallback extends AbstractErrorHandlingCallback {

        /**
         * Used by {@link LevelUpWorkerFragment} to instantiate subclasses of
         * this class.
         */
        public static final Parcelable.Creator<AppCallback> CREATOR = createCreator(
                AppCallback.class);

        /**
         * Default constructor.
         */
        public AppCallback() {
            // Used when onViewCreated starts the app request; the Parcel constructor is used when
            // CREATOR rebuilds the callback.
            super();
        }

        /**
         * Constructor used when reading from a parcel.
         *
         * @param in the parcel to read.
         */
        public AppCallback(final Parcel in) {
            // No extra fields are declared, so only the superclass reads from the parcel.
            super(in);
        }

        @Override
        protected final Parcelable parseResponse(final Context applicationContext,
                final LevelUpResponse response) {
            final String responseBody = response.body;
            // A null body gives null, which onSuccess skips; otherwise the body is handed straight
            // to AppJsonFactory.
            return (null != responseBody) ? new AppJsonFactory().from(
                    responseBody) : null;
        }

        @Override
        protected final void onSuccess(final FragmentActivity activity,
                final Parcelable parsedData) {
            // parsedData comes from parseResponse, so it is an App or null.
            final App app = (App) parsedData;
            if (null != app) {
                final PermissionsRequestFragment fragment;
                // As in the submit callback, the fragment is found by its class-name tag; a
                // removed fragment leaves the screen unchanged.
                fragment = (PermissionsRequestFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(PermissionsRequestFragment.class.getName());
                if (null != fragment) {
                    // The views are looked up in the fragment's current view each time, so they
                    // reflect the view that exists when the reply arrives, not the one present
                    // when the request started.
                    final View fragmentView = fragment.getView();
                    final Resources resources = fragment.getResources();

                    final TextView description = ViewFinder
                            .findViewById(fragmentView,
                                    R.id.levelup_connected_apps_permissions_app_description);
                    // The description in the layout shows the app's own description; the request's
                    // description is set separately in onViewCreated.
                    description.setText(app.getDescription());

                    final WebImageView image = ViewFinder
                            .findViewById(fragmentView,
                                    R.id.levelup_connected_apps_permissions_app_image);
                    // No URL means the image view keeps whatever the layout gives it.
                    final String url = app.getImageUrl();
                    // The image is set only when the app has a URL. imageLoader must have been
                    // created in onCreate, or requireNonNull fails.
                    if (null != url) {
                        image.setImageUrl(url, ArgumentUtils.checkNotNull(fragment.imageLoader));
                    }

                    // The title format receives two values in order: the app_name string resource,
                    // then the requesting app's name.
                    final String newTitle = resources
                            .getString(
                                    R.string.levelup_connected_apps_permissions_title_format,
                                    fragment.getString(R.string.app_name), app.getName());

                    ((android.support.v7.app.AppCompatActivity) fragment.getActivity()).getSupportActionBar().setTitle(newTitle);
                }
            }
        }

        @Override
        public final void onRequestFinished(final FragmentActivity activity) {
            // Same tag lookup; a missing fragment means there is no loading state to clear.
            final PermissionsRequestFragment fragment;
            fragment = (PermissionsRequestFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(PermissionsRequestFragment.class.getName());
            if (null != fragment) {
                // Ends the loading state that onRequestStarted set, for whichever request
                // finishes.
                fragment.setLoading(false);
            }
        }

        @Override
        public final void onRequestStarted(final FragmentActivity activity) {
            final PermissionsRequestFragment fragment;
            fragment = (PermissionsRequestFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(PermissionsRequestFragment.class.getName());
            if (null != fragment) {
                // Loading starts before the countdown is set up, so the countdown work below runs
                // with the fragment already marked as loading.
                fragment.setLoading(true);


                final View view = fragment.getView();
                // The countdown view lives in the same layout as the two buttons, which the
                // listener below finds through the same view.
                final CountdownProgressView
                        countdown = ViewFinder
                        .findViewById(view, R.id.levelup_connected_apps_permissions_timeout);
                // Captured once so the listener can load animations later without asking the
                // fragment for its activity again.
                final FragmentActivity fragmentActivity = fragment.getActivity();

                // When the countdown finishes, hide it and fade in both buttons.
                final CountdownProgressView.OnCountdownFinishedListener countdownListener =
                        new CountdownProgressView.OnCountdownFinishedListener() {
                            @Override
                            public void onCountdownFinished(final CountdownProgressView countdownView) {
                                // The buttons are found when the countdown finishes, not
                                // beforehand, using the view captured when the request started.
                                final Button acceptButton = ViewFinder.findViewById(view,
                                        android.R.id.button1);
                                // The countdown is removed from layout and both buttons are made
                                // visible before their fade-in starts, so the fade shows the
                                // buttons appearing in its place.
                                countdownView.setVisibility(View.GONE);
                                acceptButton.setVisibility(View.VISIBLE);
                                acceptButton.startAnimation(ArgumentUtils.checkNotNull(
                                        AnimationUtils.loadAnimation(fragmentActivity,
                                                android.R.anim.fade_in)));
                                final Button rejectButton = ViewFinder.findViewById(view,
                                        android.R.id.button2);
                                rejectButton.setVisibility(View.VISIBLE);
                                rejectButton.startAnimation(ArgumentUtils.checkNotNull(
                                        AnimationUtils.loadAnimation(fragmentActivity,
                                                android.R.anim.fade_in)));
                            }
                        };

                // Fails fast off the main thread before the view's listener field is changed or
                // any animator is started.
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    throw new IllegalStateException(
                            "This method must be called from the main thread"); //$NON-NLS-1$
                }

                // The listener is stored straight on the view's field; the animators below are
                // given the view, not this listener.
                countdown.countdownListener = countdownListener;

                // The angle property runs from 0 to 720 in each 2000 ms pass, restarting with no
                // repeat limit, so it does not stop by itself; CountdownEndListener is given this
                // animator together with the view.
                final ObjectAnimator angleAnimator = ObjectAnimator.ofInt(countdown,
                        "angle", 0, 720); //$NON-NLS-1$
                angleAnimator.setDuration(2000L);
                angleAnimator.setRepeatMode(ValueAnimator.RESTART);
                angleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                angleAnimator.setInterpolator(new LinearInterpolator());

                // countdownValue falls linearly from 2 to 0 over two seconds, so it reaches 1 at
                // the one-second mark.
                final ObjectAnimator countdownAnimator = ObjectAnimator.ofInt(countdown,
                        "countdownValue", 2, 0); //$NON-NLS-1$
                countdownAnimator.setDuration(TimeUnit.SECONDS.toMillis(2L));
                countdownAnimator.setInterpolator(new LinearInterpolator());
                // The end listener is attached to the countdown animator, the one with a finite
                // run, rather than to the endlessly repeating angle animator.
                countdownAnimator.addListener(new CountdownProgressView.CountdownEndListener(countdown,
                        angleAnimator));

                final AnimatorSet animatorSet = new AnimatorSet();
                // AnimatorSet.setDuration applies to each child, so both animators get a
                // two-second duration; the angle animator keeps its infinite repeat count.
                animatorSet.setDuration(TimeUnit.SECONDS.toMillis(2L));
                // A second listener, on the whole set, is given only the countdown view.
                animatorSet.addListener(new CountdownProgressView.CountdownFinishedListener(countdown));
                // playTogether starts the angle and countdown animators at the same moment, so the
                // spin and the count run side by side.
                animatorSet.playTogether(angleAnimator, countdownAnimator);
                animatorSet.start();
            }
        }
    }

    /**
     * The application logo image loader.
     */
    ImageLoader imageLoader;

    /**
     * The current permissions request.
     */
    PermissionsRequest request;

    /**
     * Argument key for the request.
     */
    private static final String requestArgKey = ExtraKeys.getExtraKey(
            PermissionsRequestFragment.class, "mRequest"); //$NON-NLS-1$

    /**
     * Stored state key for {@link #request}.
     */
    private static final String requestStateKey = ExtraKeys
            .getExtraKey(PermissionsRequestFragment.class, "mRequest"); //$NON-NLS-1$

    /**
     * Click listener.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Only the two button ids are expected; the listener is attached only to those two
            // buttons in onViewCreated.
            switch (view.getId()) {
                case android.R.id.button1: {
                    // Sends the current request field, which may already be a copy returned by the
                    // server after an earlier submission.
                    PermissionsRequestSubmitCallback.submitStateChange(
                            PermissionsRequestFragment.this, request,
                            PermissionsRequest.State.ACCEPTED);
                    break;
                }
                case android.R.id.button2: {
                    PermissionsRequestSubmitCallback.submitStateChange(
                            PermissionsRequestFragment.this, request,
                            PermissionsRequest.State.REJECTED);
                    break;
                }
                default: {
                    // Reaching this means the listener was attached to a view other than the two
                    // buttons.
                    throw new AssertionError("Unhandled click");
                }
            }
        }
    };
    /**
     * The listener that is notified when the user makes a choice.
     */
    public PermissionsRequestListener listener;

    /**
     * Populate arguments for the permissions fragment.
     *
     * @param args the bundle to insert arguments into.
     * @param request the permissions request this fragment will respond to.
     */
    public final void putRequestArguments(final Bundle args,
            final PermissionsRequest request) {
        // setArguments keeps this bundle, so the value put after it is still visible through
        // getArguments; this must run before the fragment is added.
        setArguments(args);
        args.putParcelable(requestArgKey, request);
    }

    @Override
    public final void onAttach(final Context activity) {
        super.onAttach(activity);

        final PermissionsRequest request;

        // Without arguments the request counts as missing and the fragment fails with
        // IllegalArgumentException naming the key.
        if (null != getArguments()) {
            request = getArguments().getParcelable(requestArgKey);
        } else {
            request = null;
        }

        if (null == request) {
            throw new IllegalArgumentException(
                    ArgumentUtils.format("Argument %s required", requestArgKey)); //$NON-NLS-1$
        }

        // Every later step relies on this field being non-null; onCreate may replace it, but only
        // with a non-null saved request.
        this.request = request;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved request takes precedence over the argument, so a state returned by the server
        // survives recreation.
        if (null != savedInstanceState) {
            final PermissionsRequest storedRequest = savedInstanceState
                    .getParcelable(requestStateKey);

            if (null != storedRequest) {
                this.request = storedRequest;
            }
        }

        final FragmentActivity activity = ArgumentUtils.checkNotNull(getActivity());
        // The image loader must exist before the app reply arrives, because AppCallback uses it to
        // show the app image.
        imageLoader = ImageLoaderFactory.getImageLoader(activity);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // The layout is inflated without attaching it; onViewCreated fills it in.
        return inflater.inflate(R.layout.levelup_fragment_connected_apps_permissions, container,
                false);
    }

    @Override
    public final void onViewCreated(final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Copied into a local that shadows the field; onAttach has already ensured it is not null.
        final PermissionsRequest request = this.request;
        // getView returns the view just created, so this matches the view parameter.
        final View fragmentView = getView();

        final SecureButton acceptButton;
        acceptButton = ViewFinder.findViewById(fragmentView, android.R.id.button1);
        acceptButton.setText(request.getAcceptText());
        acceptButton.setOnClickListener(clickListener);
        // Only the accept button reports suspicious touches; the reject button gets the click
        // listener alone.
        acceptButton
                .setOnSuspiciousTouchListener(new SecureButton.SuspiciousTouchListener() {
                    @Override
                    public void onSuspiciousTouch() {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.levelup_connected_apps_permissions_request_suspicious_touch_toast_format,
                                        getString(R.string.app_name)),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                });

        final SecureButton rejectButton;
        rejectButton = ViewFinder.findViewById(fragmentView, android.R.id.button2);
        rejectButton.setText(request.getRejectText());
        rejectButton.setOnClickListener(clickListener);

        final TextView descriptionView = ViewFinder
                .findViewById(fragmentView,
                        R.id.levelup_connected_apps_permissions_description);
        // The request's description is inserted into a format string, so the resource controls the
        // wording around it.
        descriptionView.setText(getString(R.string.levelup_connected_apps_permissions_description_format,
                request.getDescription()));

        final ViewGroup permissionList = ViewFinder
                .findViewById(fragmentView,
                        R.id.levelup_connected_apps_permissions_list);
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Old rows are cleared first, so rebuilding the view does not add the permissions twice;
        // an empty permission list leaves the container empty.
        permissionList.removeAllViews();

        for (final Permission permission : request.getPermissions()) {
            final View permissionView = ArgumentUtils
                    .checkNotNull(layoutInflater
                            .inflate(
                                    R.layout.levelup_list_item_permissions_request_permission,
                                    permissionList, false
                            ));

            final TextView item = ViewFinder.findViewById(permissionView, R.id
                    .levelup_connected_apps_permissions_permission_item);
            // Each permission's description becomes a bulleted row; the span covers the whole
            // text, from 0 to its length, with no flags.
            final SpannableString string = new SpannableString(permission
                    .getDescription());
            string.setSpan(
                    new BulletSpan(8), 0, string.length(),
                    0);
            item.setText(string);

            // Rows are added in the order getPermissions returns them.
            permissionList.addView(permissionView);
        }

        final long appId = request.getAppId();
        final String appTag = AppCallback.class.getName();

        // The request is skipped while a fragment tagged with AppCallback's class name is in the
        // manager, so recreating the view does not start a second fetch at that point.
        if (null == getFragmentManager().findFragmentByTag(appTag)) {
            final Context application = ArgumentUtils.checkNotNull(
                    getActivity().getApplicationContext());
            final ApiRequestBuilder requestFactory = new ApiRequestFactory(application);

            // The path is built from the app id; for example, appId 42 gives "apps/42", requested
            // with GET.
            final LevelUpRequest appRequest = new LevelUpRequest(requestFactory.context,
                    HttpMethod.GET, "v15",
                    ArgumentUtils.format("%s/%d", "apps", appId), null, null);

            // The request goes to the worker fragment together with the apps content URI and an
            // id=? selection whose single argument is this app's id.
            LevelUpWorkerFragment.startRequest(ArgumentUtils.checkNotNull(getFragmentManager()), appRequest,
                    new AppCallback(), ProviderHelper.getAppsUri(application),
                    "id=?", new String[]{String.valueOf(appId)});
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current request, which after a successful submit is the server's copy, for
        // onCreate to restore.
        outState.putParcelable(requestStateKey, request);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // After detach a late successful submit notifies nobody, since onSuccess checks listener
        // for null; a new host must set it again.
        listener = null;
    }
}
