package com.soldanor.mpn.json;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text with placeholders of fields: <code>${name}</code> and <code>$[index]</code>.
 */
public class Template {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}|\\$\\[(\\d+)\\]");

    private final String text;
    private final List<Placeholder> placeholders = new ArrayList<>();

    public Template(String text) {
        this.text = text;
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                placeholders.add(new Placeholder(KeyKind.Named, matcher.group(1), 0, matcher.start(), matcher.end()));
            } else {
                placeholders.add(new Placeholder(KeyKind.Indexed, null, Integer.parseInt(matcher.group(2)),
                        matcher.start(), matcher.end()));
            }
        }
    }

    public List<Placeholder> getPlaceholders() {
        return placeholders;
    }

    /**
     * @param fieldNames the fields of the schema
     * @param references what stands for each field, by position in the schema; null for a field
     *        that no placeholder names
     * @return the text, each placeholder replaced by the reference of its field (a named
     *         placeholder's field is the one of that name); a placeholder of no field stays
     */
    public String render(List<String> fieldNames, List<String> references) {
        StringBuilder rendered = new StringBuilder();
        int from = 0;
        for (Placeholder placeholder : placeholders) {
            int position = placeholder.kind == KeyKind.Named ? fieldNames.indexOf(placeholder.name) : placeholder.index - 1;
            String reference = position >= 0 && position < references.size() ? references.get(position) : null;
            rendered.append(text, from, placeholder.start).append(reference != null ? reference
                    : text.substring(placeholder.start, placeholder.end));
            from = placeholder.end;
        }
        return rendered.append(text.substring(from)).toString();
    }
}
