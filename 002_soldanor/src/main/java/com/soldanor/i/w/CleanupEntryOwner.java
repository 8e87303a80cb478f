package com.soldanor.i.w;

/**
 * The owner of an {@link OwnedCleanupEntry}.
 */
class CleanupEntryOwner {
}
