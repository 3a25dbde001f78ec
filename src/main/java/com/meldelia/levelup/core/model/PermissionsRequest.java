/*
 * Models an app's request for permissions on the user's account and carries it through Android
 * parcels. Gson matches the API's lowercase state strings by their SerializedName values.
 * writeToParcel and CREATOR stay in lockstep: the two ids, the state as its constant name, the
 * three texts, then the permission count followed by one description and key-name pair per
 * permission.
 */
package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * An app's request for permissions on the user's account, which the user accepts or rejects.
 */
@Data
public final class PermissionsRequest implements Parcelable {

    /**
     * The states of a request; the API sends the lowercase name ("pending").
     */
    public enum State {
        /**
         * Only Gson uses these lowercase names; the parcel holds name(), so "pending" comes from
         * the API but "PENDING" goes into a parcel.
         */
        @SerializedName("pending")
        PENDING,
        @SerializedName("accepted")
        ACCEPTED,
        @SerializedName("rejected")
        REJECTED
    }

    private final long id;

    /**
     * The id of the requesting app.
     */
    private final long appId;

    @RequiredField
    private final State state;

    private final String description;

    private final String acceptText;

    private final String rejectText;

    @RequiredField
    private final List<Permission> permissions;

    public static final Creator<PermissionsRequest> CREATOR = new Creator<PermissionsRequest>() {
        @Override
        public PermissionsRequest createFromParcel(final Parcel source) {
            final long id = source.readLong();
            final long appId = source.readLong();
            // valueOf throws on a name that no constant has, so the parcel must come from
            // writeToParcel.
            final State state = State.valueOf(source.readString());
            final String description = source.readString();
            final String acceptText = source.readString();
            final String rejectText = source.readString();
            // The count says how many description and key-name pairs follow; with 0 the loop reads
            // nothing and the list stays empty.
            final int count = source.readInt();
            final List<Permission> permissions = new ArrayList<Permission>(count);
            for (int i = 0; i < count; i++) {
                permissions.add(new Permission(source.readString(), source.readString()));
            }
            return new PermissionsRequest(id, appId, state, description, acceptText, rejectText,
                    permissions);
        }

        @Override
        public PermissionsRequest[] newArray(final int size) {
            return new PermissionsRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeLong(appId);
        // state must be non-null here, because name() is called on it.
        dest.writeString(state.name());
        dest.writeString(description);
        dest.writeString(acceptText);
        dest.writeString(rejectText);
        // The size goes first so CREATOR can size its list and knows where the pairs end.
        dest.writeInt(permissions.size());
        for (final Permission permission : permissions) {
            dest.writeString(permission.getDescription());
            dest.writeString(permission.getKeyname());
        }
    }
}
