/*
 * Scanner over a CharRope that yields nothing: hasNext returns false and next throws
 * NoSuchElementException; the segment is stored but never read.
 */
package com.soldanor.codec;

import com.soldanor.reflect.CharScanner;
import com.soldanor.reflect.CharText;

import java.util.NoSuchElementException;

class EmptyIterator implements CharScanner {
  
  final CharRope segment;
  
  EmptyIterator(final CharRope segment) {
    this.segment = segment;
  }
  
  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public CharText next() {
    throw new NoSuchElementException();
  }

}
