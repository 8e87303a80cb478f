package com.soldanor.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The byte forms of the field values as the encoders read them.
 */
class ValueCodecsTest {

    private static String ascii(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    @Test
    void numbersRenderAsTheirDecimalDigits() {
        assertEquals("305", ascii(new NumberSource(305).getBytes()));
        assertEquals("-42", ascii(new NumberSource(-42).getRawBytes()));
        assertEquals("0", new NumberSource(0).asText());
        assertEquals(new NumberSource("17"), new NumberSource(17));
        assertTrue(new NumberSource("").isDirty());
    }

    @Test
    void stringsEscapeSeparatorsAndNonAsciiAndDoubleALeadingMarker() {
        assertEquals("$$a\\u007Cb", ascii(new StringSource("$a|b").getRawBytes()));
        assertEquals("caf\\u00E9", ByteCodec.toAsciiString("caf\u00e9"));
        assertEquals("#x", ByteCodec.toAsciiString("#x"));
        assertFalse(ByteCodec.canEncodeAscii("caf\u00e9"));
    }

    @Test
    void percentEncodingEscapesValuesWhileFieldStringsFailWithTheCommandEncoder() {
        assertEquals("a%2Cb%25", ByteCodec.percentEncode("a,b%"));
        // the field-string form reads CommandEncoder.separator, and CommandEncoder's hidden op codes fail its initialisation
        assertThrows(LinkageError.class, () -> new StringBytes("a|b", null).getBytes());
        // so does the encoders' ByteWriter, whose pool settings are hidden
        assertThrows(LinkageError.class, () -> new ByteWriter(8));
    }

    @Test
    void byteValuesAreEscapedOnlyWhenNeeded() {
        byte[] plain = "abc".getBytes(StandardCharsets.US_ASCII);
        assertSame(plain, new ByteArraySource(plain).getRawBytes());
        assertEquals("##\\u0001", ascii(new ByteArraySource(new byte[] {'#', 1}).getRawBytes()));

        ByteBuffer buffer = ByteBuffer.wrap("xyz".getBytes(StandardCharsets.US_ASCII));
        BufferBytes value = new BufferBytes(buffer);
        assertArrayEquals("xyz".getBytes(StandardCharsets.US_ASCII), value.getBytes());
        assertFalse(value.isDirty());
        assertEquals(0, buffer.position());
    }
}
