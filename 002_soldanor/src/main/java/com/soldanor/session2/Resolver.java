package com.soldanor.session2;

import com.soldanor.reflect.AsciiLine;

/**
 * Resolves the parameters of a request.
 */
public interface Resolver {

    /**
     * @return the value of the named parameter, or the given default if it was not given
     */
    AsciiLine resolve(String name, String value);
}
