package com.soldanor.mpn.json;

/**
 * A placeholder of a {@link Template}: <code>${name}</code> names a field, <code>$[index]</code> gives
 * its position in the schema, from 1.
 */
public class Placeholder {

    public final KeyKind kind;
    public final String name; // null when indexed
    public final int index; // 0 when named
    final int start; // where the placeholder starts in the text
    final int end; // where the text after it starts

    Placeholder(KeyKind kind, String name, int index, int start, int end) {
        this.kind = kind;
        this.name = name;
        this.index = index;
        this.start = start;
        this.end = end;
    }
}
