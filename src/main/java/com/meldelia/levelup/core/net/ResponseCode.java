package com.meldelia.levelup.core.net;

/**
 * The outcome of a request, as the UI handles it.
 */
public enum ResponseCode {
    OK, PROCESSING, ERROR_SERVER, ERROR_NOT_FOUND, ERROR_PARSING, ERROR_UNKNOWN, UPGRADE,
    LOGIN_REQUIRED;

    /**
     * @param httpStatus an HTTP status code, or 0 when no answer came.
     * @return the code for it.
     */
    public static ResponseCode fromHttpStatus(final int httpStatus) {
        if (202 == httpStatus) {
            return PROCESSING;
        }
        if (httpStatus >= 200 && httpStatus < 300) {
            return OK;
        }
        if (401 == httpStatus) {
            return LOGIN_REQUIRED;
        }
        if (404 == httpStatus) {
            return ERROR_NOT_FOUND;
        }
        if (426 == httpStatus) {
            return UPGRADE;
        }
        if (httpStatus >= 500) {
            return ERROR_SERVER;
        }
        return ERROR_UNKNOWN;
    }
}
