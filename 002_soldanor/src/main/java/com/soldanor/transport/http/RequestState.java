package com.soldanor.transport.http;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.logging.ResponseSink;
import com.soldanor.transport.chunked.LookupException;
import com.soldanor.transport.chunked.RequestContext;

/**
 * What a request's body is decoded with: its charset, its content encodings and the log of its client.
 */
public class RequestState {
    public static final AsciiLine ISO_8859_1 = AsciiLine.of("ISO-8859-1");
    public static final AsciiLine US_ASCII = AsciiLine.of("US-ASCII");
    public static final AsciiLine UTF_8 = AsciiLine.of("UTF-8");

    /** The log of the request's client. */
    public final ResponseSink log;
    private final AsciiLine charset;
    private final RequestContext context;

    /**
     * @param charset the charset named by the request's content type, or null for none
     * @param context the content encodings of the body, or null for none
     */
    public RequestState(AsciiLine charset, RequestContext context, ResponseSink log) {
        this.charset = charset;
        this.context = context;
        this.log = log;
    }

    public RequestContext getContext() {
        return context;
    }

    /**
     * @return the charset of the body: one of the constants of this class when it names one of them
     *         (ISO-8859-1 when none is named), else the name given
     */
    public AsciiLine getCharset() throws LookupException {
        if (charset == null) {
            return ISO_8859_1;
        }
        if (charset.length() == 0) {
            throw new LookupException("empty charset name");
        }
        for (AsciiLine known : new AsciiLine[] {ISO_8859_1, US_ASCII, UTF_8}) {
            if (known.asString().equalsIgnoreCase(charset.asString())) {
                return known;
            }
        }
        return charset;
    }
}
