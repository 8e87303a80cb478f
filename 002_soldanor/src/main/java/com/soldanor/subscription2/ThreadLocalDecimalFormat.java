/*
 * Gives each thread its own DecimalFormat, built from a pattern decoded once in the static block
 * and set to use a dot for grouping and a comma for decimals. DecimalFormat is not synchronized,
 * so one instance per thread lets threads format concurrently without locking.
 */
package com.soldanor.subscription2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

final class ThreadLocalDecimalFormat extends ThreadLocal<DecimalFormat>
{
    private static final String pattern;
    static {
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int index = 0;
        // each character is XORed with 18 and a key that repeats every seven positions
        do {
            int key;
            switch (index % 7) {
                case 0: {
                    key = 76;
                    break;
                }
                case 1: {
                    key = 25;
                    break;
                }
                case 2: {
                    key = 58;
                    break;
                }
                case 3: {
                    key = 39;
                    break;
                }
                case 4: {
                    key = 75;
                    break;
                }
                case 5: {
                    key = 8;
                    break;
                }
                default: {
                    key = 22;
                    break;
                }
            }
            // The mask at a position is 18 XOR that position's cycle value; at index 0 it is 18 ^
            // 76 = 94.
            charArray[index] = (char)(charArray[index] ^ (18 ^ key));
            ++index;
        } while (index < length);
        // Interning makes the field hold the canonical String instance for this text.
        pattern = new String(charArray).intern();
    }
    
    @Override
    protected DecimalFormat initialValue() {
        final DecimalFormat decimalFormat = new DecimalFormat(ThreadLocalDecimalFormat.pattern);
        // A new DecimalFormatSymbols starts from the default locale's symbols, and only the two
        // separators are overridden.
        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator('.');
        decimalFormatSymbols.setDecimalSeparator(',');
        // The symbols are installed after construction, so they replace the ones the constructor
        // chose.
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat;
    }
}
