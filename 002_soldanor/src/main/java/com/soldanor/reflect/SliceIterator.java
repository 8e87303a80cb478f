package com.soldanor.reflect;

/**
 * Goes through the slices of a text between the occurrences of a separator.
 */
public class SliceIterator {

    private final LineToken tokens;

    SliceIterator(LineToken tokens) {
        this.tokens = tokens;
    }

    public boolean hasNext() {
        return tokens.hasNext();
    }

    public TextSlice next() {
        return new TextSlice(tokens.next());
    }
}
