package com.soldanor.codec;

import com.soldanor.reflect.TextIterator;
import com.soldanor.reflect.TextValue;

import java.util.NoSuchElementException;

/**
 * Iterator that yields no tokens. It keeps the segment but never reads it.
 */
class EmptyIterator implements TextIterator {
  
  final CharRope segment;
  
  EmptyIterator(final CharRope segment) {
    this.segment = segment;
  }
  
  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public TextValue next() {
    throw new NoSuchElementException();
  }

}
