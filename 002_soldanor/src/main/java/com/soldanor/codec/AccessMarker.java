package com.soldanor.codec;

/**
 * Type of the unused argument of {@link ChunkCursor}'s package-level constructor; no instance is made.
 */
final class AccessMarker {
  private AccessMarker() {
  }
}
