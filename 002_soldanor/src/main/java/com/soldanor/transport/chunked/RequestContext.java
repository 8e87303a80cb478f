package com.soldanor.transport.chunked;

import com.soldanor.reflect.AsciiLine;

import java.util.Arrays;
import java.util.List;

/**
 * The content encodings of a request's body, as its Content-Encoding header lists them.
 */
public class RequestContext {
    private final AsciiLine type;
    private final List<String> encodings;

    public RequestContext(AsciiLine type) {
        this.type = type;
        this.encodings = Arrays.asList(type.asString().trim().toLowerCase().split("\\s*,\\s*"));
    }

    /**
     * @return the header's value
     */
    public AsciiLine getType() {
        return type;
    }

    public boolean isEmpty() {
        return type.asString().trim().isEmpty();
    }

    public boolean contains(String encoding) {
        return encodings.contains(encoding.toLowerCase());
    }
}
