package com.meldelia.levelup.core.net;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * A request to the API: {@code <base>/<version>/<endpoint>?<query>}, or an absolute URL that the
 * server handed out.
 */
public class LevelUpRequest extends AbstractRequest {

    /**
     * Parcelable creator.
     */
    public static final Creator<LevelUpRequest> CREATOR = new Creator<LevelUpRequest>() {
        @Override
        public LevelUpRequest createFromParcel(final Parcel in) {
            return new LevelUpRequest(in);
        }

        @Override
        public LevelUpRequest[] newArray(final int size) {
            return new LevelUpRequest[size];
        }
    };

    /**
     * @param context the context.
     * @param method the HTTP method.
     * @param apiVersion the API version, e.g. "v15".
     * @param endpoint the endpoint under the version, e.g. "users".
     * @param query the query parameters, or null.
     * @param body the body, or null.
     * @param retriever the access token's retriever, or null.
     */
    public LevelUpRequest(@NonNull final Context context, @NonNull final HttpMethod method,
            @NonNull final String apiVersion, @NonNull final String endpoint,
            @Nullable final Map<String, String> query, @Nullable final RequestBody body,
            @Nullable final AccessTokenRetriever retriever) {
        super(method, buildUrl(context, apiVersion, endpoint, query), body, retriever);
    }

    /**
     * A request sent without an access token.
     *
     * @param context the context.
     * @param method the HTTP method.
     * @param apiVersion the API version, e.g. "v15".
     * @param endpoint the endpoint under the version.
     * @param query the query parameters, or null.
     * @param body the body, or null.
     */
    public LevelUpRequest(@NonNull final Context context, @NonNull final HttpMethod method,
            @NonNull final String apiVersion, @NonNull final String endpoint,
            @Nullable final Map<String, String> query, @Nullable final RequestBody body) {
        this(context, method, apiVersion, endpoint, query, body, null);
    }

    /**
     * @param context the context.
     * @param method the HTTP method.
     * @param url the absolute URL.
     * @param retriever the access token's retriever, or null.
     */
    public LevelUpRequest(@NonNull final Context context, @NonNull final HttpMethod method,
            @NonNull final Uri url, @Nullable final AccessTokenRetriever retriever) {
        super(method, url.toString(), null, retriever);
    }

    /**
     * @param in the parcel.
     */
    protected LevelUpRequest(@NonNull final Parcel in) {
        super(in);
    }

    @NonNull
    private static String buildUrl(@NonNull final Context context,
            @NonNull final String apiVersion, @NonNull final String endpoint,
            @Nullable final Map<String, String> query) {
        final Uri.Builder builder = Uri.parse(ServerUrls.getBaseUrl(context)).buildUpon()
                .appendEncodedPath(apiVersion).appendEncodedPath(endpoint);
        if (null != query) {
            for (final Map.Entry<String, String> entry : query.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
