package com.soldanor.codec;

import com.soldanor.init.DiagnosticLogger;
import com.soldanor.init.Platform;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.CharScanner;
import com.soldanor.reflect.CharText;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A sequence of characters backed by a linked list of char-array chunks.
 *
 * <p>Chunks are appended by reference, so text can be accumulated without
 * building a single large contiguous array.
 *
 * <h3>Internal representation</h3>
 *
 * Text is stored as a {@link LinkedList LinkedList&lt;char[]&gt;}, where
 * each {@code char[]} element is a chunk appended via {@link #append(char[])}
 * or one of the other append methods.
 * Two integer fields control which portion of the chunks is visible:
 * <ul>
 *   <li>{@code offset} — the number of characters to skip at the start of
 *       the first chunk.</li>
 *   <li>{@code length} — the total number of accessible characters,
 *       spanning potentially multiple chunks.</li>
 * </ul>
 *
 * <p><strong>Key invariant:</strong> chunks must be non-empty. The
 * {@link #append(char[])} method silently drops null or zero-length arrays,
 * and {@link #trimHead()} discards a first chunk with no visible characters,
 * so the rope never contains a no-op chunk.
 *
 * <h3>Surrogate-pair safety</h3>
 *
 * The chunk-based design introduces a risk: a UTF-16 surrogate pair could
 * be split across two chunks (i.e., the high surrogate ends one chunk and
 * the low surrogate begins the next). The first visible character must
 * never be the low half of a pair. The {@link #isSplittable(char)} predicate
 * centralises this check.
 *
 * <h3>Consuming vs. peeking operations</h3>
 *
 * Several methods remove characters from the rope (consuming):
 * {@link #skip(int)}, {@link #takeHead(int)} and {@link #drain()}.
 * The other methods, apart from the append methods, do not change the
 * visible content.
 */
public final class CharRope implements CharText {

    /**
     * The linked list of character chunks that form the body.
     * Each element is a non-empty {@code char[]}. Appended chunks share
     * storage with the caller through array references. The list itself
     * grows as new chunks are appended; {@link #trimHead()} and
     * {@link #compact()} may remove or replace the first chunk.
     */
    private LinkedList<char[]> chunks = new LinkedList<>();

    /**
     * Number of characters to skip at the beginning of the first chunk.
     * Initialised to 0 (the list's first chunk starts at its actual start).
     * After {@link #skip(int)} advances this field, it may point into the
     * middle of the first chunk. Reset to 0 whenever the first chunk is
     * discarded or replaced by a copy of its visible characters.
     */
    private int offset = ZERO;

    /**
     * Total number of accessible characters in the rope (excluding the
     * {@code offset} prefix skipped at the start of the first chunk).
     * Initialised to 0. Increased by the append methods and decreased
     * by the consuming methods ({@link #skip(int)}, {@link #takeHead(int)},
     * {@link #drain()}).
     */
    private int length = 0;
    private static final int ZERO = 0;

    // chunks: each chunk non-null, non-empty
    // 0 <= offset (0 when chunks is empty)
    // offset < chunks.getFirst().length when a first chunk exists

    /**
     * Logger for diagnostic messages.
     */
    private static final DiagnosticLogger logger;
    static final boolean assertionsDisabled;

    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0016';
        int position = -1;
        int key = 55;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int j = 0;
            do {
                int salt;
                switch (j % 7) {
                case 0:
                    salt = 75;
                    break;
                case 1:
                    salt = 99;
                    break;
                case 2:
                    salt = 48;
                    break;
                case 3:
                    salt = 43;
                    break;
                case 4:
                    salt = 67;
                    break;
                case 5:
                    salt = 32;
                    break;
                default:
                    salt = 2;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ salt));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (key == 86) {
                break;
            }
            // second batch of strings
            packed = "";
            packedLength = "".length();
            partLength = '\u0015';
            position = -1;
            key = 86;
        }
        strings = decoded;
        cache = new String[12];
        assertionsDisabled = !CharRope.class.desiredAssertionStatus();
        logger = DiagnosticLogger.getLogger(decodeString(19513,
                -26336),
                decodeString(19508,
                        -23657),
                decodeString(19517,
                        13957));
    }

    private boolean checkInvariants() {
        Platform[] hooks = ByteCodec.getInitHooks();

        try {
            if (!assertionsDisabled && chunks == null) {
                throw new AssertionError();
            }
            if (chunks.isEmpty()) {
                if (!assertionsDisabled && offset != 0) {
                    throw new AssertionError();
                }
                if (!assertionsDisabled && length != 0) {
                    throw new AssertionError();
                }
                return true;
            }
            if (chunks.size() == 1) {
                char[] content = chunks.getFirst();
                if (!assertionsDisabled
                        && (content == null || content.length == 0)) {
                    throw new AssertionError();
                }
                if (!assertionsDisabled
                        && (offset + length) > content.length) {
                    throw new AssertionError();
                }
                // the offset must not point to the low half of a surrogate pair
                if (!assertionsDisabled && !isSplittable(content[offset])) {
                    throw new AssertionError();
                }
                if (hooks != null) {
                    return true;
                }
            }
            Iterator<char[]> it = chunks.iterator();
            char[] first = it.next();
            if (!assertionsDisabled
                    && (first == null || first.length == 0)) {
                throw new AssertionError();
            }
            if (!assertionsDisabled && offset >= first.length) {
                throw new AssertionError();
            }
            if (!assertionsDisabled
                    && (offset + length) <= first.length) {
                throw new AssertionError();
            }
            // the offset must not point to the low half of a surrogate pair
            if (!assertionsDisabled && !isSplittable(first[offset])) {
                throw new AssertionError();
            }
            int total = first.length - offset;
            while (it.hasNext()) {
                char[] content = it.next();
                if (!assertionsDisabled
                        && (content == null || content.length == 0)) {
                    throw new AssertionError();
                }
                if (!assertionsDisabled
                        && content.length > (length - total)) {
                    throw new AssertionError();
                }
                total += content.length;
                if (hooks == null) {
                    break;
                }
            }
            if (!assertionsDisabled && total != length) {
                throw new AssertionError();
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        return true;
    }

    /**
     * Returns whether it is safe to place a chunk boundary between the two
     * characters at positions pos-1 and {@code pos}.
     *
     * <p>Returns {@code false} when the character at position pos is a low
     * surrogate, whose preceding high surrogate would be on the other side
     * of the split; in that case the split is unsafe and must be avoided.
     *
     * @param c the character at the candidate split position
     * @return {@code true} if the split is safe
     */
    private static boolean isSplittable(char c) {
        try {
            return !Character.isLowSurrogate(c);
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Creates an empty rope with no chunks and zero length.
     */
    public CharRope() {
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
    }

    /**
     * Appends a character chunk to the rope by reference (no copy).
     *
     * <p>The chunk is appended after any remaining characters of the
     * current last chunk. If {@code chunk} is {@code null} or empty, this
     * method is a no-op.
     *
     * <p>Because the array is stored by reference, the caller must not modify
     * it after passing it to this method.
     *
     * @param chunk the character array to append; may be {@code null} or empty
     *              (in which case the call is ignored)
     */
    public void append(char[] chunk) {
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        try {
            if (chunk == null || chunk.length == 0) {
                return;
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        try {
        trimHead();
        chunks.add(chunk);
        length += chunk.length;

        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Appends a sub-range of a character array as a new chunk.
     *
     * @param chunk the source array
     * @param from the index of the first character to include
     * @param count the number of characters to include
     */
    public void append(char[] chunk, int from, int count) {
        Platform[] hooks = ByteCodec.getInitHooks();
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        try {
            if (chunk == null || count == 0) {
                return;
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        try {
            if (!assertionsDisabled && !(0 <= from
                    && (from + count) <= chunk.length)) {
                throw new AssertionError();
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        try {
        trimHead();
        try {
            // An empty rope can keep the caller's array and start at from;
            // otherwise only the requested range is copied.
            if (from > 0 || from + count < chunk.length) {
                if (chunks.isEmpty()) {
                    offset = from;
                    if (hooks == null) {
                        chunk = copyRange(chunk, from, count);
                    }
                } else {
                    chunk = copyRange(chunk, from, count);
                }
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        chunks.add(chunk);
        length += count;

        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Appends another rope into this rope, taking ownership of its chunks.
     *
     * <p>After this call, {@code r} is left empty (all chunks removed,
     * offset and length reset to zero). The length of the appended rope is
     * added to this rope's length.
     *
     * @param r the rope to drain into this rope; must not be {@code null}
     */
    public void append(CharRope r) {
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && !r.checkInvariants()) {
            throw new AssertionError();
        }
        try {
            trimHead();
            r.trimHead();
            if (r.offset != 0) {
                // the characters skipped in r's first chunk stay out of this rope
                char[] head = r.chunks.getFirst();
                r.chunks.set(0, copyRange(head, r.offset, head.length - r.offset));
            }
            chunks.addAll(r.chunks);
            length += r.length;
            r.chunks.clear();
            r.offset = ZERO;
            r.length = 0;

            if (!assertionsDisabled && !r.checkInvariants()) {
                throw new AssertionError();
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
    }

    /**
     * Return the current length of this CharRope.
     *
     * @return total number of accessible characters
     */
    @Override
    public int length2() {
        try {
            return length;
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Returns {@code true} if this rope contains no characters.
     *
     * @return {@code true} when the length is zero
     */
    public boolean isEmpty() {
        try {
            return length == 0;
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Returns a new independent CharRope sharing the same chunk array
     * references.
     *
     * <p>The shallow copy shares {@code char[]} objects but has its own
     * chunk list and metadata. Mutations to the copy's chunk list (append,
     * trim) do not affect this rope; the individual {@code char[]} arrays
     * are never restructured in place, so aliasing is safe.
     *
     * @return a shallow copy of this rope
     */
    public CharRope copy() {
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        CharRope result = new CharRope();
        try {
            result.chunks.addAll(chunks);
            result.offset = offset;
            result.length = length;

            if (!assertionsDisabled && !result.checkInvariants()) {
                throw new AssertionError();
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }

        return result;
    }

    /**
     * Passes every chunk to {@code action}, in order.
     *
     * <p>Before that, the first chunk is trimmed (see {@link #compact()}) so
     * that each array passed holds only visible characters. If the rope is
     * empty, {@code action} is not called.
     *
     * @param action the consumer invoked with each chunk
     */
    public void forEachChunk(ChunkSink action) {
        Platform[] hooks = ByteCodec.getInitHooks();
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        try {
        if (!chunks.isEmpty()) {
            compact();
            Iterator<char[]> it = chunks.iterator();
            while (it.hasNext()) {
                action.accept(it.next());
                if (hooks == null) {
                    break;
                }
            }
        }

        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Returns an {@link AsciiLine} with the current rope content.
     *
     * <p>For a single-chunk rope the result wraps the visible range of that
     * chunk. For a multi-chunk rope all chunks are copied into a fresh array
     * and the result wraps that array. For an empty rope the shared
     * {@link AsciiLine#EMPTY} instance is returned.
     *
     * @return the rope content as an AsciiLine
     */
    @Override
    public AsciiLine snapshot() {
        Platform[] hooks = ByteCodec.getInitHooks();
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        try {
        if (chunks.isEmpty()) return AsciiLine.EMPTY;
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        try {
            if (chunks.size() == 1) {
                return AsciiLine.wrap(chunks.getFirst(), offset, length);
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }

        char[] compaction = new char[length];
        Iterator<char[]> it = chunks.iterator();
        int at;

        if (!assertionsDisabled && !it.hasNext()) {
            throw new AssertionError();
        }
        char[] chunk = it.next();
        at = chunk.length - offset;
        System.arraycopy(chunk, offset, compaction, 0, at);

        while (it.hasNext()) {
            chunk = it.next();
            System.arraycopy(chunk, 0, compaction, at, chunk.length);
            at += chunk.length;
            if (hooks == null) {
                break;
            }
        }

        if (!assertionsDisabled && at != length) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        return AsciiLine.wrap(compaction, 0, length);
    }

    /**
     * Returns the characters from index {@code at} to the end, without
     * consuming them.
     *
     * <p>When {@code at == 0} a shallow copy is returned.
     *
     * @param at  the inclusive start index into this rope
     * @return the sliced content
     */
    @Override
    public CharText suffix(int at) {
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        try {
        if (!assertionsDisabled && (at < 0 || at > length)) {
            throw new AssertionError();
        }

        if (at == 0) return copy();
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        try {
            if (chunks.isEmpty()) {
                if (!assertionsDisabled) {
                    throw new AssertionError();
                }
                return AsciiLine.EMPTY;
            }
            if (chunks.size() == 1) {
                return AsciiLine.wrap(chunks.getFirst(),
                        offset + at, length - at);
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }

        CharRope result = new CharRope();
        ChunkCursor cursor = new ChunkCursor(this, null);
        cursor.skip(at);
        cursor.readInto(length - at, result);

        if (!assertionsDisabled && !cursor.isExhausted()) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && !result.checkInvariants()) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        return result;
    }

    /**
     * Returns the characters {@code [at, until)}.
     *
     * <p>This is a peeking (non-consuming) operation; the original rope is
     * unchanged. When {@code at == until} an
     * empty text is returned.
     *
     * @param at  the inclusive start index into this rope
     * @param until the exclusive end index into this rope
     * @return the sliced content
     */
    @Override
    public CharText slice(int at, int until) {
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        try {
            if (!assertionsDisabled && (at < 0 || at > until
                    || until > length)) {
                throw new AssertionError();
            }

            if (at == until) return AsciiLine.EMPTY;
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        try {
            if (chunks.isEmpty()) {
                if (!assertionsDisabled) {
                    throw new AssertionError();
                }
                return AsciiLine.EMPTY;
            }
            if (chunks.size() == 1 || chunks.getFirst().length >= (offset + until)) {
                return AsciiLine.wrap(chunks.getFirst(),
                        offset + at, until - at);
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }

        CharRope result = new CharRope();
        ChunkCursor cursor = new ChunkCursor(this, null);
        cursor.skip(at);
        cursor.readInto(until - at, result);

        if (!assertionsDisabled && !result.checkInvariants()) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        return result;
    }

    /**
     * Moves the content of this rope into a new CharRope and resets this
     * rope to empty.
     *
     * <p>The new rope takes over this rope's chunk list; this rope's internal
     * list is replaced with a fresh empty list. Zero-copy transfer.
     *
     * @return a new CharRope containing the former content of this rope
     */
    public CharText drain() {
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        CharRope result = new CharRope();
        try {
        result.chunks = chunks;
        result.offset = offset;
        result.length = length;
        chunks = new LinkedList<>();
        offset = 0;
        length = 0;

        if (!assertionsDisabled && !result.checkInvariants()) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        return result;
    }

    /**
     * Removes the first {@code count} characters from this rope and returns
     * them.
     *
     * <p>When the characters lie within the first chunk (or there is only one
     * chunk), the result is a view into that chunk and the offset advances
     * past it; a first chunk left without visible characters is removed.
     * Otherwise the characters are collected into a new CharRope by a
     * {@link ChunkCursor}.
     *
     * @param count  the number of characters to remove from the head
     * @return the removed characters
     */
    public CharText takeHead(int count) {
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        try {
            if (!assertionsDisabled && (count < 0 || count > length)) {
                throw new AssertionError();
            }

            if (count == 0) return AsciiLine.EMPTY;

            if (chunks.isEmpty()) {
                if (!assertionsDisabled) {
                    throw new AssertionError();
                }
                return AsciiLine.EMPTY;
            }
            if (chunks.size() == 1
                    || chunks.getFirst().length >= (offset + count)) {
                AsciiLine head = AsciiLine.wrap(chunks.getFirst(),
                        offset, count);
                offset += count;
                length -= count;
                if (length == 0
                        || offset == chunks.getFirst().length) {
                    chunks.removeFirst();
                    offset = 0;
                }
                if (!assertionsDisabled && !checkInvariants()) {
                    throw new AssertionError();
                }
                return head;
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }

        CharRope result = new CharRope();
        ChunkCursor cursor = new ChunkCursor(this, null);
        cursor.takeInto(count, result);

        if (!assertionsDisabled && !result.checkInvariants()) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        return result;
    }

    /**
     * Discards the first {@code count} characters of this rope.
     *
     * @param count  the number of characters to remove from the head
     */
    public void skip(int count) {
        Platform[] hooks = ByteCodec.getInitHooks();
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        done: {
        try {
            if (!assertionsDisabled && (count < 0 || count > length)) {
                throw new AssertionError();
            }

            if (count == 0) break done;

            if (chunks.isEmpty()) {
                if (!assertionsDisabled) {
                    throw new AssertionError();
                }
                break done;
            }
            if (!(chunks.size() == 1)
                    && chunks.getFirst().length < (offset + count)) {
                ChunkCursor cursor = new ChunkCursor(this, null);
                cursor.skipAndAdvance(count);
                break done;
            }

            offset += count;
            length -= count;

            if (length == 0
                    || offset == chunks.getFirst().length) {
                chunks.removeFirst();
                offset = 0;
                if (hooks == null) {
                    ChunkCursor cursor = new ChunkCursor(this, null);
                    cursor.skipAndAdvance(count);
                }
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        }

        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
    }

    /**
     * Returns the index of the first occurrence of {@code text} within this rope.
     *
     * @param text the string to search for
     * @return the index of the first occurrence, or -1 if not found
     */
    @Override
    public int indexOf(String text) {
        Platform[] hooks = ByteCodec.getInitHooks();
        try {
            if (text.isEmpty()) {
                return ZERO;
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        try {
            if (length < text.length()) {
                return -1;
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        if (chunks.size() == 1) {
            return AsciiLine.wrap(chunks.getFirst(),
                    offset, length).indexOf(text);
        }

        char[] firstChunk = chunks.getFirst();
        try {
            if ((firstChunk.length - offset) < text.length()) {
                return indexOfFrom(text, 0);
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        int idx = AsciiLine.wrap(firstChunk,
                offset, firstChunk.length - offset).indexOf(text);
        try {
            if (idx != -1)
                return idx;
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }

        // possibly a false negative due to a surrogate pair spanning across chunks
        int start = (firstChunk.length - offset - text.length() + 1);
        if (!assertionsDisabled && start < 1) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && !((offset + start) <= firstChunk.length)) {
            throw new AssertionError();
        }
        if ((offset + start) < firstChunk.length) {
            char lowSurr = firstChunk[offset + start];
            if (Character.isLowSurrogate(lowSurr)) {
                if (!assertionsDisabled
                        && lowSurr == text.charAt(0)) {
                    throw new AssertionError();
                }
                start++;
            }
            if (hooks != null) {
                return indexOfFrom(text, start);
            }
        }
        char highSurr = firstChunk[offset +
                start -
                1];
        if (Character.isHighSurrogate(highSurr)) {
            // if the second chunk begins with the low part of the pair,
            // we must backtrack to make sure to include it
            start--;
        }
        return indexOfFrom(text, start);
    }

    /**
     * Returns the index of the first occurrence of character {@code c}
     * starting from position {@code from}, or -1 if not found.
     *
     * @param c the character to search for
     * @param from the position to start the search from
     * @return the index of the first occurrence of {@code c} from position {@code from},
     *         or -1 if not found
     */
    @Override
    public int indexOf(char c, int from) {
        Platform[] hooks = ByteCodec.getInitHooks();
        try {
        if (from < 0) throw new IllegalArgumentException(
                decodeString(19509,
                        17877) + from);
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        int remaining = length - from;
        try {
        if (remaining <= 0) return -1;
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        int pos = offset + from;
        if (chunks.size() == 1) {
            char[] chunk = chunks.get(0);
            while (remaining > 0) {
                try {
                    if (c == chunk[pos])
                        return pos - offset;
                } catch (IllegalArgumentException ex) {
                    throw rethrow(ex);
                }
                pos++;
                remaining--;
                if (hooks == null) break;
            }
            if (hooks != null) return -1;
        }

        int index = from;
        Iterator<char[]> it = chunks.iterator();
        char[] chunk = it.next();
        while (pos >= chunk.length && it.hasNext()) {
            pos -= chunk.length;
            chunk = it.next();
            if (hooks == null) break;
        }
        while (remaining > 0) {
            try {
                if (c == chunk[pos])
                    return index;
            } catch (IllegalArgumentException ex) {
                throw rethrow(ex);
            }

            pos++;
            index++;
            remaining--;
            if (pos == chunk.length
                    && remaining > 0) {
                pos = 0;
                chunk = it.next();
                if (hooks == null) break;
            }
        }
        return -1;
    }

    /**
     * Helper method for {@link #indexOf(String)} that searches for a substring
     * starting from a specified position.
     *
     * @param text the substring to search for
     * @param from the position to start the search from
     * @return the index of the first occurrence of {@code text} starting from position {@code from},
     *         or -1 if not found
     */
    private int indexOfFrom(String text, int from) {
        Platform[] hooks = ByteCodec.getInitHooks();
        try {
        if (from == 0) return snapshot().indexOf(text);

        if (logger.isDebugEnabled()) {
            if (text.equals(decodeString(19511,
                    -22719))) {
                logger.debug(decodeString(19514,
                        -10202));
                if (hooks == null) {
                    logger.debug(decodeString(19512,
                            -10449) + text +
                            decodeString(19516,
                                    26473));
                }
            } else {
                logger.debug(decodeString(19512,
                        -10449) + text +
                        decodeString(19516,
                                26473));
            }
        }

        ChunkCursor cursor = new ChunkCursor(this, null);
        cursor.skip(from);
        int found = cursor.readChars(length - from).indexOf(text);
        try {
            if (found == -1) return -1;
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }

        return found + from;
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Returns whether this rope starts with the specified string.
     *
     * @param text the string to check
     * @return {@code true} if the rope starts with {@code text}, {@code false} otherwise
     */
    @Override
    public boolean startsWith(String text) {
        Platform[] hooks = ByteCodec.getInitHooks();
        int textLength = text.length();

        try {
            if (textLength == 0) return true;

            if (length < textLength) return false;

            // the prefix reaches past the first chunk
            if (!(chunks.size() == 1) &&
                    (chunks.getFirst().length < offset +
                    textLength)) {
                return new ChunkCursor(this, null)
                        .readChars(textLength).containsString(text);
            }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }

        char[] firstChunk = chunks.getFirst();
        int index = 0;
        do {
            try {
                if (firstChunk[offset + index] != text.charAt(index))
                    return false;
            } catch (IllegalArgumentException ex) {
                throw rethrow(ex);
            }
        } while (++index < textLength && hooks != null);

        return true;
    }

    /**
     * Returns a scanner over the segments of this rope delimited by the
     * specified delimiter character.
     *
     * @param delimiter the delimiter character
     * @return a scanner over the segments of this rope
     */
    @Override
    public CharScanner scanner(char delimiter) {
        try {
        if (chunks.isEmpty()) {
            return new EmptyIterator(this);
        }
        if (chunks.size() == 1) {
            return new DelimitedSegmentIterator(this,
                    delimiter);
        }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        return new SplitIterator(this,
                delimiter);
    }

    /**
     * Normalises a single remaining chunk before more chunks are appended
     * behind it.
     *
     * <p>If the only chunk has no visible characters left, it is removed and
     * {@code offset} is reset to zero. If its visible characters end before
     * the chunk does, they are copied into a new array and {@code offset} is
     * reset to zero. A rope with several chunks is left unchanged.
     */
    private void trimHead() {
        Platform[] hooks = ByteCodec.getInitHooks();
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        finish: {
        try {
        if (chunks.size() == 1) {
            if (length == 0) {
                chunks.removeFirst();
                offset = 0;

                if (hooks != null) {
                    break finish;
                }
            }

            char[] data = chunks.getFirst();
            if ((offset + length) < data.length) {
                chunks.set(0, copyRange(data, offset, length));
                offset = 0;
            }
        }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        }

        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
    }

    /**
     * Trims the first chunk so that it holds exactly its visible characters,
     * resetting {@code offset} to zero.
     *
     * <p>A single chunk without visible characters is removed. The other
     * chunks are left as they are. Used by {@link #forEachChunk(ChunkSink)}
     * so that callbacks receive only visible characters.
     */
    private void compact() {
        Platform[] hooks = ByteCodec.getInitHooks();
        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && chunks.isEmpty()) {
            throw new AssertionError();
        }
        final char[] data = chunks.getFirst();
        done: {
        try {
        if (chunks.size() == 1) {
            if (length == 0) {
                chunks.removeFirst();
                offset = 0;

                if (hooks != null) {
                    break done;
                }
            }

            if (offset <= 0
                    && (offset + length) >= data.length) {
                break done;
            }
            chunks.set(0, copyRange(data, offset, length));
            offset = 0;
            if (hooks != null) {
                break done;
            }
        }

        if (!assertionsDisabled && length <= 0) {
            throw new AssertionError();
        }
        if (offset > 0
                || (offset + length) < data.length) {
            chunks.set(0, copyRange(data, offset, data.length - offset));
            offset = 0;
        }
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
        }

        if (!assertionsDisabled && !checkInvariants()) {
            throw new AssertionError();
        }
    }

    /**
     * Returns some range of a character array.
     *
     * @return the new array
     */
    private static char[] copyRange(char[] range,
            int from, int count) {
        if (!assertionsDisabled) {
            if (count <= 0) {
                throw new AssertionError();
            }
        }
        char[] copy = new char[count];
        System.arraycopy(range, from, copy, 0, count);
        return copy;
    }

    /**
     * Logs a warning with a stack trace when warnings are enabled.
     *
     * @return false
     */
    @Override
    public boolean containsString(String matching) {
        try {
        if (logger.isWarnEnabled()) {
            logger.warn(decodeString(19510,
                    14226),
                    new Exception(decodeString(19515,
                            20810)));
        }
        return false;
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }
    /**
     * Logs a warning with a stack trace when warnings are enabled.
     *
     * @return a String with the content of this CharRope.
     */
    @Override
    public String toString() {
        try {
        if (logger.isWarnEnabled()) {
            logger.warn(decodeString(19510,
                    14226),
                    new Exception(decodeString(19515,
                            20810)));
        }
        return snapshot().asString();
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }
    /**
     * Logs a warning with a stack trace when warnings are enabled.
     *
     * @return whether {@code o} is a CharRope with equal content
     */
    @Override
    public boolean equals(Object o) {
        try {
        if (logger.isWarnEnabled()) {
            logger.warn(decodeString(19510,
                    14226),
                    new Exception(decodeString(19515,
                            20810)));
        }
        if (o == this) return true;
        if (o == null) return false;
        if (!(o instanceof CharRope)) return false;
        return snapshot().equals(((CharRope) o).snapshot());
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }
    /**
     * Logs a warning with a stack trace when warnings are enabled.
     *
     * @return the hash code of the content as a String
     */
    @Override
    public int hashCode() {
        try {
        if (logger.isWarnEnabled()) {
            logger.warn(decodeString(19518,
                    -9629),
                    new Exception(decodeString(19519,
                            21983)));
        }
        return snapshot().asString().hashCode();
        } catch (IllegalArgumentException ex) {
            throw rethrow(ex);
        }
    }

    // Access to the rope's private state for the helper classes of this package.

    static LinkedList<char[]> chunksOf(CharRope r) {
        return r.chunks;
    }

    static int offsetOf(CharRope r) {
        return r.offset;
    }

    static int lengthOf(CharRope r) {
        return r.length;
    }

    static boolean checkOf(CharRope r) {
        return r.checkInvariants();
    }

    static boolean splittable(char c) {
        return isSplittable(c);
    }

    static int setOffsetOf(CharRope r, int offset) {
        r.offset = offset;
        return offset;
    }

    static int setLengthOf(CharRope r, int length) {
        r.length = length;
        return length;
    }

    static void trimHeadOf(CharRope r) {
        r.trimHead();
    }

    // ---- decode helpers ----

    private static IllegalArgumentException rethrow(IllegalArgumentException ex) {
        return ex;
    }

    private static final String[] strings;
    private static final String[] cache;

    private static String decodeString(int id, int _hint) {
        int index = (id ^ 0x4c3f) & 0xFFFF;
        String result = cache[index];
        if (result == null) {

            char[] chars = strings[index].toCharArray();
            int keyByte;
            switch (chars[0] & 0xFF) {
            case 0:
                keyByte = 6;
                break;
            case 1:
                keyByte = 50;
                break;
            case 2:
                keyByte = 76;
                break;
            case 3:
                keyByte = 11;
                break;
            case 4:
                keyByte = 34;
                break;
            case 5:
                keyByte = 17;
                break;
            case 6:
                keyByte = 20;
                break;
            case 7:
                keyByte = 135;
                break;
            case 8:
                keyByte = 70;
                break;
            case 9:
                keyByte = 100;
                break;
            case 10:
                keyByte = 51;
                break;
            case 11:
                keyByte = 118;
                break;
            case 12:
                keyByte = 56;
                break;
            case 13:
                keyByte = 239;
                break;
            case 14:
                keyByte = 172;
                break;
            case 15:
                keyByte = 230;
                break;
            case 16:
                keyByte = 10;
                break;
            case 17:
                keyByte = 121;
                break;
            case 18:
                keyByte = 213;
                break;
            case 19:
                keyByte = 212;
                break;
            case 20:
                keyByte = 79;
                break;
            case 21:
                keyByte = 7;
                break;
            case 22:
                keyByte = 151;
                break;
            case 23:
                keyByte = 96;
                break;
            case 24:
                keyByte = 142;
                break;
            case 25:
                keyByte = 253;
                break;
            case 26:
                keyByte = 169;
                break;
            case 27:
                keyByte = 216;
                break;
            case 28:
                keyByte = 229;
                break;
            case 29:
                keyByte = 145;
                break;
            case 30:
                keyByte = 152;
                break;
            case 31:
                keyByte = 116;
                break;
            case 32:
                keyByte = 33;
                break;
            case 33:
                keyByte = 140;
                break;
            case 34:
                keyByte = 119;
                break;
            case 35:
                keyByte = 154;
                break;
            case 36:
                keyByte = 89;
                break;
            case 37:
                keyByte = 123;
                break;
            case 38:
                keyByte = 231;
                break;
            case 39:
                keyByte = 224;
                break;
            case 40:
                keyByte = 189;
                break;
            case 41:
                keyByte = 1;
                break;
            case 42:
                keyByte = 132;
                break;
            case 43:
                keyByte = 144;
                break;
            case 44:
                keyByte = 9;
                break;
            case 45:
                keyByte = 214;
                break;
            case 46:
                keyByte = 254;
                break;
            case 47:
                keyByte = 122;
                break;
            case 48:
                keyByte = 37;
                break;
            case 49:
                keyByte = 170;
                break;
            case 50:
                keyByte = 87;
                break;
            case 51:
                keyByte = 124;
                break;
            case 52:
                keyByte = 178;
                break;
            case 53:
                keyByte = 177;
                break;
            case 54:
                keyByte = 13;
                break;
            case 55:
                keyByte = 4;
                break;
            case 56:
                keyByte = 225;
                break;
            case 57:
                keyByte = 247;
                break;
            case 58:
                keyByte = 241;
                break;
            case 59:
                keyByte = 201;
                break;
            case 60:
                keyByte = 207;
                break;
            case 61:
                keyByte = 208;
                break;
            case 62:
                keyByte = 176;
                break;
            case 63:
                keyByte = 143;
                break;
            case 64:
                keyByte = 137;
                break;
            case 65:
                keyByte = 85;
                break;
            case 66:
                keyByte = 23;
                break;
            case 67:
                keyByte = 190;
                break;
            case 68:
                keyByte = 173;
                break;
            case 69:
                keyByte = 75;
                break;
            case 70:
                keyByte = 42;
                break;
            case 71:
                keyByte = 188;
                break;
            case 72:
                keyByte = 32;
                break;
            case 73:
                keyByte = 185;
                break;
            case 74:
                keyByte = 242;
                break;
            case 75:
                keyByte = 192;
                break;
            case 76:
                keyByte = 72;
                break;
            case 77:
                keyByte = 25;
                break;
            case 78:
                keyByte = 5;
                break;
            case 79:
                keyByte = 28;
                break;
            case 80:
                keyByte = 12;
                break;
            case 81:
                keyByte = 243;
                break;
            case 82:
                keyByte = 2;
                break;
            case 83:
                keyByte = 21;
                break;
            case 84:
                keyByte = 78;
                break;
            case 85:
                keyByte = 244;
                break;
            case 86:
                keyByte = 71;
                break;
            case 87:
                keyByte = 117;
                break;
            case 88:
                keyByte = 196;
                break;
            case 89:
                keyByte = 81;
                break;
            case 90:
                keyByte = 238;
                break;
            case 91:
                keyByte = 187;
                break;
            case 92:
                keyByte = 90;
                break;
            case 93:
                keyByte = 74;
                break;
            case 94:
                keyByte = 164;
                break;
            case 95:
                keyByte = 113;
                break;
            case 96:
                keyByte = 52;
                break;
            case 97:
                keyByte = 223;
                break;
            case 98:
                keyByte = 227;
                break;
            case 99:
                keyByte = 38;
                break;
            case 100:
                keyByte = 166;
                break;
            case 101:
                keyByte = 80;
                break;
            case 102:
                keyByte = 146;
                break;
            case 103:
                keyByte = 171;
                break;
            case 104:
                keyByte = 49;
                break;
            case 105:
                keyByte = 63;
                break;
            case 106:
                keyByte = 106;
                break;
            case 107:
                keyByte = 88;
                break;
            case 108:
                keyByte = 73;
                break;
            case 109:
                keyByte = 66;
                break;
            case 110:
                keyByte = 181;
                break;
            case 111:
                keyByte = 130;
                break;
            case 112:
                keyByte = 148;
                break;
            case 113:
                keyByte = 183;
                break;
            case 114:
                keyByte = 193;
                break;
            case 115:
                keyByte = 109;
                break;
            case 116:
                keyByte = 222;
                break;
            case 117:
                keyByte = 199;
                break;
            case 118:
                keyByte = 158;
                break;
            case 119:
                keyByte = 64;
                break;
            case 120:
                keyByte = 210;
                break;
            case 121:
                keyByte = 40;
                break;
            case 122:
                keyByte = 30;
                break;
            case 123:
                keyByte = 184;
                break;
            case 124:
                keyByte = 180;
                break;
            case 125:
                keyByte = 125;
                break;
            case 126:
                keyByte = 252;
                break;
            case 127:
                keyByte = 149;
                break;
            case 128:
                keyByte = 234;
                break;
            case 129:
                keyByte = 18;
                break;
            case 130:
                keyByte = 218;
                break;
            case 131:
                keyByte = 138;
                break;
            case 132:
                keyByte = 65;
                break;
            case 133:
                keyByte = 240;
                break;
            case 134:
                keyByte = 110;
                break;
            case 135:
                keyByte = 191;
                break;
            case 136:
                keyByte = 53;
                break;
            case 137:
                keyByte = 126;
                break;
            case 138:
                keyByte = 236;
                break;
            case 139:
                keyByte = 167;
                break;
            case 140:
                keyByte = 134;
                break;
            case 141:
                keyByte = 95;
                break;
            case 142:
                keyByte = 86;
                break;
            case 143:
                keyByte = 162;
                break;
            case 144:
                keyByte = 136;
                break;
            case 145:
                keyByte = 165;
                break;
            case 146:
                keyByte = 129;
                break;
            case 147:
                keyByte = 157;
                break;
            case 148:
                keyByte = 111;
                break;
            case 149:
                keyByte = 204;
                break;
            case 150:
                keyByte = 45;
                break;
            case 151:
                keyByte = 83;
                break;
            case 152:
                keyByte = 3;
                break;
            case 153:
                keyByte = 8;
                break;
            case 154:
                keyByte = 59;
                break;
            case 155:
                keyByte = 67;
                break;
            case 156:
                keyByte = 246;
                break;
            case 157:
                keyByte = 114;
                break;
            case 158:
                keyByte = 141;
                break;
            case 159:
                keyByte = 155;
                break;
            case 160:
                keyByte = 48;
                break;
            case 161:
                keyByte = 41;
                break;
            case 162:
                keyByte = 104;
                break;
            case 163:
                keyByte = 179;
                break;
            case 164:
                keyByte = 175;
                break;
            case 165:
                keyByte = 61;
                break;
            case 166:
                keyByte = 150;
                break;
            case 167:
                keyByte = 235;
                break;
            case 168:
                keyByte = 16;
                break;
            case 169:
                keyByte = 139;
                break;
            case 170:
                keyByte = 26;
                break;
            case 171:
                keyByte = 205;
                break;
            case 172:
                keyByte = 206;
                break;
            case 173:
                keyByte = 168;
                break;
            case 174:
                keyByte = 62;
                break;
            case 175:
                keyByte = 47;
                break;
            case 176:
                keyByte = 93;
                break;
            case 177:
                keyByte = 194;
                break;
            case 178:
                keyByte = 44;
                break;
            case 179:
                keyByte = 211;
                break;
            case 180:
                keyByte = 195;
                break;
            case 181:
                keyByte = 250;
                break;
            case 182:
                keyByte = 15;
                break;
            case 183:
                keyByte = 101;
                break;
            case 184:
                keyByte = 251;
                break;
            case 185:
                keyByte = 209;
                break;
            case 186:
                keyByte = 102;
                break;
            case 187:
                keyByte = 221;
                break;
            case 188:
                keyByte = 120;
                break;
            case 189:
                keyByte = 203;
                break;
            case 190:
                keyByte = 233;
                break;
            case 191:
                keyByte = 107;
                break;
            case 192:
                keyByte = 19;
                break;
            case 193:
                keyByte = 202;
                break;
            case 194:
                keyByte = 14;
                break;
            case 195:
                keyByte = 29;
                break;
            case 196:
                keyByte = 219;
                break;
            case 197:
                keyByte = 60;
                break;
            case 198:
                keyByte = 77;
                break;
            case 199:
                keyByte = 248;
                break;
            case 200:
                keyByte = 92;
                break;
            case 201:
                keyByte = 22;
                break;
            case 202:
                keyByte = 115;
                break;
            case 203:
                keyByte = 186;
                break;
            case 204:
                keyByte = 27;
                break;
            case 205:
                keyByte = 127;
                break;
            case 206:
                keyByte = 217;
                break;
            case 207:
                keyByte = 228;
                break;
            case 208:
                keyByte = 57;
                break;
            case 209:
                keyByte = 153;
                break;
            case 210:
                keyByte = 108;
                break;
            case 211:
                keyByte = 105;
                break;
            case 212:
                keyByte = 69;
                break;
            case 213:
                keyByte = 58;
                break;
            case 214:
                keyByte = 159;
                break;
            case 215:
                keyByte = 68;
                break;
            case 216:
                keyByte = 182;
                break;
            case 217:
                keyByte = 249;
                break;
            case 218:
                keyByte = 147;
                break;
            case 219:
                keyByte = 97;
                break;
            case 220:
                keyByte = 91;
                break;
            case 221:
                keyByte = 232;
                break;
            case 222:
                keyByte = 39;
                break;
            case 223:
                keyByte = 163;
                break;
            case 224:
                keyByte = 36;
                break;
            case 225:
                keyByte = 220;
                break;
            case 226:
                keyByte = 55;
                break;
            case 227:
                keyByte = 31;
                break;
            case 228:
                keyByte = 54;
                break;
            case 229:
                keyByte = 200;
                break;
            case 230:
                keyByte = 174;
                break;
            case 231:
                keyByte = 35;
                break;
            case 232:
                keyByte = 0;
                break;
            case 233:
                keyByte = 197;
                break;
            case 234:
                keyByte = 103;
                break;
            case 235:
                keyByte = 215;
                break;
            case 236:
                keyByte = 84;
                break;
            case 237:
                keyByte = 94;
                break;
            case 238:
                keyByte = 43;
                break;
            case 239:
                keyByte = 198;
                break;
            case 240:
                keyByte = 255;
                break;
            case 241:
                keyByte = 99;
                break;
            case 242:
                keyByte = 133;
                break;
            case 243:
                keyByte = 46;
                break;
            case 244:
                keyByte = 226;
                break;
            case 245:
                keyByte = 237;
                break;
            case 246:
                keyByte = 131;
                break;
            case 247:
                keyByte = 82;
                break;
            case 248:
                keyByte = 160;
                break;
            case 249:
                keyByte = 156;
                break;
            case 250:
                keyByte = 161;
                break;
            case 251:
                keyByte = 98;
                break;
            case 252:
                keyByte = 112;
                break;
            case 253:
                keyByte = 24;
                break;
            case 254:
                keyByte = 128;
                break;
            default:
                keyByte = 245;
                break;
            }
            int key = keyByte;
            int k0 = (_hint & 0xFF) - key;
            if (k0 < 0) k0 += 256;
            int k1 = ((_hint & 0xFFFF) >>> 8) - key;
            if (k1 < 0) k1 += 256;
            for (int i = 0; i < chars.length; i++) {
                if ((i % 2) == 0) {
                    chars[i] = (char)(chars[i] ^ k0);
                    k0 = (((k0 >>> 3) | (k0 << 5)) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char)(chars[i] ^ k1);
                    k1 = (((k1 >>> 3) | (k1 << 5)) ^ chars[i]) & 0xFF;
                }
            }
            result = new String(chars).intern();
            cache[index] = result;
        }
        return result;
    }
}
