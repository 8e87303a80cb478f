package com.soldanor.client;

import com.soldanor.util.KeyBuildException;
import com.soldanor.util.RawText;

/**
 * Builds the keys the session registry knows sessions by.
 */
public class SessionKeys {

    private SessionKeys() {
    }

    /**
     * @return the key of the session with the given id, under the prefix
     * @throws KeyBuildException if the id is empty or holds other than letters, digits, '-' and '_'
     */
    public static String build(RawText sessionId, String prefix) throws KeyBuildException {
        String id = RawText.toText(sessionId);
        if (id == null || id.isEmpty() || !id.matches("[A-Za-z0-9_-]+")) {
            throw new KeyBuildException("Invalid session id: " + RawText.describe(sessionId));
        }
        return prefix + id;
    }
}
