package com.soldanor.reflect;

/**
 * A slice of the text of a request, such as its arguments.
 */
public class TextSlice {

    private final AsciiLine text;

    public TextSlice(AsciiLine text) {
        this.text = text;
    }

    /**
     * @return the slices between the occurrences of the separator
     */
    public SliceIterator split(char separator) {
        return new SliceIterator(text.scanner(separator));
    }

    public int indexOf(char c, int from) {
        return text.indexOf(c, from);
    }

    public TextSlice subSequence(int start, int end) {
        return new TextSlice(text.subSequence(start, end));
    }

    public TextSlice substring(int start) {
        return new TextSlice(text.suffix(start));
    }

    public AsciiLine toAsciiLine() {
        return text;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
