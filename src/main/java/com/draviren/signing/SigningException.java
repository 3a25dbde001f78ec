package com.draviren.signing;

/**
 * Thrown when a request cannot be signed.
 */
public final class SigningException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message.
     * @param cause the cause.
     */
    public SigningException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
