package com.soldanor.jmx;

/**
 * The kind of the owners that a {@link SequenceNumberComparator} orders.
 */
class TokenType {
}
