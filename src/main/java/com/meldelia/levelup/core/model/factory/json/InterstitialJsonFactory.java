package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.Interstitial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an {@link Interstitial} from {@code {"interstitial": {...}}}. The {@code action} object's
 * keys depend on {@code type}: claim {@code code}; feedback {@code question_text}; url and
 * navigation {@code url}, {@code button_text}; share the email, Facebook and Twitter texts.
 */
public final class InterstitialJsonFactory {

    /**
     * @param json the outer object, holding {@code interstitial}.
     * @return the interstitial.
     * @throws JSONException if {@code interstitial} or its {@code type} is missing.
     */
    @NonNull
    public Interstitial from(@NonNull final JSONObject json) throws JSONException {
        final JSONObject interstitial = json.getJSONObject("interstitial");
        final String type = interstitial.getString("type");
        final JSONObject action = interstitial.optJSONObject("action");
        return new Interstitial(type, optString(interstitial, "title"),
                optString(interstitial, "callout_text"),
                optString(interstitial, "description_html"),
                optString(interstitial, "image_url"),
                null == action ? null : readAction(type, action));
    }

    @Nullable
    private static Interstitial.Action readAction(@NonNull final String type,
            @NonNull final JSONObject action) throws JSONException {
        switch (type) {
            case "claim":
                return new Interstitial.ClaimAction(optString(action, "code"));
            case "feedback":
                return new Interstitial.FeedbackAction(optString(action, "question_text"));
            case "navigation":
            case "url":
                return new Interstitial.UrlAction(optString(action, "url"),
                        optString(action, "button_text"));
            case "share":
                return new Interstitial.ShareAction(optString(action, "message_for_email_subject"),
                        optString(action, "message_for_email_body"),
                        optString(action, "share_url_facebook"),
                        optString(action, "message_for_facebook"),
                        optString(action, "share_url_twitter"),
                        optString(action, "message_for_twitter"));
            default:
                return null;
        }
    }

    @Nullable
    private static String optString(@NonNull final JSONObject json, @NonNull final String key)
            throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }
}
