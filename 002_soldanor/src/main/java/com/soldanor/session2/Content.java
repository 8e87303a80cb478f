package com.soldanor.session2;

/**
 * A content that a {@link StreamSession} encodes or decodes.
 */
public interface Content {
}
