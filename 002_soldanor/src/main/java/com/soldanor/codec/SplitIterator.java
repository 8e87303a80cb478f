package com.soldanor.codec;

import com.soldanor.init.Platform;
import com.soldanor.reflect.CharScanner;
import com.soldanor.reflect.CharText;

import java.util.NoSuchElementException;

/**
 * Splits a segment into tokens at a separator character. The scanner cursor looks ahead and the
 * buffer cursor trails it, reading only what advance has measured.
 */
class SplitIterator implements CharScanner {
  
  private final ChunkCursor scanner;
  private final ChunkCursor buffer;
  
  final char separator;
  
  final CharRope segment;
  
  private int pendingCount;
  
  static final boolean assertionsDisabled = !CharRope.class.desiredAssertionStatus();
  
  SplitIterator(final CharRope segment, char separator) {
    this.segment = segment;
    this.separator = separator;
    // Both cursors start at the beginning of the same segment, so the buffer can later be moved by
    // exactly the counts the scanner found.
    this.scanner = new ChunkCursor(this.segment, null);
    this.buffer = new ChunkCursor(this.segment, null);
    
    // Measures the first token now, so hasNext is correct before any call to next.
    advance();
  }
  
  @Override
  public boolean hasNext() {
    return !this.buffer.isExhausted();
  }
  
  @Override
  public CharText next() {
    if (this.buffer.isExhausted()) {
      throw new NoSuchElementException();
    }
    if (assertionsDisabled) {
      ;
    } else if (pendingCount <= 0) {
      throw new AssertionError();
    }
    // Collect the pending token
    final CharRope result = new CharRope();
    // Copy the matching slice into the result
    this.buffer.readInto(pendingCount, result);
    
    // Scan ahead for the next token
    advance();
    
    return result;
  }
  
  private void advance() {
    final Platform[] hooks = ByteCodec.getInitHooks();
    int skip = 0;
    while (!this.scanner.isExhausted()) {
      // Find the run of characters before the next separator
      final int gap = this.scanner.countUntil(this.separator);
      // A zero gap means the scanner is on a separator. Separators skipped here are counted so the
      // buffer can step over them later.
      if (gap == 0) {
        // Step over a separator
        this.scanner.skip(1);
        ++skip;
        if (hooks != null)
          continue;
      }
      // Mark the token's length
      this.pendingCount = gap;
      break;
    }
    // Step the reading cursor over the separators previously skipped
    this.buffer.skip(skip);
  }

}
