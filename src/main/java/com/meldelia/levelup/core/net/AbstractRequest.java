package com.meldelia.levelup.core.net;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the API: method, absolute URL, optional body and the retriever of the access token
 * it authenticates with. Parcelable, so that workers and callbacks can keep it.
 */
public abstract class AbstractRequest implements Parcelable {

    /**
     * Thrown when a request cannot be turned into a URL.
     */
    public static class RequestException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * @param message the detail message.
         * @param cause the cause.
         */
        public RequestException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * A request that is not valid.
     */
    public static class InvalidRequestException extends RequestException {

        private static final long serialVersionUID = 1L;

        /**
         * @param message the detail message.
         * @param cause the cause.
         */
        public InvalidRequestException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * A request whose URL is malformed.
     */
    public static class BadRequestException extends InvalidRequestException {

        private static final long serialVersionUID = 1L;

        /**
         * @param message the detail message.
         * @param cause the cause.
         */
        public BadRequestException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    private static final int TIMEOUT_MILLIS = 30000;

    @NonNull
    private final HttpMethod method;

    @NonNull
    private final String url;

    @Nullable
    private final String bodyContentType;

    @Nullable
    private final String body;

    @Nullable
    private final AccessTokenRetriever accessTokenRetriever;

    /**
     * @param method the HTTP method.
     * @param url the absolute URL.
     * @param body the body, or null.
     * @param accessTokenRetriever the token's retriever, or null for a request without a token.
     */
    protected AbstractRequest(@NonNull final HttpMethod method, @NonNull final String url,
            @Nullable final RequestBody body,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        this.method = method;
        this.url = url;
        this.bodyContentType = null == body ? null : body.getContentType();
        this.body = null == body ? null : body.getContent();
        this.accessTokenRetriever = accessTokenRetriever;
    }

    /**
     * @param in the parcel written by {@link #writeToParcel}.
     */
    protected AbstractRequest(@NonNull final Parcel in) {
        method = HttpMethod.valueOf(in.readString());
        url = in.readString();
        bodyContentType = in.readString();
        body = in.readString();
        accessTokenRetriever = in.readParcelable(AbstractRequest.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(method.name());
        dest.writeString(url);
        dest.writeString(bodyContentType);
        dest.writeString(body);
        dest.writeParcelable(accessTokenRetriever, flags);
    }

    /**
     * @return the HTTP method.
     */
    @NonNull
    public HttpMethod getMethod() {
        return method;
    }

    /**
     * @return the request's URL.
     * @throws BadRequestException if the URL is malformed.
     */
    @NonNull
    public URL getUrl() throws BadRequestException {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new BadRequestException(url, e);
        }
    }

    /**
     * @return the body, or null.
     */
    @Nullable
    public String getBody() {
        return body;
    }

    /**
     * @param context the context.
     * @return the headers to send: the access token when the request has a retriever and a token
     * is stored. Called off the main thread.
     */
    @NonNull
    public Map<String, String> getRequestHeaders(@NonNull final Context context) {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        if (null != accessTokenRetriever) {
            final com.meldelia.levelup.core.model.AccessToken token =
                    accessTokenRetriever.getAccessToken(context);
            if (null != token) {
                headers.put("Authorization", "Bearer " + token.getAccessToken());
            }
        }
        return headers;
    }

    /**
     * Sends the request and waits for the answer. Must not be called on the main thread.
     *
     * @param context the context.
     * @return the response; a request that could not be sent gives an {@link ResponseCode#ERROR_SERVER}
     * response with HTTP status 0.
     */
    @NonNull
    public LevelUpResponse send(@NonNull final Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) getUrl().openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.name());
            for (final Map.Entry<String, String> header : getRequestHeaders(context).entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (null != body) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", bodyContentType);
                final OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            final int status = connection.getResponseCode();
            final InputStream in =
                    status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new LevelUpResponse(status, null == in ? "" : read(in),
                    nextPageUrl(connection.getHeaderField("Link")));
        } catch (IOException | BadRequestException e) {
            return new LevelUpResponse(0, "");
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * @param link a {@code Link} header, e.g. {@code <https://…?page=2>; rel="next"}, or null.
     * @return the URL of its {@code rel="next"} link, or null.
     */
    @Nullable
    private static String nextPageUrl(@Nullable final String link) {
        if (null != link) {
            for (final String part : link.split(",")) {
                final int end = part.indexOf('>');
                if (part.trim().startsWith("<") && 0 < end
                        && part.substring(end).replace(" ", "").contains("rel=\"next\"")) {
                    return part.substring(part.indexOf('<') + 1, end);
                }
            }
        }
        return null;
    }

    @NonNull
    private static String read(@NonNull final InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
