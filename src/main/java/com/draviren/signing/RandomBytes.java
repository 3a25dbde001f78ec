package com.draviren.signing;

import java.security.SecureRandom;

/**
 * Random keys and IVs.
 */
final class RandomBytes {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @param length the number of bytes.
     * @return that many random bytes.
     */
    static byte[] generate(final int length) {
        final byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private RandomBytes() {
        throw new UnsupportedOperationException();
    }
}
