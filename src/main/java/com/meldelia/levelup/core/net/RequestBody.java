package com.meldelia.levelup.core.net;

/**
 * The body of a request.
 */
public interface RequestBody {

    /**
     * @return the body's MIME type.
     */
    String getContentType();

    /**
     * @return the body's text.
     */
    String getContent();
}
