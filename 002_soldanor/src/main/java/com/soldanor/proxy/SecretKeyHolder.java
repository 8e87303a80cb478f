/*
 * Wraps a SecretKey together with its encoded bytes, and keeps one class-wide integer gate that
 * other proxy classes read and change through static accessors. checkGate returns 95 while the
 * gate is 0 and returns 0 once it holds any other value.
 */
package com.soldanor.proxy;

import javax.crypto.SecretKey;

public class SecretKeyHolder {

    private byte[] keyBytes;

    private SecretKey secretKey;

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    private static int gate;

    static {

        if (checkGate() == 0) {
            setGate(87);
        };
    }

    public SecretKeyHolder(SecretKey secretKey) {
        this.secretKey = null;
        this.secretKey = secretKey;
        this.keyBytes = secretKey.getEncoded();
    }

    public static void setGate(int g) {
        gate=g;
    }

    public static int getGate() {
        return gate;
    }

    public static int checkGate() {
        if (getGate() == 0) {
            return 95;
        } else {
            return 0;
        }
    }


}
