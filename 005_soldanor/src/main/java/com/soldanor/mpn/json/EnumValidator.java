package com.soldanor.mpn.json;

/**
 * Checks the names of enum constants.
 */
public class EnumValidator {

    /**
     * @throws IllegalArgumentException when the value names no constant of the enum
     */
    public static <E extends Enum<E>> void checkValue(Class<E> type, String value) {
        if (value == null) {
            throw new IllegalArgumentException("No " + type.getSimpleName());
        }
        Enum.valueOf(type, value);
    }
}
