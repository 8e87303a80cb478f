package com.soldanor.mpn.json.parse;

import com.soldanor.request.MalformedRequestException;

/**
 * A JSON text that cannot be parsed, or that is not what was expected: a malformed request.
 */
public class ParseException extends MalformedRequestException {

    public ParseException(String message) {
        super(message);
    }
}
