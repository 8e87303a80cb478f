package com.soldanor.rope;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * The digest, the salt and the text encoding of {@link DigestEncoder}. The salt is drawn at
 * random once per run.
 */
final class DigestConfig {

    private static final DigestConfig instance = new DigestConfig();

    private static final TextEncoder encoder = new TextEncoder();

    final MessageDigest digest;

    final byte[] salt;

    private DigestConfig() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        salt = new byte[16];
        new SecureRandom().nextBytes(salt);
    }

    static DigestConfig getInstance() {
        return instance;
    }

    static TextEncoder getEncoder() {
        return encoder;
    }

    /**
     * Base64 text of bytes.
     */
    static final class TextEncoder {
        /**
         * @param urlSafe whether the URL-safe alphabet is used, without padding
         */
        String encode(byte[] bytes, boolean urlSafe) {
            return urlSafe ? Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
                    : Base64.getEncoder().encodeToString(bytes);
        }
    }
}
