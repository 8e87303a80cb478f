package com.soldanor.mpn.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soldanor.mpn.json.parse.ParseException;

import java.util.Map;

/**
 * Parses JSON texts.
 */
public class JsonParser {

    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * @return the JSON object of the text, its members as maps, lists, strings, numbers, booleans
     *         and nulls
     */
    public static Map<?, ?> parseObject(String text) throws ParseException {
        Object value;
        try {
            value = mapper.readValue(text, Object.class);
        } catch (JsonProcessingException e) {
            throw new ParseException("Invalid JSON: " + e.getOriginalMessage());
        }
        if (!(value instanceof Map)) {
            throw new ParseException("Not a JSON object: " + text);
        }
        return (Map<?, ?>) value;
    }
}
