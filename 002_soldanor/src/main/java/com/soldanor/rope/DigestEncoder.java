/*
 * Hashes a string with a salted copy of the shared digest from DigestConfig and encodes the hash
 * as text with DigestConfig's encoder.
 */
package com.soldanor.rope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Encodes a string as the salted digest of its ASCII bytes.
 */
final class DigestEncoder
        implements com.soldanor.reflect.Resolver<String, IOException> {

    static final boolean assertionsDisabled;
    static {
      assertionsDisabled = !DigestConfig.class.desiredAssertionStatus();
    }
    
    @Override
    public String encode(String md) throws IOException {
        // US_ASCII replaces each character it cannot map with '?', so distinct non-ASCII inputs
        // can hash alike.
        byte[] utf8 = md.getBytes(StandardCharsets.US_ASCII);
        MessageDigest mdig;
        try {
            // Cloning gives this call its own digest state, so the shared instance is not updated
            // here; a failed clone throws AssertionError with assertions on and returns null
            // otherwise.
            mdig = (MessageDigest) DigestConfig.getInstance().digest.clone();
        } 
        catch (CloneNotSupportedException e) {
            if(!assertionsDisabled) {
                throw new AssertionError();
            }
            return null;
        }
        mdig.reset();
        mdig.update(utf8);
        //salted
        mdig.update(DigestConfig.getInstance().salt);
        byte[] dig = mdig.digest();
        
        String baseXXX = DigestConfig.getEncoder().encode(dig, true);
            
        return(baseXXX);
    }

}
