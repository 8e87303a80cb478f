package com.soldanor.reflect;

/**
 * Something held by an {@link Owner} and released through a {@link CleanupRef}.
 */
public interface Resource {
}
