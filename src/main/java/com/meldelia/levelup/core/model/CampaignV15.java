package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A campaign in the v15 shape ({@code {"campaign": {...}}}), with its visit steps. Cached in the
 * {@code campaigns_v15} table by {@code id}.
 */
@Data
public final class CampaignV15 implements Parcelable {

    private final long id;

    private final String name;

    private final String campaignType;

    private final String confirmationHtml;

    private final String offerHtml;

    private final MonetaryValue valueAmount;

    /**
     * The text of the JSON array of steps, or null.
     */
    private final String steps;

    /**
     * Parcelable creator.
     */
    public static final Creator<CampaignV15> CREATOR = new Creator<CampaignV15>() {
        @Override
        public CampaignV15 createFromParcel(final Parcel source) {
            return new CampaignV15(source.readLong(), source.readString(), source.readString(),
                    source.readString(), source.readString(),
                    source.<MonetaryValue>readParcelable(MonetaryValue.class.getClassLoader()),
                    source.readString());
        }

        @Override
        public CampaignV15[] newArray(final int size) {
            return new CampaignV15[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(campaignType);
        dest.writeString(confirmationHtml);
        dest.writeString(offerHtml);
        dest.writeParcelable(valueAmount, flags);
        dest.writeString(steps);
    }
}
