package com.soldanor.init;

/**
 * A logger whose category is a name within a category.
 */
public class QualifiedName extends ProxyLogger {

    public QualifiedName(String category, String name) {
        super(categoryOf(category, name));
    }
}
