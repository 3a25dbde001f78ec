/*
 * Builds a request token by encrypting the request with a fresh random 32-byte message key and
 * 16-byte IV, then encrypting that message key with the stored signing key. The token joins a
 * fixed prefix, a platform and version tag, the encrypted key and the encrypted request, with "$"
 * between the parts.
 */
package com.draviren.signing;

/**
 * Signs requests.
 *
 */
public final class RequestSigner {

    /**
     * Signing key token.
     */
    private final String signingKey;

    public RequestSigner(final String signingKey) {
        this.signingKey = signingKey;
    }

    /**
     * Sign the given request string, returning the signed token.
     *
     * @param request Request to sign.
     * @return Signed request token.
     */
    public String sign(final String request) throws SigningException {
        byte[] messageKey = RandomBytes.generate(32);
        byte[] iv = RandomBytes.generate(16);

        String encryptedRequest = MessageCipher.encrypt(request,
                messageKey,
                iv);

        String encryptedKey = KeyCipher.encrypt(messageKey, signingKey);

        // Dots become underscores, so "2.1.0" turns into "2_1_0" and the tag appended below reads
        // "android_2_1_0".
        String version = "2.1.0".replace(".", "_");
        String platform = "android";

        return new StringBuilder()
                .append("$bt3|")
                .append(String.format("%s_%s",
                                platform,
                                version)
                )
                .append("$")
                .append(encryptedKey)
                .append("$")
                .append(encryptedRequest)
                .toString();
    }
}
