package com.soldanor.subscription2;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.ParseException;
import com.soldanor.session2.Session;
import com.soldanor.subscription2.errors.MalformedRequestException;

/**
 * Reads the numbered parameters of a subscription request.
 */
final class RequestParams {
    private RequestParams() {
    }

    /**
     * The parameter as a number, or null when it is missing (and not required).
     */
    static Integer readInt(Session session, String name, boolean required) throws MalformedRequestException {
        AsciiLine value = session.getParameter(name);
        if (value == null) {
            if (required) {
                throw new MalformedRequestException("Missing parameter " + name);
            }
            return null;
        }
        try {
            return value.parseInt();
        } catch (ParseException e) {
            throw new MalformedRequestException("Malformed parameter " + name + ": " + value.abbreviate(20));
        }
    }
}
