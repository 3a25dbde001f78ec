/*
 * Holds one post-purchase screen as immutable data that can be passed between Android components
 * as a Parcel. The outer fields describe the screen, and the action field holds an Action subclass
 * whose fields depend on the kind named by type. Writing and reading go through writeToParcel and
 * CREATOR, which must agree on field order. The action is written with writeParcelable, so its
 * concrete class name travels with it and selects that subclass's CREATOR when it is read back.
 */
package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

/**
 * What the app shows after a purchase ({@code {"interstitial": {...}}}, API
 * {@code orders/<uuid>/interstitial}). {@link #getType()} selects the kind: claim, feedback,
 * navigation, no_action, share or url; {@link #getAction()} holds the kind's data.
 */
@Data
public final class Interstitial implements Parcelable {

    /**
     * The type-specific data of an interstitial.
     */
    public abstract static class Action implements Parcelable {

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A "claim" action: a campaign code to claim.
     */
    @Data
    public static final class ClaimAction extends Action {

        private final String code;

        /**
         * Parcel.readParcelable looks this up by name, because writeParcelable recorded this
         * subclass's class name ahead of its data.
         */
        public static final Creator<ClaimAction> CREATOR = new Creator<ClaimAction>() {
            @Override
            public ClaimAction createFromParcel(final Parcel source) {
                // Lombok's @Data makes a constructor that takes the final fields in declaration
                // order, so the one string read here becomes code.
                return new ClaimAction(source.readString());
            }

            @Override
            public ClaimAction[] newArray(final int size) {
                return new ClaimAction[size];
            }
        };

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(code);
        }
    }

    /**
     * A "feedback" action: the question to rate.
     */
    @Data
    public static final class FeedbackAction extends Action {

        private final String questionText;

        public static final Creator<FeedbackAction> CREATOR = new Creator<FeedbackAction>() {
            @Override
            public FeedbackAction createFromParcel(final Parcel source) {
                return new FeedbackAction(source.readString());
            }

            @Override
            public FeedbackAction[] newArray(final int size) {
                return new FeedbackAction[size];
            }
        };

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(questionText);
        }
    }

    /**
     * A "share" action: the texts and URLs for email, Facebook and Twitter.
     */
    @Data
    public static final class ShareAction extends Action {

        private final String messageForEmailSubject;

        private final String messageForEmailBody;

        private final String shareUrlFacebook;

        private final String messageForFacebook;

        private final String shareUrlTwitter;

        private final String messageForTwitter;

        public static final Creator<ShareAction> CREATOR = new Creator<ShareAction>() {
            @Override
            public ShareAction createFromParcel(final Parcel source) {
                // The six reads fill the constructor in field order, so they must stay in the same
                // order as the six writes in writeToParcel. Swapping two of them would silently
                // exchange values, for example the Facebook URL and the Facebook message.
                return new ShareAction(source.readString(), source.readString(),
                        source.readString(), source.readString(), source.readString(),
                        source.readString());
            }

            @Override
            public ShareAction[] newArray(final int size) {
                return new ShareAction[size];
            }
        };

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(messageForEmailSubject);
            dest.writeString(messageForEmailBody);
            dest.writeString(shareUrlFacebook);
            dest.writeString(messageForFacebook);
            dest.writeString(shareUrlTwitter);
            dest.writeString(messageForTwitter);
        }
    }

    /**
     * A "url" or "navigation" action: the URL to open and the button's text.
     */
    @Data
    public static final class UrlAction extends Action {

        private final String url;

        private final String buttonText;

        public static final Creator<UrlAction> CREATOR = new Creator<UrlAction>() {
            @Override
            public UrlAction createFromParcel(final Parcel source) {
                return new UrlAction(source.readString(), source.readString());
            }

            @Override
            public UrlAction[] newArray(final int size) {
                return new UrlAction[size];
            }
        };

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(url);
            dest.writeString(buttonText);
        }
    }

    /**
     * Callers use this kind string to decide which Action subclass to request from getAction.
     */
    private final String type;

    private final String title;

    private final String calloutText;

    private final String descriptionHtml;

    private final String imageUrl;

    /**
     * Lombok's getter is turned off so the generic getAction below is the only accessor. The field
     * is still part of the generated equals, hashCode and toString.
     */
    @Getter(AccessLevel.NONE)
    private final Action action;

    public static final Creator<Interstitial> CREATOR = new Creator<Interstitial>() {
        @Override
        public Interstitial createFromParcel(final Parcel source) {
            // Interstitial's class loader also loads its nested Action subclasses, so
            // readParcelable can resolve the subclass name stored in the parcel. A null action
            // written below comes back as null.
            return new Interstitial(source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(),
                    (Action) source.readParcelable(Interstitial.class.getClassLoader()));
        }

        @Override
        public Interstitial[] newArray(final int size) {
            return new Interstitial[size];
        }
    };

    /**
     * @param <A> the action type of this interstitial's kind.
     * @return the action, or null if there is none.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <A extends Action> A getAction() {
        // The cast is unchecked, so the type the caller asks for is not verified here. Asking for
        // a UrlAction while a ClaimAction is held fails with ClassCastException at the caller's
        // assignment.
        return (A) action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The five strings are written in the order the CREATOR reads them back. Any of them may
        // be null, and Parcel restores it as null.
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(calloutText);
        dest.writeString(descriptionHtml);
        dest.writeString(imageUrl);
        // This is written last through writeParcelable, which stores the concrete subclass name
        // and then calls that subclass's own writeToParcel.
        dest.writeParcelable(action, flags);
    }
}
