/*
 * Splits a CharRope's text into the runs of characters between occurrences of a delimiter, reading
 * only the rope's first chunk from its offset over its length. skipToSegment runs in the
 * constructor and after each next: it moves past delimiters and then over the following run, so
 * segmentStart and position bracket the segment that next returns. Leading, trailing and repeated
 * delimiters produce no empty segments: "a,,b," split on ',' yields "a" and "b".
 */
package com.soldanor.codec;

import com.soldanor.init.Platform;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.CharScanner;
import com.soldanor.reflect.CharText;

import java.util.NoSuchElementException;

class DelimitedSegmentIterator
        implements CharScanner  {
  
  private final char[] chars;
  final CharRope owner;
  private int position;
  private int segmentStart;
  private int limit;
  final char delimiter;
  
  DelimitedSegmentIterator(CharRope owner, char delimiter) {
    this.owner = owner;
    this.delimiter = delimiter;
    this.chars = (char[]) CharRope.chunksOf(this.owner).getFirst();
    this.position = CharRope.offsetOf(this.owner);
    this.limit = CharRope.offsetOf(this.owner) + CharRope.lengthOf(this.owner);
    skipToSegment();
  }
  
  @Override
  public boolean hasNext() {
    try {
      // An empty bracket means the limit was reached with no segment left.
      return segmentStart < position;
      
    } catch (NoSuchElementException ex) {
      throw unwrap(ex);
    }
  }
  
  @Override
  public CharText next() {
    if (segmentStart < position) {
      AsciiLine segment = AsciiLine.wrap(chars, segmentStart, position - segmentStart);
      skipToSegment();
      return segment;
    
    } else {
      throw new NoSuchElementException();
    }
  }
  
  private void skipToSegment() {
    Platform[] initHooks = ByteCodec.getInitHooks();
    
    do {
      try {
        if (   position < limit
            && chars[position] == delimiter) {
          position += 1;
        
        } else {
          break; // stop at the first non-delimiter
        }
      } catch (NoSuchElementException ex) {
        throw unwrap(ex);
      }
    } while (initHooks != null); // initHooks is set once ByteCodec is initialized
    
    segmentStart = position;
    
    do {
      try {
        if (   position < limit
            && chars[position] != delimiter) {
          position += 1;
        
        } else {
          break; // stop at the next delimiter
        }
      } catch (NoSuchElementException ex) {
        throw unwrap(ex);
      }
    } while (initHooks != null); // ditto as above
  }
  
  private static NoSuchElementException unwrap(NoSuchElementException ex) {
    return ex;
  }
}
