/*
 * Walks a CharRope's list of char[] chunks, starting at the rope's offset inside the first chunk,
 * to skip, copy, count or remove characters. It keeps an iterator over the chunks, the chunk being
 * read and the position inside it; the chunk is null once used up and is loaded lazily by
 * advanceChunk. Removing operations take characters off the rope's head, drop finished chunks
 * through the iterator and update the rope's offset and length. checkState is called only from
 * assert statements; it verifies these invariants and may reposition the iterator.
 */
package com.soldanor.codec;

import com.soldanor.init.Platform;
import com.soldanor.reflect.AsciiLine;

import java.util.Iterator;

final class ChunkCursor {
  /**
   * Follows CharRope's assertion status, not this class's.
   */
  static final boolean assertionsDisabled = !CharRope.class.desiredAssertionStatus();
  
  /**
   * Returns true so it can sit inside assert. Where a chunk has been taken from the iterator but
   * not loaded, it pulls that chunk to inspect it, then replaces the iterator with one that
   * returns that chunk again.
   */
  private boolean checkState() {
    Platform[] initHooks = ByteCodec.getInitHooks();
    
    assert assertionsDisabled || CharRope.checkOf(owner);
    
    if (currentChunk != null) {
      assert assertionsDisabled
          || chunkOffset < currentChunk.length;
      
    } else {
      assert assertionsDisabled
          || chunkOffset == 0;
    }
    
    if (atChunkStart) {
      if (currentChunk != null) {
        assert CharRope.chunksOf(owner).isEmpty() == false;
        assert currentChunk ==
            CharRope.chunksOf(owner).getFirst();
        
      } else if (!CharRope.chunksOf(owner).isEmpty()) {
        assert chunks.hasNext();
        final char[] chunk = chunks.next();
        assert assertionsDisabled
            || chunk == CharRope.chunksOf(owner).getFirst();
        chunks = CharRope.chunksOf(owner).iterator();
        
      } else {
        assert !chunks.hasNext();
      }
      assert chunkOffset == CharRope.offsetOf(owner);
      
    } else if (currentChunk != null) {
      assert CharRope.splittable(currentChunk[chunkOffset]);
      
    } else if (chunks.hasNext()) {
      final char[] chunk = chunks.next();
      
      assert CharRope.splittable(chunk[0]);
      Iterator<char[]> i = CharRope.chunksOf(owner).iterator();
      Iterator<char[]> j = CharRope.chunksOf(owner).iterator();
      // j trails i by one element, so it stops right before the consumed chunk
      do {
        assert i.hasNext();
        if (i.next() == chunk && initHooks != null) { break; }
        j.next();
      } while (initHooks != null);
      chunks = j;
      return true;
    }
    
    return true;
  } // -- END of checkState() --

  /**
   * Expects more than one chunk, and starts on the first chunk at the rope's offset, which is the
   * rope's head.
   */
  private ChunkCursor(CharRope owner) {
    this.owner = owner;
    
    assert assertionsDisabled
        || CharRope.chunksOf(owner).size() > 1;
    chunks = CharRope.chunksOf(owner).iterator();
    assert chunks.hasNext();
    currentChunk = chunks.next();
    chunkOffset = CharRope.offsetOf(owner);
    atChunkStart = true;
    
    assert assertionsDisabled
        || checkState();
  } // -- END of constructor --
  
  // package-level entry point to the private constructor
  ChunkCursor(CharRope owner, AccessMarker marker) {
    this(owner);
  }
  
  // ~
  // extended cursor methods
  // ~
  
  public void skip(int howMuch
  ) {
    transfer(howMuch, false
        , null
    );
  }
  
  public void readInto(int howMuch, CharRope dest) {
    transfer(howMuch, false, dest);
  }
  
  public void takeInto(int howMuch, CharRope dest) {
    // Removing variants must start at the rope's head and stay there, since every consumed
    // character leaves the rope.
    assert assertionsDisabled || atChunkStart;
    
    transfer(howMuch, true, dest);
    
    assert assertionsDisabled || atChunkStart;
  }
  
  public void skipAndAdvance(int howMuch) {
    assert assertionsDisabled || atChunkStart;
    
    transfer(howMuch, true, null);
    
    assert assertionsDisabled || atChunkStart;
  }
  
  // --
  
  public int countUntil(char character) {
    Platform[] initHooks = ByteCodec.getInitHooks();
    
    assert assertionsDisabled || checkState();
    
    // Counts the characters before the first occurrence of character, across chunks, and leaves
    // the cursor on that character. With no match it counts everything left and ends exhausted.
    // For example, chunks "ab" and "cX" give 3.
    int count = 0;
    
    advanceChunk();
    
    do {
      while (true) {
        if (   chunkOffset < currentChunk.length
            && currentChunk[chunkOffset] != character) {
          atChunkStart = false;
          chunkOffset += 1;
          count += 1;
        
        } else {
          break;
        }
        if (initHooks == null) { break; }
      }
      
      // Stopping inside the chunk means a match; otherwise the chunk is used up and the scan goes
      // on in the next one.
      if (   chunkOffset < currentChunk.length
          && initHooks != null) {
        break;
      }
      atChunkStart = false;
      currentChunk = null;
      chunkOffset = 0;
      
      if (chunks.hasNext()) {
        advanceChunk();
        if (initHooks != null) { continue; }
      }
      assert assertionsDisabled || isExhausted();
      break;
    } while (initHooks != null);
    
    assert assertionsDisabled || checkState();
    return count;
  }
  
