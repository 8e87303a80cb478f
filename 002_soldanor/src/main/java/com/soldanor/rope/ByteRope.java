package com.soldanor.rope;

import com.soldanor.codec.CharRope;

import java.nio.charset.CharacterCodingException;

/**
 * A byte sequence that can be populated and consumed incrementally.
 *
 * <p>The implementation consists in a circular linked list of segments.
 * Small appended sequences are copied into growable chunks, larger ones
 * are kept as they are.</p>
 *
 * @see CharRope
 */
public final class ByteRope implements ByteSequence {

    private static final int INITIAL_CHUNK_SIZE = 50;

    private static final int COMPACT_THRESHOLD = 10;

    private static final int MAX_IDLE_SEGMENTS = 1000;

    private static ThreadLocal<GrowableSegment> chunkPool = new ThreadBuffer();

    /** the root of a circular list of {@link ByteSequence} entries */
    private Node root = null;

    /** size of the growable chunks to allocate */
    private int chunkSize = INITIAL_CHUNK_SIZE;

    private void addNode(Flags segment) {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();

        // insert a new node, linking it with the existing nodes, update the root

        Node node = new Node(segment, null);
        if ((root==null)) {
            Node.setNext(node, node); // link to itself
            Node.setPrev(node, node); // link to itself
        } else {
            Node.setNext(node, root); // link to the old root
            Node.setPrev(node, Node.getPrev(root)); // link to the old tail
            Node.setNext(Node.getPrev(node), node); // old tail updated
            Node.setPrev(root, node); // old root updated
        }
        root = node;
        length += segment.getLength();
        nodeCount++;

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
    }

    private void removeNode(Node node) {
        // remove a node, unlink it from the existing nodes, update the root

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        if (!assertionsDisabled && !containsNode(node)) throw new AssertionError();

        length -= Node.getFlags(node).getLength();
        nodeCount--;
        if (root==node) {
            if (Node.getNext(node)==node) {
                // it was the last element
                if (!assertionsDisabled && length!=0) throw new AssertionError();
                if (!assertionsDisabled && nodeCount!=0) throw new AssertionError();
                root = null;
            } else {
                root = Node.getNext(node);
            }
        } else {
            if (!assertionsDisabled && root==null) throw new AssertionError();
        }
        Node.setPrev(Node.getNext(node),Node.getPrev(node)); // update the following node
        Node.setNext(Node.getPrev(node),Node.getNext(node)); // update the previous node

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
    }

    /** just like {@code addNode}, but we know that the list is empty */
    private void attachRoot(Node node) {
        // just link the node to the existing nodes and update the root

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        if (!assertionsDisabled && root!=null) throw new AssertionError();
        if (!assertionsDisabled && (Node.getNext(node)!=node || Node.getPrev(node)!=node)) throw new AssertionError();

        // the links are already done

        root = node;
        length += Node.getFlags(node).getLength();
        nodeCount++;

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
    }

    private boolean containsNode(Node node) {
        if ((root==null)) {
            return false;
        }
        if (root==node) {
            return true;
        }
        for (Node ptr=Node.getNext(root); ptr!=root; ptr=Node.getNext(ptr)) {
            if (ptr==node) {
                return true;
            }
        }
        return false;
    }

    private boolean checkInvariants() {
        if ((root==null)) {
            if (!assertionsDisabled && (length!=0 || nodeCount!=0)) throw new AssertionError();
            return true;
        }
        if (!assertionsDisabled && (length<=0 || nodeCount<=0)) throw new AssertionError();

        int refLength = 0;
        Node ptr = root;
        int count = 0;
        for ( ; count<nodeCount; count++) {
            if (!assertionsDisabled && ptr==null) throw new AssertionError();
            if (!assertionsDisabled && count!=0 && ptr==root) throw new AssertionError();
            if (!assertionsDisabled && (Node.getNext(Node.getPrev(ptr)) != ptr || Node.getPrev(Node.getNext(ptr)) != ptr)) throw new AssertionError();
            if (!assertionsDisabled && Node.getFlags(ptr).isEmpty()) throw new AssertionError();
            refLength += Node.getFlags(ptr).getLength();
            ptr = Node.getNext(ptr);
        }
        if (!assertionsDisabled && ptr != root) throw new AssertionError();
        if (!assertionsDisabled && refLength != length) throw new AssertionError();

        return true;
    }

