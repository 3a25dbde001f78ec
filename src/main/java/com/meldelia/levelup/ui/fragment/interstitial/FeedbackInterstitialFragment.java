/*
 * Shows a "feedback" interstitial: a question prompt, a rating bar, an optional comment box and a
 * submit button. Unlike its siblings, it extends the plain base and inflates its own layout. On
 * submit it builds a Feedback from the rating, the comment and the action's question, and POSTs it
 * to orders/<uuid>/feedback on API v15 with an access-token builder. A headless
 * LevelUpWorkerFragment sends the request, and its FeedbackSubmitCallback shows a toast and
 * finishes the activity on success.
 */
package com.meldelia.levelup.ui.fragment.interstitial;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelia.levelup.core.model.Feedback;
import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.model.factory.json.FeedbackJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.util.TextResolver;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.Locale;

/**
 * The {@link Fragment} that is associated with the {@link Interstitial} whose {@link Interstitial#getType()} is
 * {@code "feedback"}.
 *
 * @see InterstitialFragmentFactory#create(Context, Interstitial, String)
 */
public final class FeedbackInterstitialFragment extends AbstractInterstitialFragment {

    /**
     * Both views are assigned in onCreateView. The submit listener that reads them is only
     * attached there too, so they are set before any click arrives.
     */
    private EditText mCommentsInput;
    private RatingBar mRatingBar;

    /**
     * Click listener that generates the feedback worker fragment in a new {@link FragmentTransaction} when clicked.
     */
    private final View.OnClickListener mFeedbackClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            // Unlike onCreateView, this path does not catch a failed null check. A click with no
            // action fails here.
            final Interstitial.FeedbackAction action = ArgumentUtils.checkNotNull(getInterstitial().getAction());

            // The float rating is truncated toward zero, so 3.5 stars is sent as 3.
            final int rating = (int) mRatingBar.getRating();
            final String comment = mCommentsInput.getText().toString();

            final String question = action.getQuestionText();

            // An empty comment box is sent as a null comment rather than an empty string.
            final Feedback feedbackToBeSubmitted = new Feedback(
                    TextUtils.isEmpty(comment) ? null : comment, question, rating);

            final ApiRequestBuilder accessTokenRequestBuilder = new AccessTokenRequestBuilder(
                    ArgumentUtils.checkNotNull(getActivity()), new AccessTokenCacheRetriever());

            // mOrderUuid is set and null-checked in the base onCreate. For a uuid of "abc", the
            // path becomes "orders/abc/feedback".
            final LevelUpRequest feedbackRequest = new LevelUpRequest(accessTokenRequestBuilder.context,
                    ArgumentUtils.checkNotNull(HttpMethod.POST), "v15",
                    ArgumentUtils.checkNotNull(String.format(Locale.US, "orders/%s/feedback", mOrderUuid)), null,
                    new FeedbackJsonFactory().toRequestSerializer(feedbackToBeSubmitted),
                    accessTokenRequestBuilder.accessTokenRetriever);
            final LevelUpWorkerFragment<?> orderFeedbackFragment = FeedbackInterstitialFragment
                    .createSubmitWorker(feedbackRequest);

            // The worker's class name is the tag. While a worker with that tag is still attached,
            // further taps add nothing, which stops duplicate submissions.
            if (null == getFragmentManager().findFragmentByTag(orderFeedbackFragment.getClass().getName())) {
                getFragmentManager()
                .beginTransaction()
                .add(orderFeedbackFragment, orderFeedbackFragment.getClass().getName())
                        .commit();
            }
        }
    };

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The plain Fragment result is discarded. This class inflates its own layout instead of
        // using the image-captioned base.
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = ArgumentUtils.checkNotNull(inflater.inflate(
                R.layout.levelup_fragment_feedback_interstitial, container, false));

        final Interstitial interstitial = getInterstitial();

        mRatingBar = (RatingBar) ViewFinder.findViewById(view, R.id.levelup_rating_bar);
        mCommentsInput = (EditText) ViewFinder.findViewById(view, R.id.levelup_optional_comments);

        // If checkNotNull fails with an AssertionError, the prompt keeps its inflated text and the
        // rest of the view is still built.
        try {
            final Interstitial.FeedbackAction action = ArgumentUtils
                    .checkNotNull(interstitial.getAction());

            final TextView questionPromptTextView = (TextView) ViewFinder.findViewById(view,
                    R.id.levelup_question_prompt);
            questionPromptTextView.setText(action.getQuestionText());
        } catch (final AssertionError e) {
            // Intentionally Blank
        }

        // The title tries feedback-specific title and callout strings before the generic callout.
        // It uses the callout text, not the interstitial's title.
        final String title = TextResolver.resolve(getActivity(), new int[] {
                R.string.levelup_title_feedback_interstitial, R.string.levelup_callout_feedback_interstitial,
                R.string.levelup_callout_generic_interstitial,
        }, interstitial.getCalloutText());
        getActivity().setTitle(title);

        final View submitButton = ViewFinder.findViewById(view, android.R.id.button1);
        submitButton.setOnClickListener(mFeedbackClickListener);
        return view;
    }

    /**
     * Pairs the request with a new FeedbackSubmitCallback inside a worker fragment, which the
     * click listener then adds by tag.
     */
    protected static LevelUpWorkerFragment<?> createSubmitWorker(final AbstractRequest request) {
        return LevelUpWorkerFragment.newInstance(request, new FeedbackSubmitCallback());
    }

    /**
     * The CREATOR and the Parcel constructor make the callback Parcelable, so the worker fragment
     * can carry it.
     */
    public static final class FeedbackSubmitCallback extends AbstractSubmitRequestCallback<Parcelable> {
        public static final Parcelable.Creator<FeedbackSubmitCallback> CREATOR = AbstractSubmitRequestCallback
                .createCreator(FeedbackSubmitCallback.class);

        /** Default (empty) constructor for parcelability. */
        public FeedbackSubmitCallback() {
            super();
        }

        public FeedbackSubmitCallback(final Parcel in) {
            super(in);
        }

        @Override
        public final void onSuccess(final FragmentActivity activity, final Parcelable result) {
            // Success shows a long toast and then finishes the host activity, which closes the
            // interstitial.
            Toast.makeText(activity, activity.getString(R.string.levelup_feedback_success_toast),
                    Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }
}
