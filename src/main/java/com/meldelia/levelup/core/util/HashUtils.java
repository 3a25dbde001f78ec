package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes strings.
 */
public final class HashUtils {

    /**
     * The supported hash algorithms.
     */
    public enum HashAlgorithm {
        /**
         * SHA-1.
         */
        SHA1("SHA-1");

        /**
         * The name {@link MessageDigest} knows the algorithm by.
         */
        private final String mAlgorithmName;

        HashAlgorithm(final String algorithmName) {
            mAlgorithmName = algorithmName;
        }
    }

    private HashUtils() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Hashes the UTF-8 bytes of a string.
     *
     * @param value the string to hash.
     * @param algorithm the algorithm.
     * @return the hash as lowercase hex.
     */
    @NonNull
    public static String hash(@NonNull final String value, @NonNull final HashAlgorithm algorithm) {
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm.mAlgorithmName);
        } catch (final NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1.
            throw new IllegalStateException(e);
        }

        final byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
        final StringBuilder sb = new StringBuilder(hash.length * 2);
        for (final byte b : hash) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }

        return sb.toString();
    }
}
