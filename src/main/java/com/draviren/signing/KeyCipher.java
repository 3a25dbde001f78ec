package com.draviren.signing;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a message key with the signing key, an RSA public key.
 */
final class KeyCipher {

    /**
     * @param messageKey the key to encrypt.
     * @param signingKey Base64 of the X.509-encoded RSA public key.
     * @return Base64 (no wrap) of the key encrypted with RSA/OAEP (SHA-1).
     * @throws SigningException if the signing key is malformed or the platform cannot encrypt.
     */
    static String encrypt(final byte[] messageKey, final String signingKey)
            throws SigningException {
        try {
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signingKey, Base64.DEFAULT)));
            final Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(messageKey), Base64.NO_WRAP);
        } catch (final GeneralSecurityException | IllegalArgumentException e) {
            throw new SigningException("Cannot encrypt the message key", e);
        }
    }

    private KeyCipher() {
        throw new UnsupportedOperationException();
    }
}
