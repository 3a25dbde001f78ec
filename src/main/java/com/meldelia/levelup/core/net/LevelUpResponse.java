package com.meldelia.levelup.core.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.Error;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The answer to a request: its status, HTTP status code, body and the errors the server listed
 * (a body of the form {@code {"errors":[{"message":..,"object":..,"code":..}]}}).
 */
public final class LevelUpResponse implements Parcelable {

    /**
     * Parcelable creator.
     */
    public static final Creator<LevelUpResponse> CREATOR = new Creator<LevelUpResponse>() {
        @Override
        public LevelUpResponse createFromParcel(final Parcel in) {
            return new LevelUpResponse(in);
        }

        @Override
        public LevelUpResponse[] newArray(final int size) {
            return new LevelUpResponse[size];
        }
    };

    /**
     * The body.
     */
    @NonNull
    public final String body;

    /**
     * The status.
     */
    @NonNull
    public final ResponseCode status;

    /**
     * The HTTP status code; 0 when no answer came.
     */
    public final int httpStatusCode;

    /**
     * The errors the server listed.
     */
    @NonNull
    public final List<Error> errors;

    /**
     * The absolute URL of the next page of a paged list (the {@code Link} header's
     * {@code rel="next"}), or null on the last page and for answers that are not paged.
     */
    @Nullable
    public final String nextPageUrl;

    /**
     * @param httpStatusCode the HTTP status code, 0 when no answer came.
     * @param body the body.
     */
    public LevelUpResponse(final int httpStatusCode, @NonNull final String body) {
        this(httpStatusCode, body, null);
    }

    /**
     * @param httpStatusCode the HTTP status code, 0 when no answer came.
     * @param body the body.
     * @param nextPageUrl the URL of the next page, or null.
     */
    public LevelUpResponse(final int httpStatusCode, @NonNull final String body,
            @Nullable final String nextPageUrl) {
        this.httpStatusCode = httpStatusCode;
        this.body = body;
        this.status = ResponseCode.fromHttpStatus(httpStatusCode);
        this.errors = parseErrors(body);
        this.nextPageUrl = nextPageUrl;
    }

    /**
     * @param status the new status.
     * @param original the response whose body, HTTP status and errors are kept.
     */
    public LevelUpResponse(@NonNull final ResponseCode status,
            @NonNull final LevelUpResponse original) {
        this.status = status;
        this.body = original.body;
        this.httpStatusCode = original.httpStatusCode;
        this.errors = original.errors;
        this.nextPageUrl = original.nextPageUrl;
    }

    private LevelUpResponse(@NonNull final Parcel in) {
        body = in.readString();
        status = ResponseCode.valueOf(in.readString());
        httpStatusCode = in.readInt();
        final List<Error> list = new ArrayList<Error>();
        in.readTypedList(list, Error.CREATOR);
        errors = Collections.unmodifiableList(list);
        nextPageUrl = in.readString();
    }

    /**
     * @return true if the request succeeded (a 2xx answer).
     */
    public boolean isSuccess() {
        return ResponseCode.OK == status || ResponseCode.PROCESSING == status;
    }

    /**
     * @return true if the server listed errors.
     */
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    @NonNull
    private static List<Error> parseErrors(@Nullable final String body) {
        final List<Error> list = new ArrayList<Error>();
        if (null != body && body.trim().startsWith("{")) {
            try {
                final JSONArray array = new JSONObject(body).optJSONArray("errors");
                for (int i = 0; null != array && i < array.length(); i++) {
                    final JSONObject error = array.getJSONObject(i);
                    list.add(new Error(error.optString("message", null),
                            error.optString("object", null), error.optString("code", null)));
                }
            } catch (JSONException e) {
                list.clear();
            }
        }
        return Collections.unmodifiableList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(body);
        dest.writeString(status.name());
        dest.writeInt(httpStatusCode);
        dest.writeTypedList(errors);
        dest.writeString(nextPageUrl);
    }

    @Override
    public String toString() {
        return "LevelUpResponse [status=" + status + ", httpStatusCode=" + httpStatusCode
                + ", errors=" + errors + "]";
    }
}
