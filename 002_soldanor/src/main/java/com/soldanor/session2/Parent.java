package com.soldanor.session2;

/**
 * The parent of the filters of a kind of session.
 */
public interface Parent {
}