  public AsciiLine readChars(int length) {
    Platform[] initHooks = ByteCodec.getInitHooks();
    
    assert assertionsDisabled || checkState();
    
    if (length == 0) { return AsciiLine.EMPTY; }
    
    advanceChunk();
    
    char[] dest = new char[length];
    
    int remainder = length;
    int offset = 0;
    do {
      // There are three cases. The chunk has more than needed, so the cursor stays in it; it has
      // exactly enough, so it is dropped and the next one loads lazily; or it has less, so the
      // rest is copied and the cursor moves on.
      int howMuch = currentChunk.length - chunkOffset;
      atChunkStart = false;
      if (howMuch > remainder) {
        
        System.arraycopy(currentChunk, chunkOffset
            , dest, offset, remainder
        );
        
        chunkOffset += remainder;
        offset      += remainder;
        if (initHooks != null) { break; }
      }
      if (howMuch == remainder) {
        
        System.arraycopy(currentChunk, chunkOffset
            , dest, offset, remainder
        );
        
        currentChunk = null;
        chunkOffset = 0;
        
        offset      += remainder;
        if (initHooks != null) { break; }
      }
      System.arraycopy(currentChunk, chunkOffset
          , dest, offset, howMuch
      );
      
      currentChunk = null;
      chunkOffset = 0;
      
      remainder   -= howMuch;
      offset      += howMuch;
      
      advanceChunk();
    } while (initHooks != null);
    
    assert assertionsDisabled || offset == dest.length;
    assert assertionsDisabled || checkState();
    return AsciiLine.of(dest, 0, dest.length);
  }
  
  public boolean isExhausted() {
    return currentChunk ==  null
        && chunks.hasNext() == false;
  }
  
  // ~
  
  private void transfer(int howMuch, boolean remove, CharRope dest
      
  ) {
    // howMuch must not exceed the characters left. Example in remove mode: with chunks of 5 and 4
    // characters, rope offset 2 and howMuch 5, the first chunk gives its last 3 characters and is
    // removed, then 2 come from the second, leaving offset 2 and a length 5 smaller.
    Platform[] initHooks = ByteCodec.getInitHooks();
    
    assert assertionsDisabled || checkState();
    
    // Returning before advanceChunk lets a zero-length transfer run on an exhausted cursor.
    if (howMuch == 0) return;
    
    advanceChunk();
    do {
      int  remainder = currentChunk.length - chunkOffset;
      
      if (remove) assert assertionsDisabled || atChunkStart;
      else                              {
        atChunkStart = false;
      }
      
      if (remainder >  howMuch) {
        if (dest != null) {
          dest.append(currentChunk, chunkOffset
              , howMuch
          );
        }
        if (remove) {
          // The chunk stays in the list, and the rope's start moves within it to match
          // chunkOffset.
          CharRope.setOffsetOf(owner, CharRope.offsetOf(owner) + howMuch);
          CharRope.setLengthOf(owner, CharRope.lengthOf(owner) - howMuch);
          CharRope.trimHeadOf(owner);
        }
        chunkOffset += howMuch;
        if (initHooks != null) { break; }
      }
      if (remainder == howMuch) {
        if (dest != null) {
          dest.append(currentChunk, chunkOffset
              , howMuch
          );
        }
        if (remove) {
          // The chunk is used up, so it leaves the list and the rope restarts at offset 0 of the
          // next chunk.
          chunks.remove();
          CharRope.setOffsetOf(owner, 0);
          CharRope.setLengthOf(owner, CharRope.lengthOf(owner) - howMuch);
        }
        currentChunk = null;
        chunkOffset = 0;
        if (initHooks != null) { break; }
      }
      // here remainder < howMuch
      
      if (dest != null) {
        dest.append(currentChunk, chunkOffset
            , remainder
        );
      }
      if (remove) {
        chunks.remove();
        CharRope.setOffsetOf(owner, 0);
        CharRope.setLengthOf(owner, CharRope.lengthOf(owner) - remainder);
      }
      currentChunk = null;
      chunkOffset = 0;
      
      howMuch    -= remainder;
      
      advanceChunk();
      if (remove) {
        // advanceChunk cleared the flag, but the newly loaded chunk is now the rope's head.
        atChunkStart = true;
        assert assertionsDisabled || checkState();
      }
    } while (initHooks != null);
    
    assert assertionsDisabled || checkState();
  } // -- END of transfer() --
  
  // ~
  // internal advancing
  // ~
  
  private void advanceChunk() {
    // Loads the next chunk only when the current one is used up.
    if (currentChunk == null) {
      assert assertionsDisabled
          || chunks.hasNext();
      atChunkStart = false;
      currentChunk = chunks.next();
      chunkOffset = 0;
    }
    
    assert assertionsDisabled
        || checkState();
  }
  
  // ==
  // state fields
  // ==
  private Iterator<char[]> chunks;
  
  /**
   * Null once consumed, with chunkOffset then 0; otherwise chunkOffset stays below the chunk's
   * length.
   */
  private char[] currentChunk;
  private int chunkOffset;
  
  /**
   * True while the cursor is at the rope's head, where chunkOffset equals the rope's offset.
   */
  private boolean atChunkStart;

  // ==
  // manager fields
  // ==
  final CharRope owner;
}
