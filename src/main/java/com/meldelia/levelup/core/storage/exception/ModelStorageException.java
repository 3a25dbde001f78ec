package com.meldelia.levelup.core.storage.exception;

/**
 * Thrown when a stored model cannot be read back.
 */
public class ModelStorageException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what could not be read.
     */
    public ModelStorageException(final String message) {
        super(message);
    }
}
