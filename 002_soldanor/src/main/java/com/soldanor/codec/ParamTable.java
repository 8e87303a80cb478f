package com.soldanor.codec;

import com.soldanor.reflect.AsciiLine;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a request, by name; a parameter given twice keeps its last value.
 */
public class ParamTable {

    private final Map<String, AsciiLine> values = new HashMap<>();

    public void put(AsciiLine name, AsciiLine value) {
        values.put(name.asString(), value);
    }

    /**
     * @return the value of the parameter, null if it was not given
     */
    public AsciiLine get(String name) {
        return values.get(name);
    }
}
