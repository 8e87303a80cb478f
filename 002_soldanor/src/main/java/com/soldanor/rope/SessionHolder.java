/*
 * Holds the CharRope given to the constructor; nothing here replaces it afterwards.
 */
package com.soldanor.rope;

import com.soldanor.codec.CharRope;

public class SessionHolder extends ChunkBase {

    private CharRope session;

    public SessionHolder(CharRope id) {
        this.session = id;
    }

    public CharRope getSession() {
        return session;
    }
    

}