    @Override
    public void release() {
        checkInvariants();

        if (root!=null) {
            Node node = root;
            do {
                Node.getFlags(node).release();
                node = Node.getNext(node);
            } while (node!=root);
        }
    }

    /** the total number of bytes in the rope */
    private int length = 0;

    /**
     * How many nodes are there in the {@literal root} linked list.
     */
    private int nodeCount = 0;

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        String[] initBuff = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0: key = 68; break;
                    case 1: key = 75; break;
                    case 2: key = 52; break;
                    case 3: key = 10; break;
                    case 4: key = 29; break;
                    case 5: key = 101; break;
                    default: key = 99; break;
                }
                chars[k] = (char) (chars[k] ^ (7 ^ key));
                k++;
            } while (k < chars.length);
            initBuff[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        encodedStrings = initBuff;
        decodedStrings = new String[2];
    }
    private static String decryptString(int i, int j) {
        i ^= 0xFFFFAE94;
        int v = i & 0xFFFF;
        String result;
        if ((result=decodedStrings[v])==null) {
            // decode the string on first use
            char[] chars = encodedStrings[v].toCharArray();
            int step;
            switch (chars[0]&0xFF) {
                case 0: step = 11; break;
                case 1: step = 207; break;
                case 2: step = 135; break;
                case 3: step = 155; break;
                case 4: step = 67; break;
                case 5: step = 19; break;
                case 6: step = 10; break;
                case 7: step = 30; break;
                case 8: step = 222; break;
                case 9: step = 90; break;
                case 10: step = 115; break;
                case 11: step = 73; break;
                case 12: step = 149; break;
                case 13: step = 231; break;
                case 14: step = 191; break;
                case 15: step = 6; break;
                case 16: step = 52; break;
                case 17: step = 58; break;
                case 18: step = 134; break;
                case 19: step = 157; break;
                case 20: step = 228; break;
                case 21: step = 20; break;
                case 22: step = 66; break;
                case 23: step = 127; break;
                case 24: step = 61; break;
                case 25: step = 152; break;
                case 26: step = 87; break;
                case 27: step = 113; break;
                case 28: step = 38; break;
                case 29: step = 250; break;
                case 30: step = 225; break;
                case 31: step = 156; break;
                case 32: step = 248; break;
                case 33: step = 187; break;
                case 34: step = 182; break;
                case 35: step = 78; break;
                case 36: step = 13; break;
                case 37: step = 162; break;
                case 38: step = 249; break;
                case 39: step = 124; break;
                case 40: step = 139; break;
                case 41: step = 4; break;
                case 42: step = 185; break;
                case 43: step = 15; break;
                case 44: step = 215; break;
                case 45: step = 192; break;
                case 46: step = 216; break;
                case 47: step = 140; break;
                case 48: step = 7; break;
                case 49: step = 76; break;
                case 50: step = 56; break;
                case 51: step = 121; break;
                case 52: step = 208; break;
                case 53: step = 181; break;
                case 54: step = 100; break;
                case 55: step = 111; break;
                case 56: step = 237; break;
                case 57: step = 34; break;
                case 58: step = 169; break;
                case 59: step = 130; break;
                case 60: step = 194; break;
                case 61: step = 230; break;
                case 62: step = 190; break;
                case 63: step = 126; break;
                case 64: step = 217; break;
                case 65: step = 175; break;
                case 66: step = 167; break;
                case 67: step = 79; break;
                case 68: step = 5; break;
                case 69: step = 69; break;
                case 70: step = 209; break;
                case 71: step = 144; break;
                case 72: step = 114; break;
                case 73: step = 254; break;
                case 74: step = 141; break;
                case 75: step = 68; break;
                case 76: step = 204; break;
                case 77: step = 46; break;
                case 78: step = 29; break;
                case 79: step = 53; break;
                case 80: step = 47; break;
                case 81: step = 210; break;
                case 82: step = 178; break;
                case 83: step = 176; break;
                case 84: step = 159; break;
                case 85: step = 71; break;
                case 86: step = 224; break;
                case 87: step = 201; break;
                case 88: step = 160; break;
                case 89: step = 161; break;
                case 90: step = 133; break;
                case 91: step = 33; break;
                case 92: step = 2; break;
                case 93: step = 59; break;
                case 94: step = 86; break;
                case 95: step = 44; break;
                case 96: step = 129; break;
                case 97: step = 94; break;
                case 98: step = 221; break;
                case 99: step = 168; break;
                case 100: step = 255; break;
                case 101: step = 70; break;
                case 102: step = 117; break;
                case 103: step = 211; break;
                case 104: step = 104; break;
                case 105: step = 146; break;
                case 106: step = 128; break;
                case 107: step = 64; break;
                case 108: step = 198; break;
                case 109: step = 240; break;
                case 110: step = 188; break;
                case 111: step = 166; break;
                case 112: step = 62; break;
                case 113: step = 63; break;
                case 114: step = 213; break;
                case 115: step = 36; break;
                case 116: step = 220; break;
                case 117: step = 136; break;
                case 118: step = 177; break;
                case 119: step = 174; break;
                case 120: step = 245; break;
                case 121: step = 184; break;
                case 122: step = 39; break;
                case 123: step = 9; break;
                case 124: step = 105; break;
                case 125: step = 196; break;
                case 126: step = 75; break;
                case 127: step = 92; break;
                case 128: step = 179; break;
                case 129: step = 253; break;
                case 130: step = 25; break;
                case 131: step = 95; break;
                case 132: step = 234; break;
                case 133: step = 170; break;
                case 134: step = 40; break;
                case 135: step = 35; break;
                case 136: step = 206; break;
                case 137: step = 49; break;
                case 138: step = 12; break;
                case 139: step = 27; break;
                case 140: step = 118; break;
                case 141: step = 180; break;
                case 142: step = 243; break;
                case 143: step = 83; break;
                case 144: step = 80; break;
                case 145: step = 102; break;
                case 146: step = 14; break;
                case 147: step = 41; break;
                case 148: step = 227; break;
                case 149: step = 239; break;
                case 150: step = 131; break;
                case 151: step = 3; break;
                case 152: step = 193; break;
                case 153: step = 236; break;
                case 154: step = 16; break;
                case 155: step = 247; break;
                case 156: step = 37; break;
                case 157: step = 173; break;
                case 158: step = 137; break;
                case 159: step = 151; break;
                case 160: step = 108; break;
                case 161: step = 242; break;
                case 162: step = 57; break;
                case 163: step = 172; break;
                case 164: step = 31; break;
                case 165: step = 103; break;
                case 166: step = 18; break;
                case 167: step = 60; break;
                case 168: step = 183; break;
                case 169: step = 122; break;
                case 170: step = 51; break;
                case 171: step = 98; break;
                case 172: step = 93; break;
                case 173: step = 125; break;
                case 174: step = 116; break;
                case 175: step = 219; break;
                case 176: step = 164; break;
                case 177: step = 212; break;
                case 178: step = 88; break;
                case 179: step = 223; break;
                case 180: step = 32; break;
                case 181: step = 22; break;
                case 182: step = 42; break;
                case 183: step = 65; break;
                case 184: step = 232; break;
                case 185: step = 165; break;
                case 186: step = 195; break;
                case 187: step = 96; break;
                case 188: step = 112; break;
                case 189: step = 50; break;
                case 190: step = 119; break;
                case 191: step = 85; break;
                case 192: step = 82; break;
                case 193: step = 203; break;
                case 194: step = 55; break;
                case 195: step = 48; break;
                case 196: step = 45; break;
                case 197: step = 99; break;
                case 198: step = 132; break;
                case 199: step = 109; break;
                case 200: step = 8; break;
                case 201: step = 246; break;
                case 202: step = 17; break;
                case 203: step = 91; break;
                case 204: step = 205; break;
                case 205: step = 143; break;
                case 206: step = 199; break;
                case 207: step = 107; break;
                case 208: step = 200; break;
                case 209: step = 123; break;
                case 210: step = 145; break;
                case 211: step = 101; break;
                case 212: step = 163; break;
                case 213: step = 110; break;
                case 214: step = 251; break;
                case 215: step = 154; break;
                case 216: step = 97; break;
                case 217: step = 24; break;
                case 218: step = 233; break;
                case 219: step = 197; break;
                case 220: step = 28; break;
                case 221: step = 186; break;
                case 222: step = 238; break;
                case 223: step = 84; break;
                case 224: step = 81; break;
                case 225: step = 0; break;
                case 226: step = 218; break;
                case 227: step = 148; break;
                case 228: step = 1; break;
                case 229: step = 120; break;
                case 230: step = 142; break;
                case 231: step = 74; break;
                case 232: step = 43; break;
                case 233: step = 171; break;
                case 234: step = 229; break;
                case 235: step = 23; break;
                case 236: step = 158; break;
                case 237: step = 21; break;
                case 238: step = 106; break;
                case 239: step = 54; break;
                case 240: step = 147; break;
                case 241: step = 244; break;
                case 242: step = 189; break;
                case 243: step = 89; break;
                case 244: step = 235; break;
                case 245: step = 72; break;
                case 246: step = 214; break;
                case 247: step = 241; break;
                case 248: step = 226; break;
                case 249: step = 77; break;
                case 250: step = 150; break;
                case 251: step = 138; break;
                case 252: step = 202; break;
                case 253: step = 26; break;
                case 254: step = 153; break;
                default:
                    step = 252;
                    break;
            }
            int increment = j&0xFF;
            increment = (increment - step) & 0xFF;
            int streamKey = (j&0xFFFF)>>>8;
            streamKey = (streamKey - step) & 0xFF;
            for (int k=0; k<chars.length; k++) {
                if (k%2==0) {
                    chars[k] ^= increment;
                    increment = (((increment>>>3) | (increment<<5)) ^ chars[k]) & 0xFF;
                } else {
                    chars[k] ^= streamKey;
                    streamKey = (((streamKey>>>3) | (streamKey<<5)) ^ chars[k]) & 0xFF;
                }
            }
            result = new String(chars).intern();
            decodedStrings[v] = result;
        }
        return result;
    }

    static final boolean assertionsDisabled = !ByteSequence.class.desiredAssertionStatus();

    /**
     * Create a new empty rope.
     */
    public ByteRope() {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
    }

    /** get the node at the "head" of the chain, or null if there is none */
    private Node headNode() {
        if ((root == null)) {
            return null;
        }
        return Node.getPrev(root);
    }

    /**
     * Add the given {@link ArraySegment} byte sequence to this sequence.
     *
     * @param segment the sequence to append
     * @see #appendSegment
     */
    public void append(ArraySegment segment) {
        boolean pooled = appendSegment(segment, true);
        if (!assertionsDisabled && !pooled && !segment.isEmpty()) throw new AssertionError();
    }

    /**
     * Add the given byte sequence to this sequence.
     *
     * @param seq the sequence to append
     * @return true if the given segment itself was linked into the rope
     */
    private boolean appendSegment(Flags seq, boolean shareChunks) {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();

        if (nodeCount>=COMPACT_THRESHOLD) {
            // too many nodes: merge them all in a single segment

            byte[] data = drainBytes(decryptString(-20843, -391));
            if (!assertionsDisabled && !isEmpty()) throw new AssertionError();

            addNode(new ArraySegment(data, null));

            // grow the chunk size
            if (data.length>chunkSize*2) {
                chunkSize = data.length;
            } else {
                chunkSize *= 2;
            }
        }

        if (seq.isEmpty()) {
            if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
            return false;
        }

        if ((root != null) && ((Node.getFlags(root) instanceof GrowableSegment))) {
            // there is a growable chunk, see if there is space
            GrowableSegment tailChunk = (GrowableSegment)Node.getFlags(root);
            if (tailChunk.freeSpace()>=seq.getLength()) {
                length += seq.getLength();
                tailChunk.absorb(seq);
                if (!assertionsDisabled && !seq.isEmpty()) throw new AssertionError();

                if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
                return false;
            }
        }

        if (seq.getLength()<=chunkSize/2) {
            // just copy it to a chunk and add it to this rope
            GrowableSegment chunk = new GrowableSegment(chunkSize);
            chunk.absorb(seq);
            if (!assertionsDisabled && !seq.isEmpty()) throw new AssertionError();
            addNode(chunk);

            if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
            return false;
        }

        if ((seq instanceof ArraySegment) || shareChunks) {
            // just add the segment to this rope as is
            addNode(seq);

            if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
            return true;
        }

        // copy the content into a new array segment
        byte[] data = seq.toBytes();
        addNode(new ArraySegment(data, null));
        if (!assertionsDisabled && !seq.isEmpty()) throw new AssertionError();

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        return false;
    }

    /**
     * Empty the given rope, appending its content to this rope.
     *
     * @param other the rope to empty
     */
    public void moveAllFrom(ByteRope other) {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        if (!assertionsDisabled && !other.checkInvariants()) throw new AssertionError();

        // token is a safety net for catching inconsistencies
        int token = length + other.getLength();

        // read all the nodes
        Node ptr = other.headNode();
        while (!other.isEmpty()) {
            other.removeNode(ptr);
            appendSegment(Node.getFlags(ptr), true);

            ptr = Node.getPrev(ptr);
        }

        if (!assertionsDisabled && length!=token) throw new AssertionError();
        if (!assertionsDisabled && !other.isEmpty()) throw new AssertionError();

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        if (!assertionsDisabled && !other.checkInvariants()) throw new AssertionError();
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public boolean isEmpty() {
        return (length==0);
    }

    @Override
    public byte[] toBytes() {
        return drainBytes(decryptString(-20844, -10226));
    }

    private byte[] drainBytes(String description) {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();

        byte[] result = new byte[length];
        int reference = length;

        int offset = 0;
        Node node = headNode();

        while (!isEmpty()) {
            System.arraycopy(Flags.backingArray(Node.getFlags(node)), Flags.offsetOf(Node.getFlags(node)), result, offset, Node.getFlags(node).getLength());
            offset += Node.getFlags(node).getLength();

            removeNode(node);
            node = Node.getPrev(node);
        }

        if (!assertionsDisabled && offset!=reference) throw new AssertionError();

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        return result;
    }

    @Override
    public byte[] toByteArray() {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();

        byte[] result = new byte[length];
        int reference = length;

        int offset = 0;
        Node ptr = headNode();
        if (ptr != null) {
            do {
                System.arraycopy(Flags.backingArray(Node.getFlags(ptr)), Flags.offsetOf(Node.getFlags(ptr)), result, offset, Node.getFlags(ptr).getLength());
                offset += Node.getFlags(ptr).getLength();
                ptr = Node.getPrev(ptr);
            } while (ptr != headNode());
        }

        if (!assertionsDisabled && offset!=reference) throw new AssertionError();

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        return result;
    }

    @Override
    public Flags coalesceHead(int len) {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();

        Node ptr = headNode();
        if (ptr== null) {
            return ArraySegment.EMPTY;
        } else if (ptr==root) {
            // there is only one node
            return Node.getFlags(ptr);
        } else if (Node.getFlags(ptr).getLength()>=len) {
            // the head node is big enough
            return Node.getFlags(ptr);
        }

        // the head node is not big enough: replace its segment with a larger
        // chunk and absorb the following nodes

        GrowableSegment chunk = new GrowableSegment(len);
        chunk.absorb(Node.getFlags(ptr));
        if (!assertionsDisabled && !Node.getFlags(ptr).isEmpty()) throw new AssertionError();

        // the node doesn't need to move, but we need to change the segment
        Node.setFlags(ptr, chunk);

        // start consolidating
        Node node = Node.getPrev(ptr);
        while (node!=ptr) {
            if (Node.getFlags(node).getLength()<=chunk.freeSpace()) {
                removeNode(node);
                if (!assertionsDisabled && isEmpty()) throw new AssertionError();

                // the bytes move to the head node, which is still in the rope
                int moved = chunk.absorb(Node.getFlags(node));
                length += moved;
                if (!assertionsDisabled && !Node.getFlags(node).isEmpty()) throw new AssertionError();

                node = Node.getPrev(node);
                continue;
            }
            // fill the remaining space and stop
            chunk.absorb(Node.getFlags(node));
            break;
        }

        if (node==ptr) {
            // all the nodes were absorbed
            if (!assertionsDisabled && (Node.getPrev(node)!=node || Node.getNext(node)!=node)) throw new AssertionError();
            if (!assertionsDisabled && root!=node) throw new AssertionError();
        } else {
            if (!assertionsDisabled && root==null) throw new AssertionError();
        }

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        return chunk;
    }

    @Override
    public ByteSequence splitHead(int len) {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        if (!assertionsDisabled && len>length) throw new AssertionError();

        int reference = length - len;
        int len0 = len;

        Node ptr = headNode();
        ByteSequence result = null;
        if (ptr!=null) {
            if (Node.getFlags(ptr).getLength()<len) {
                // collect the head nodes in a new rope
                ByteRope head = new ByteRope();

                while (!isEmpty()) {
                    if (Node.getFlags(ptr).getLength()<=len) {
                        // extract the node and add to the head
                        int nodeLen = Node.getFlags(ptr).getLength();
                        removeNode(ptr);
                        head.appendSegment(Node.getFlags(ptr), true);

                        len -= nodeLen;
                        ptr = Node.getPrev(ptr);
                        continue;
                    }
                    // slice the node
                    ArraySegment slice = (ArraySegment) Node.getFlags(ptr).splitHead(len);
                    length -= len;
                    head.append(slice);
                    len = 0;
                    break;
                }

                result = head;
            } else {
                if (Node.getFlags(ptr).getLength()==len) {
                    // the whole head node is consumed
                    removeNode(ptr);
                    result = Node.getFlags(ptr).splitHead(len);
                } else {
                    result = Node.getFlags(ptr).splitHead(len);
                    length -= len;
                }
                len = 0;
            }
            if (!assertionsDisabled && result.getLength()!=len0) throw new AssertionError();
        }

        if (!assertionsDisabled && len!=0) throw new AssertionError();
        if (!assertionsDisabled && length!=reference) throw new AssertionError();
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        return result;
    }

    @Override
    public void skipBytes(int len) {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
        if (!assertionsDisabled && len>length) throw new AssertionError();

        int reference = length - len;

        Node ptr = headNode();
        while (!isEmpty()) {
            if (Node.getFlags(ptr).getLength()<=len) {
                // drop the whole node
                removeNode(ptr);
                len -= Node.getFlags(ptr).getLength();
                ptr = Node.getPrev(ptr);
                continue;
            }
            // skip the first bytes of the node
            Node.getFlags(ptr).skipBytes(len);
            length -= len;
            len = 0;
            break;
        }

        if (!assertionsDisabled && len!=0) throw new AssertionError();
        if (!assertionsDisabled && length!=reference) throw new AssertionError();
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
    }

    @Override
    public void copyInto(byte[] dst, int dstOffset) {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();

        Node ptr = headNode();
        if (ptr!=null) {
            do {
                Node.getFlags(ptr).copyInto(dst, dstOffset);
                dstOffset += Node.getFlags(ptr).getLength();
                ptr = Node.getPrev(ptr);
            } while (ptr!=headNode());
        }

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
    }

    @Override
    public void writeTo(CharRope dst, boolean drainChunks) throws CharacterCodingException {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();

        Node ptr = headNode();
        if (ptr != null) {
            // per-thread buffer for the bytes left over between nodes
            GrowableSegment extra = chunkPool.get();
            if (!assertionsDisabled && !extra.isEmpty()) throw new AssertionError();
            try {
                // write all the nodes but the root
                while (ptr!=root) {
                    removeNode(ptr);
                    if (!assertionsDisabled && isEmpty()) throw new AssertionError();

                    writeNode(ptr, dst, extra, false);
                    if (!assertionsDisabled && !Node.getFlags(ptr).isEmpty()) throw new AssertionError();

                    ptr = Node.getPrev(ptr);
                }
                if (!assertionsDisabled && ptr!=root) throw new AssertionError();
                if (!assertionsDisabled && nodeCount!=1) throw new AssertionError();

                int reference = Node.getFlags(ptr).getLength();
                removeNode(ptr);
                writeNode(ptr, dst, extra, drainChunks);
                if (!assertionsDisabled && !Node.getFlags(ptr).isEmpty()) throw new AssertionError();

                if (!extra.isEmpty()) {
                    extra.writeTo(dst, drainChunks);
                    if (!extra.isEmpty()) {
                        if (!assertionsDisabled && drainChunks) throw new AssertionError();
                        if (extra.getLength()<=reference) {
                            // give the unwritten bytes back to the last node
                            Flags seq = Node.getFlags(ptr);
                            Flags.setOffset(seq, Flags.offsetOf(seq) - extra.getLength());
                            extra.reset();
                            attachRoot(ptr);
                        } else if (Node.getFlags(ptr) instanceof GrowableSegment) {
                            ((GrowableSegment) Node.getFlags(ptr)).absorb(extra);
                            attachRoot(ptr);
                        }
                    }
                }

                if (!extra.isEmpty()) {
                    boolean consumed = appendSegment(extra, false);
                    if (!assertionsDisabled && consumed) throw new AssertionError();
                }
                if (!assertionsDisabled && !extra.isEmpty()) throw new AssertionError();
            } finally {
                extra.reset();
            }
        }

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
    }

    private void writeNode(Node ptr, CharRope dst, GrowableSegment extra,
            boolean shareChunks) throws CharacterCodingException {
        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();

        final int MAX_BYTES = 20;

        if (!assertionsDisabled && extra.freeSpace()<MAX_BYTES) throw new AssertionError();

        if (!extra.isEmpty()) {
            // complete the pending bytes with the start of the node
            int moved = extra.absorb(Node.getFlags(ptr));
            if (!assertionsDisabled && !Node.getFlags(ptr).isEmpty() && moved<MAX_BYTES) throw new AssertionError();

            if (extra.freeSpace()<MAX_BYTES) {
                extra.writeTo(dst, false);
                if (!assertionsDisabled && extra.freeSpace()<MAX_BYTES) throw new AssertionError();

                if (!extra.isEmpty()) {
                    if (!assertionsDisabled && extra.getLength()>MAX_BYTES) throw new AssertionError();

                    if (!Node.getFlags(ptr).isEmpty()) {
                        if (!assertionsDisabled && moved<MAX_BYTES) throw new AssertionError();

                        // give the unwritten bytes back to the node
                        Flags seq = Node.getFlags(ptr);
                        Flags.setOffset(seq, Flags.offsetOf(seq) - extra.getLength());
                        extra.reset();
                    }
                }
            }
        }

        if (!assertionsDisabled && extra.freeSpace()<MAX_BYTES) throw new AssertionError();

        if (!Node.getFlags(ptr).isEmpty()) {
            if (extra.isEmpty() && shareChunks) {
                // nothing pending, write the node directly
                Node.getFlags(ptr).writeTo(dst, true);
                if (!assertionsDisabled && !Node.getFlags(ptr).isEmpty()) throw new AssertionError();
            } else if (Node.getFlags(ptr).getLength()<extra.freeSpace()-MAX_BYTES) {
                // small enough: keep it in the extra buffer
                extra.absorb(Node.getFlags(ptr));
                if (!assertionsDisabled && !Node.getFlags(ptr).isEmpty()) throw new AssertionError();
                if (!assertionsDisabled && extra.freeSpace()<MAX_BYTES) throw new AssertionError();
            } else {
                // write the node and keep its unwritten tail in the extra buffer
                if (!assertionsDisabled && !extra.isEmpty()) throw new AssertionError();
                Node.getFlags(ptr).writeTo(dst, false);
                extra.absorb(Node.getFlags(ptr));
                if (!assertionsDisabled && !Node.getFlags(ptr).isEmpty()) throw new AssertionError();
                if (!assertionsDisabled && extra.freeSpace()<MAX_BYTES) throw new AssertionError();
            }
        }

        if (!assertionsDisabled && !checkInvariants()) throw new AssertionError();
    }

}
