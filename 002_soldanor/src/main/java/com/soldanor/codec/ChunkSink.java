package com.soldanor.codec;

/**
 * Receives the chunks of a {@link CharRope}, one at a time, as {@link CharRope#forEachChunk} visits them.
 */
public interface ChunkSink {
  void accept(char[] chunk);
}
