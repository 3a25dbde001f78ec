package com.draviren.signing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a message with AES-256 in CBC mode.
 */
final class MessageCipher {

    /**
     * @param message the message.
     * @param key the 32-byte key.
     * @param iv the 16-byte IV.
     * @return Base64 (no wrap) of the IV followed by the ciphertext of the message's UTF-8 bytes.
     * @throws SigningException if the platform cannot encrypt.
     */
    static String encrypt(final String message, final byte[] key, final byte[] iv)
            throws SigningException {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(iv));
            final byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
            final byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (final GeneralSecurityException e) {
            throw new SigningException("Cannot encrypt the message", e);
        }
    }

    private MessageCipher() {
        throw new UnsupportedOperationException();
    }
}
