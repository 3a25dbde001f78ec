/*
 * Stand-in for the Crashlytics crash-reporting SDK, which is not served here: only the members the
 * app calls, and they report nothing.
 */
package com.crashlytics.android;

/**
 * Crash reports' user information.
 */
public final class Crashlytics {

    /**
     * @param identifier the user's identifier in crash reports.
     */
    public static void setUserIdentifier(final String identifier) {
    }

    /**
     * @param email the user's email in crash reports, or null.
     */
    public static void setUserEmail(final String email) {
    }

    private Crashlytics() {
    }
}
