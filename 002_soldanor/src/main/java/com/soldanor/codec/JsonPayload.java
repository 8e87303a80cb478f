/*
 * Keeps JSON text as encoded bytes and as a parsed tree. The constructor encodes the content with
 * PercentEscaper, stores the result for getBytes, and then calls parseTree. getTree either returns
 * the stored tree or rethrows the stored parse failure.
 */
package com.soldanor.codec;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * JSON content, kept both as encoded bytes and as a parsed tree.
 */
public final class JsonPayload extends JsonValue {
    
    @Override
    public byte[] getRawBytes() {
        return super.getRawBytes();
    }
    
    @Override
    public byte[] getBytes() {
        // Returns the array encoded once in the constructor, not the raw bytes from the
        // superclass.
        return cachedBytes;
    }

    public JsonPayload(String content) {
        super(content);
        this.cachedBytes = PercentEscaper.encodeString(content, true);
        
        parseTree(content);
    }

    @Override
    public JsonNode getTree() throws JsonProcessingException {
        if (tree != null) {
            return tree;
        }

        // A JsonProcessingException is rethrown as is, so callers can catch the checked type; any
        // other failure is wrapped unchecked.
        if (parseError instanceof JsonProcessingException) {
            throw unwrapJson((JsonProcessingException) parseError);
        }
        throw new RuntimeException(errorMessage2, parseError);
    }

    /**
     * Return {@code t}.
     */
    private static JsonProcessingException unwrapJson(JsonProcessingException t) {
        return t;
    }

    private final static String errorMessage2 = decode("".toCharArray());

    // XOR-decodes the characters in place with a key cycling over seven values
    private static String decode(char[] chars) {
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 49;
                    break;
                case 4:
                    key = 92;
                    break;
                case 5:
                    key = 117;
                    break;
                default:
                    key = 25;
                    break;
            }
            // Each char is XORed with 93 ^ key; for example, index 8 uses key 81 because 8 % 7 =
            // 1.
            chars[index] = (char) (chars[index] ^ (93 ^ key));
            index++;
        } while (index < chars.length);
        // Interning shares the decoded string with equal literals.
        return new String(chars).intern();
    }
}
