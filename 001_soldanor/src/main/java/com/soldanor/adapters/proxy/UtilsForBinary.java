package com.soldanor.adapters.proxy;

import java.io.IOException;

/**
 * Binary helpers for the protocol.
 */
public class UtilsForBinary
{
    /**
     * BASE64 encoding of byte values, over java.util.Base64.
     */
    public static class Base64
    {
        /**
         * Option flag: no line breaks in the encoded output.
         */
        public static final int DONT_BREAK_LINES = 8;

        public static String encodeBytes(byte[] bytes, int options) throws IOException
        {
            if ((options & DONT_BREAK_LINES) != 0)
                return java.util.Base64.getEncoder().encodeToString(bytes);
            else
                return java.util.Base64.getMimeEncoder().encodeToString(bytes);
        }

        public static byte[] decode(String encoded) throws IOException
        {
            try
            {
                return java.util.Base64.getMimeDecoder().decode(encoded);
            }
            catch (IllegalArgumentException e)
            {
                throw new IOException("Invalid BASE64 data: " + e.getMessage(), e);
            }
        }
    }
}
