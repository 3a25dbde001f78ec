package com.meldelia.levelup.ui.text;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

/**
 * Turns server and resource HTML into styled text for text views.
 */
public final class HtmlFormatter {

    /**
     * @param html the HTML, or null.
     * @return the styled text; empty for null.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(@Nullable final String html) {
        if (null == html) {
            return "";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }

        return Html.fromHtml(html);
    }

    private HtmlFormatter() {
        throw new UnsupportedOperationException();
    }
}
