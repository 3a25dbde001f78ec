package com.meldelia.levelup.ui.credit;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Callbacks for MDN updates.
 */
public abstract class MdnStatusListener implements Response.Listener<String> {

    /**
     * Status strings of an MDN response.
     */
    private enum Status {
        /**
         * Success response.
         */
        SUCCESS("Success"),

        /**
         * Fail response.
         */
        FAIL("Fail"),

        /**
         * Pending response.
         */
        PENDING("Pending"),

        /**
         * Invalid response.
         */
        INVALID("Invalid");

        /**
         * The label associated with the status.
         */
        final String mLabel;

        /**
         * Construct a status object.
         *
         * @param label The label for the status.
         */
        Status(final String label) {
            mLabel = label;
        }

        @Override
        public String toString() {
            // The label is the exact value matched against the response's Status field.
            return mLabel;
        }
    }

    /**
     * Pattern for splitting.
     */
    private static final Pattern AMPERSAND_PATTERN = Pattern.compile("&");

    /**
     * Pattern for splitting.
     */
    private static final Pattern EQUALS_PATTERN = Pattern.compile("=");

    /**
     * API Method.
     *
     * {@inheritDoc}
     */
    @Override
    public final void onResponse(final String response) {
        final Map<String, String> map = new HashMap<String, String>();
        // The body is read as "&"-joined key=value pairs. A pair that does not split into exactly
        // two parts is dropped. For example, "a=b=c" gives three parts and "key=" gives one. A
        // repeated key keeps its last value, and values are not URL-decoded.
        for (final String pair : AMPERSAND_PATTERN.split(response)) {
            final String[] keyValue = EQUALS_PATTERN.split(pair);
            if (keyValue.length == 2) {
                map.put(keyValue[0], keyValue[1]);
            }
        }

        final String carrier = map.get("Carrier");
        final String mdn = map.get("MDN");
        final String status = map.get("Status");

        // A missing status counts as a failure. Matching is exact and case-sensitive.
        if ((status == null) || (Status.FAIL.toString().equals(status) ||
                Status.INVALID.toString().equals(status))) {
            onFail();
        }

        // Pending is handled like success. A success or pending status without a carrier or MDN,
        // or any other status, calls neither callback.
        if ((Status.SUCCESS.toString().equals(status) ||
                Status.PENDING.toString().equals(status)) && (carrier != null) && (mdn != null)) {
            onSuccess(carrier, mdn);
        }
    }

    /**
     * Called when the response status is success or pending and both the carrier and the MDN
     * are present.
     *
     * @param carrier the carrier handling the MDN lookup request
     * @param mdn the phone number
     */
    protected abstract void onSuccess(final String carrier, final String mdn);

    /**
     * Called when the response status is missing, fail or invalid.
     */
    protected abstract void onFail();
}
