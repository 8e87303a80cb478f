/*
 * Looks a request's parameters up by scanning its argument text again on every call, with no
 * parsed table kept. A found value is decoded with the stored charset when one is set. resolve
 * builds on getParam and falls back to a caller's default.
 */
package com.soldanor.session2;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.SliceIterator;
import com.soldanor.reflect.TextSlice;
import com.soldanor.transport.chunked.ParamCodec;
import com.soldanor.transport.chunked.RequestException;

import java.util.Locale;

/**
 * A request whose parameters are looked for in its arguments each time they are asked for; their
 * values are decoded in the given charset, or taken as they are without one.
 */
class FallbackRequest extends AbstractRequest {

    private final String charset;

    FallbackRequest(Session session, TextSlice arguments, String charset) throws RequestException {
        super(session, arguments);
        this.charset = charset;
    }

    @Override
    public AsciiLine getParam(String name) {
        // Splits on '&' and keeps going after a match, so a repeated key yields its last value,
        // and a pair without '=' is skipped: "a=1&b&a=2" gives "2" for a.
        AsciiLine found = null;
        for (SliceIterator s = getArguments().split('&'); s.hasNext();) {
            TextSlice p = s.next();
            int sep = p.indexOf('=', 0);
            if (sep != -1) {
                String key = p.subSequence(0, sep).toString();
                // Both sides are lowered with the English locale, so the match never depends on
                // the default locale.
                if (caseInsensitive ? key.toLowerCase(Locale.ENGLISH).equals(name.toLowerCase(Locale.ENGLISH))
                        : key.equals(name)) {
                    found = p.substring(sep + 1).toAsciiLine();
                }
            }
        }
        if (found == null || charset == null) {
            return found;
        }
        try {
            return ParamCodec.decode(found, charset);
        } catch (RequestException e) {
            throw new IllegalArgumentException("Malformed value for parameter " + name + " in charset " + charset, e);
        }
    }

    @Override
    public AsciiLine resolve(String name, String value) {
        AsciiLine found = getParam(name);
        // The default applies only when the parameter is absent; a present but empty value wins.
        return found != null || value == null ? found : AsciiLine.of(value);
    }
}
