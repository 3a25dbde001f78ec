/*
 * Builds the JSON request body for a Feedback. The comment, question text and rating are copied
 * into an inner object, which is wrapped under the single key feedback and passed to
 * JsonElementRequestBody.
 */
package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.meldelia.levelup.core.model.Feedback;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.RequestBody;

/**
 * Writes a {@link Feedback} as {@code {"feedback": {"comment", "question_text", "rating"}}}.
 */
public final class FeedbackJsonFactory {

    /**
     * @param feedback the feedback.
     * @return the request body.
     */
    @NonNull
    public RequestBody toRequestSerializer(@NonNull final Feedback feedback) {
        final JsonObject object = new JsonObject();
        // Gson stores a null string as JSON null, so a feedback without a comment still sends the
        // key.
        object.addProperty("comment", feedback.getComment());
        object.addProperty("question_text", feedback.getQuestionText());
        object.addProperty("rating", feedback.getRating());
        final JsonObject wrapper = new JsonObject();
        wrapper.add("feedback", object);
        return new JsonElementRequestBody(wrapper);
    }
}
